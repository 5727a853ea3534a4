package com.cyvolia.domain.manager.query.helper;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.cyvolia.domain.manager.query.QueryDomainManager;
import com.cyvolia.domain.util.ReflectionKit;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandleProxies;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.SneakyThrows;

/**
 * <p>
 * 类Mybatis<tt>Wrapper</tt> 的 基于<b>参数 {@code options}</b> 构建查询器
 * </p>
 * <p>
 *     <tt>tips</tt>:
 *     此<tt>QueryDomainHelper</tt>适用于下面两种方案：
 *     1. 显式传入 {@code func}，如 <tt>this#eq(k, func)</tt>，按 {@code options} 中 k 对应的值追加条件
 *     <br/>
 *     2. 调用 <tt>this#autoFill()</tt> 后只需传入 k，会根据实体的 getter 自动生成 {@code func}；
 *     调用 {@link #list()} 时，{@code options} 中尚未显式处理过的实体字段会按值类型自动追加 in / eq 条件
 *     <br/>
 *     注意，如果要忽略某一个key值的查询，直接在key值前加一个前缀：<br/>
 *     <tt>"ignore_" + k</tt>
 *     即可
 *     <br/>
 * </p>
 * <br/>
 * @param <T>
 */
public class AbundantQueryDomainHelper<T> implements QueryDomainManager<T> {
    /**
     * Null values are stripped by initMap first because ConcurrentHashMap rejects nulls.
     */
    private final ConcurrentHashMap<String, Object> options;

    //***********auto filling**************
    private ConcurrentHashMap<String, Object> tempOptions;
    private final LambdaQueryChainWrapper<T> lqcw;
    private IService<T> iService;
    BiConsumer<String, SFunction<T, Object>> eqOption;
    BiConsumer<String, SFunction<T, Object>> lkOption;
    BiConsumer<String, SFunction<T, Object>> inOption;
    TableInfo tableInfo;
    Class<?> entityClass;
    Boolean isAuto = false;
    Consumer<String> explicitKeyRemover;
    //********************************

    public static <T> Optional<List<T>> queryAllOptional(IService<T> iService) {
        // A null or empty list yields an empty Optional.
        return Optional.ofNullable(iService.list()).filter(ObjectUtil::isNotEmpty);
    }

    /**
     * With isAuto, tempOptions keeps every non-null option. Each key naming a readable entity
     * property is removed once a condition is added for it explicitly, and the entity properties
     * that remain become in/eq conditions in list().
     */
    public AbundantQueryDomainHelper(Map<String, Object> options, IService<T> iService, boolean isAuto) {
        this.iService = iService;
        if (Boolean.TRUE.equals(isAuto)) {
            this.isAuto = true;
            this.tempOptions = new ConcurrentHashMap<>();
            this.tempOptions.putAll(initMap(options));
            // The entity class is resolved from the service's superclass; tableInfo then supplies
            // the getter names and types used for auto filling.
            this.entityClass = ReflectionKit.getSuperClassGenericType(iService.getClass().getSuperclass(), 1);
            this.tableInfo = TableInfoHelper.getTableInfo(this.entityClass);
            ArrayList<String> readablePropertyNames =
                    CollUtil.toList(this.tableInfo.getReflector().getGetablePropertyNames());
            // 已显式处理过的实体字段不再参与自动填充
            this.explicitKeyRemover = s -> {
                if (readablePropertyNames.contains(s)) {
                    this.tempOptions.remove(s);
                }
            };
        }
        this.lqcw = iService.lambdaQuery();
        this.options = new ConcurrentHashMap<>(initMap(options));
        buildQueryFunc();
    }

    public AbundantQueryDomainHelper(Map<String, Object> options, IService<T> iService) {
        // Auto filling stays off here until autoFill() is called.
        this.options = new ConcurrentHashMap<>(initMap(options));
        this.iService = iService;
        this.lqcw = iService.lambdaQuery();
        buildQueryFunc();
    }

    private static Map<String, Object> initMap(Map<String, Object> options) {
        // A null options map fails here. Removal iterates over a copy of the entries so the map
        // can change during the loop.
        HashMap<String, Object> opt = new HashMap<>(options);
        Set<Map.Entry<String, Object>> entries = new HashSet<>(opt.entrySet());
        for (Map.Entry<String, Object> stringObjectEntry : entries) {
            if (stringObjectEntry.getValue() == null) {
                opt.remove(stringObjectEntry.getKey());
            }
        }
        return opt;
    }

    @Override
    public QueryDomainManager<T> autoFill() {
        // Runs only once; a helper built with isAuto true skips it. tempOptions copies options
        // now, so keys given explicit conditions before this call are auto-filled again in list();
        // call it before them.
        if (Boolean.FALSE.equals(this.isAuto)) {
            this.isAuto = true;
            this.tempOptions = new ConcurrentHashMap<>();
            this.tempOptions.putAll(this.options);
            this.entityClass = ReflectionKit.getSuperClassGenericType(iService.getClass().getSuperclass(), 1);
            this.tableInfo = TableInfoHelper.getTableInfo(this.entityClass);
            ArrayList<String> readablePropertyNames =
                    CollUtil.toList(this.tableInfo.getReflector().getGetablePropertyNames());
            // 已显式处理过的实体字段不再参与自动填充
            this.explicitKeyRemover = s -> {
                if (readablePropertyNames.contains(s)) {
                    this.tempOptions.remove(s);
                }
            };
        }
        return this;
    }


