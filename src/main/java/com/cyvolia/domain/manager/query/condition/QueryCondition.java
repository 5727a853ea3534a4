package com.cyvolia.domain.manager.query.condition;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.ObjectUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * <p>
 * 查询条件设置基类
 * <br/>
 * 通过 {@link #buildOptions(Object[][])}、{@link #buildOptions(Map)}、{@link #buildOptions(Map, Object[][])}
 * 来设置查询条件
 * <br/>
 * {@link #doQuery(String...)} 触发查询
 * <br/>
 * <b>
 * (如需使用 {@code QueryConditionBuildOptions<A>} 构建查询条件，请将其
 *  {@code QueryConditionBuildOptions<A>#build} 的结果直接传给 {@link #buildOptions(Map)} )
 * </b>
 * <p/>
 *
 *
 * @param <T>
 */
public abstract class QueryCondition<T> {

    /**
     * 记录查询条件
     */
    protected Map<String, Object> options;

    /**
     * 当前查询条件下是否查询全部
     */
    private final AtomicBoolean queryAll = new AtomicBoolean(true);

    /**
     * 当前查询条件下的 {@code option}s
     */
    private Supplier<Map<String, Object>> queryOptionsSupplier;

    /**
     * 设置query条件
     * @param options 查询条件，与 {@code qcs} 中同名的 key 以此为准
     * @param qcs {@code Object[k,v][k,v]}
     * @return {@link QueryCondition<T>} 设置查询条件，并赋值给 {@code buildOptions}
     */
    public QueryCondition<T> buildOptions(Map<String, Object> options, Object[]... qcs) {
        // 合并 qcs 中 value 不为空的条件与 options，options 覆盖同名 key
        return buildOptions(mergeOptions(options, qcs));
    }

    /**
     * Each qc needs at least two elements, key then value. Entries with an empty value are dropped
     * before merging, and two kept entries with the same key make toMap throw
     * IllegalStateException. Example: qcs {"a",1},{"b",""} with options {a=2} gives {a=2}.
     */
    private static Map<String, Object> mergeOptions(Map<String, Object> options, Object[][] qcs) {
        Map<String, Object> collect = Arrays.stream(qcs)
                .filter(qc -> ObjUtil.isNotEmpty(qc[1])).collect(Collectors
                        .toMap(e -> String.valueOf(e[0]), e -> e[1]));
        // putAll runs last so options win on shared keys; a null options map fails here.
        collect.putAll(options);
        return collect;
    }

    /**
     * 设置query条件 <br/>
     * 若 {@code options} 为空，或其所有 key 或所有 value 均为空，则查询全部
     * @param options
     * @return 设置查询条件，并赋值给 {@code buildOptions}
     */
    public QueryCondition<T> buildOptions(Map<String, Object> options) {
        // Emptiness is judged now, but the map is read at doQuery time, so later edits to it are
        // queried.
        setQueryCondition(() -> options, () -> options);
        return this;
    }

    /**
     * 设置query条件 <br/>
     * {@code Object[][]} 中 value 为空的条目会被忽略
     * @param qo [k,v][k,v]]
     * @return 设置查询条件，并赋值给 {@code buildOptions}
     */
    public QueryCondition<T> buildOptions(Object[]... qo) {
        // Emptiness is judged on the filtered list, so all-empty values mean query all. The map is
        // built only when doQuery runs, so a duplicate key throws there.
        List<Object[]> collect = Arrays.stream(qo).filter(e -> ObjUtil.isNotEmpty(e[1])).collect(Collectors.toList());
        setQueryCondition(() -> collect,
                () -> collect.stream().collect(Collectors.toMap(e -> String.valueOf(e[0]), e -> e[1])));
        return this;
    }

    /**
     * 以当前 {@code options} 作为查询条件进行查询
     * @return {@code Optional<List<T>>}
     */
    public Optional<List<T>> query() {
        setQueryCondition(() -> options, () -> options);
        return doQuery();
    }

    /**
     * 按已设置的查询条件查询，无条件时查询全部
     * @return {@code Optional<List<T>>}
     */
    public Optional<List<T>> doQuery(String... param) {
        // queryAll starts true, so doQuery before any buildOptions queries all. An empty map at
        // query time returns empty without calling doQueryOfOptions.
        return queryAll.get() ?
                doQueryAll(param) :
                Optional.ofNullable(queryOptionsSupplier.get())
                        .filter(CollUtil::isNotEmpty).flatMap(this::doQueryOfOptions);
    }

    /**
     * 查询全部数据
     * @return {@code Optional<List<T>>}
     */
    protected Optional<List<T>> doQueryAll() {
        return Optional.empty();
    }

    /**
     * 查询 {@code option}s 条件
     * @return {@code Optional<List<T>>}
     */
    protected Optional<List<T>> doQueryOfOptions(Map<String, Object> options) {
        return Optional.empty();
    }

    /**
     * 查询全部数据
     * @return {@code Optional<List<T>>}
     */
    protected Optional<List<T>> doQueryAll(String... param) {
        // Only the no-argument case delegates; any param gives empty unless overridden.
        if (ArrayUtil.isEmpty(param)) {
            return doQueryAll();
        }
        return Optional.empty();
    }

    private void setQueryCondition(Supplier<Object> qc, Supplier<Map<String, Object>> qo) {
        Function<Boolean, Boolean> f = b -> {
            this.queryAll.set(b);
            return b;
        };
        // The condition of this ternary also stores queryAll; the supplier is null exactly when
        // querying all.
        this.queryOptionsSupplier = f.apply(qc.get() instanceof Map ?
                checkIsEmptyOfMap((Map<String ,Object>) qc.get()) : ObjUtil.isEmpty(qc.get())) ?
                null : qo;
    }

    private Boolean checkIsEmptyOfMap(Map<String, Object> o) {
        if (CollUtil.isEmpty(o)) {
            return true;
        }
        Function<Collection<?>, Boolean> isAllEmpty = values -> values.stream().noneMatch(ObjectUtil::isNotEmpty);
        // Example: {a="", b=null} counts as empty, so all rows are queried.
        return isAllEmpty.apply(o.values()) || isAllEmpty.apply(o.keySet());
    }
}