    private void buildQueryFunc() {
        // Each lambda reads options at call time and adds nothing for an empty value.
        this.inOption = (option, func) -> filter(option,  e -> inFunc(func, e));
        this.eqOption = (option, func) -> filter(option,  e -> lqcw.eq(func, e));
        this.lkOption = (option, func) -> filter(option,  e -> lqcw.like(func, e));
    }

    @Override
    public QueryDomainManager<T> eq(boolean exec, String k) {
        return exec ? eq(k) : this;
    }

    @Override
    public QueryDomainManager<T> eq(String k) {
        // The empty check comes first, so an empty value returns without needing autoFill; a
        // non-empty one throws IllegalArgumentException unless autoFill is on.
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        return autoFillingFunc(k, f -> lqcw.eq(f, options.get(k)));
    }

    /**
     *
     * @param k must be same as DO Field Name
     * @param func func must be same as k
     * @return {@link QueryDomainManager <T>}
     */
    @Override
    public QueryDomainManager<T> eq(String k, SFunction<T, Object> func) {
        // Removal from auto filling happens even when the value is empty, so the key is never
        // auto-filled.
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }

        eqOption.accept(k, func);
        return this;
    }

    @Override
    public QueryDomainManager<T> in(boolean exec, String k) {
        return exec ? in(k) : this;
    }

    @Override
    public QueryDomainManager<T> in(String k) {
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        return autoFillingFunc(k, f -> inFunc(f, options.get(k)));
    }

    /**
     *
     * @param k must be same as DO Field Name
     * @param func func must be same as k
     * @return {@link QueryDomainManager <T>}
     */
    @Override
    public QueryDomainManager<T> in(String k, SFunction<T, Object> func) {
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        inOption.accept(k, func);
        return this;
    }

    @Override
    public QueryDomainManager<T> like(boolean exec, String k) {
        return exec ? like(k) : this;
    }

    @Override
    public QueryDomainManager<T> like(String k) {
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        return autoFillingFunc(k, f -> lqcw.like(f, options.get(k)));
    }

    /**
     *
     * @param k must be same as DO Field Name
     * @param func func must be same as k
     * @return {@link QueryDomainManager <T>}
     */
    @Override
    public QueryDomainManager<T> like(String k, SFunction<T, Object> func) {
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        lkOption.accept(k, func);
        return this;
    }

    @Override
    public QueryDomainManager<T> ge(boolean exec, String k) {
        return exec ? ge(k) : this;
    }

    @Override
    public QueryDomainManager<T> ge(String k, SFunction<T, Object> func) {
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        lqcw.ge(func, options.get(k));
        return this;
    }

    @Override
    public QueryDomainManager<T> ge(String k) {
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        lqcw.ge(autoFilling(k), options.get(k));
        return this;
    }

    @Override
    public QueryDomainManager<T> le(boolean exec, String k) {
        return exec ? le(k) : this;
    }

    @Override
    public QueryDomainManager<T> le(String k, SFunction<T, Object> func) {
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        lqcw.le(func, options.get(k));
        return this;
    }

    @Override
    public QueryDomainManager<T> le(String k) {
        excludeFromAutoFill(k);
        if (ObjectUtil.isEmpty(options.get(k))) {
            return this;
        }
        lqcw.le(autoFilling(k), options.get(k));
        return this;
    }

    private void excludeFromAutoFill(String k) {
        // k, empty or not, is given its condition explicitly and is not auto-filled in list()
        if (Boolean.TRUE.equals(this.isAuto)) {
            // The consumer exists only in auto mode, hence the guard.
            this.explicitKeyRemover.accept(k);
        }
    }


    /**
     * 通过 {@code e} 类型来判断使用 {@link LambdaQueryChainWrapper#eq} 还是 {@link LambdaQueryChainWrapper#in}
     * @param execFlag flag
     * @param func func
     * @param e element
     * @return self
     */
    @Override
    public AbundantQueryDomainHelper<T> in(boolean execFlag, SFunction<T, Object> func, Object e) {
        if (execFlag) inFunc(func, e);
        return this;
    }

    /**
     * {@code e} 为空时不追加条件；为集合时使用 in，否则使用 eq
     * @param func
     * @param e
     */
    private void inFunc(SFunction<T, Object> func, Object e) {
        // An empty value, including an empty collection, adds no condition, so that filter is
        // dropped rather than matching nothing.
        if (ObjectUtil.isEmpty(e)) {
            return;
        }
        // Arrays are not Collections, so they go to eq, not in.
        if (e instanceof Collection<?>) {
            lqcw.in(func, (Collection<?>) e);
        } else {
            lqcw.eq(func, e);
        }
    }

    private void filter(String option, Consumer<Object> objectConsumer) {
        Optional.ofNullable(options.get(option))
                .filter(ObjectUtil::isNotEmpty)
                .ifPresent(objectConsumer);
    }




    /**
     * 通过 {@code e} 类型来判断使用 {@link LambdaQueryChainWrapper#eq} 还是 {@link LambdaQueryChainWrapper#in}
     * @param func func
     * @param e element
     * @return self
     */
    @Override
    public QueryDomainManager<T> in(SFunction<T, Object> func, Object e) {
        return in(true, func, e);
    }

    /**
     * 将该 Query 出的最终对象转换为单独字段
     * @param columns SFunction
     * @return self
     */
    @SafeVarargs
    @Override
    public final QueryDomainManager<T> select(SFunction<T, ?>... columns) {
        // No columns keeps the default select.
        if (ObjectUtil.isNotEmpty(columns)) {
            lqcw.select(columns);
        }
        return this;
    }

    /**
     * 通过 {@code options} 查找到对应查询字段
     * @return {@link List} <{@link T}>
     */
    @Override
    public List<T> list() {
        // Leftover entity-property options are added to the wrapper here, right before the query.
        if (Boolean.TRUE.equals(this.isAuto)) {
            this.tempOptions.forEach(this::autoFillingIn);
        }
        return lqcw.list();
    }

    /**
     * 通过 {@code options} 查找到对应查询字段
     * @return {@link Optional}<{@link List}<{@link T}>>
     */
    @Override
    public Optional<List<T>> listOptional() {
        return Optional.ofNullable(list()).filter(ObjectUtil::isNotEmpty);
    }

    /**
     * @param key key
     * @return {@link QueryDomainManager <T>}
     */
    @Override
    public QueryDomainManager<T> contains(String key) {
        // A collection value picks in(key), anything else eq(key); both need autoFill.
        return condition(options.get(key) instanceof Collection, e -> e.in(key), e -> e.eq(key));
    }

    /**
     * 负责把 property 单字段属性转换为 get 对象getter方法
     * @param k property
     * @param v value
     */
    private void autoFillingIn(String k, Object v) {
        // Example: key " userName " is trimmed to userName, giving getUserName. A trimmed key that
        // is no readable entity property (e.g. a paging parameter) is skipped.
        String trim = CharSequenceUtil.trim(k);
        // 以 ignore_ 开头的 key 及非实体字段不参与自动填充
        if (StrUtil.startWith(trim, IGNORE_COLUMN_NAME) || !tableInfo.getReflector().hasGetter(trim)) {
            return;
        }

        // 获取方法返回值类型
        Class<?> getterType = tableInfo.getReflector().getGetterType(trim);

        // 获取字段名并转换为getter方法名，基本类型 boolean 的 getter 以 is 开头
        String methodName = CharSequenceUtil.toCamelCase((boolean.class == getterType ? "is" : "get")
                + CharSequenceUtil.upperFirst(trim));

        in(build(methodName, this.entityClass, getterType), v);
    }

    /**
     * 负责把 property 单字段属性转换为 get 对象getter方法
     * @param k property
     */
    private SFunction<T, Object> autoFilling(String k) {

        // 未开启自动填充时无法按 k 推断 func
        if (Boolean.FALSE.equals(this.isAuto)) {
            // No message is given; use the overloads taking func when autoFill is off.
            throw new IllegalArgumentException();
        }

        String trim = CharSequenceUtil.trim(k);

        // 获取方法返回值类型
        Class<?> getterType = tableInfo.getReflector().getGetterType(trim);

        // 获取字段名并转换为getter方法名，基本类型 boolean 的 getter 以 is 开头
        String methodName = CharSequenceUtil.toCamelCase((boolean.class == getterType ? "is" : "get")
                + CharSequenceUtil.upperFirst(trim));

        return build(methodName, this.entityClass, getterType);
    }

    /**
     * 将实体的 getter 方法包装为 {@link SFunction}
     * @param method getter 方法名
     * @param clazz 实体类型
     * @param returnType getter 返回值类型
     * @return getter 对应的 {@link SFunction}
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    private SFunction<T, Object> build(String method, Class<?> clazz, Class<?> returnType) {
        // The getter must have exactly this name and return type and be reachable from this
        // class's lookup, else findVirtual throws; SneakyThrows rethrows it unchecked.
        MethodHandle getter = MethodHandles.lookup().findVirtual(clazz, method, MethodType.methodType(returnType));
        // The proxy forwards the single method of SFunction to the getter.
        return MethodHandleProxies.asInterfaceInstance(SFunction.class, getter);
    }

    private QueryDomainManager<T> autoFillingFunc(String k, Consumer<SFunction<T, Object>> f) {
        excludeFromAutoFill(k);
        f.accept(autoFilling(k));
        return this;
    }

    @Override
    public LambdaQueryChainWrapper<T> getChainWrapper() {
        return this.lqcw;
    }
}
