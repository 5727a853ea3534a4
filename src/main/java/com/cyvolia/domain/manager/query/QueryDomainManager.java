/*
 * Fluent query builder over a MyBatis-Plus LambdaQueryChainWrapper. Condition methods return a
 * QueryDomainManager so calls chain, condition and extension add branching or raw wrapper access,
 * and list, listOptional or once end the chain and run the query. Implementations supply the
 * condition methods and getChainWrapper; the default methods here only combine them.
 */
package com.cyvolia.domain.manager.query;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface QueryDomainManager<T> {

    String IGNORE_COLUMN_NAME = "ignore_";

    /**
     * 按查询条件自动追加等值条件
     *
     * @param column 需要查询的列
     * @return 原始查询对象
     */
    QueryDomainManager<T> eq(String column);

    QueryDomainManager<T> eq(boolean exec, String column);

    /**
     * 按查询条件自动追加
     *
     * @param column  需要查询的列
     * @param extract 取值方法
     * @return 原始查询对象
     */
    QueryDomainManager<T> eq(String column, SFunction<T, Object> extract);

    QueryDomainManager<T> in(String column);

    QueryDomainManager<T> in(boolean exec, String column);

    /**
     * 按查询条件自动追加
     *
     * @param column  需要查询的列
     * @param extract 取值方法
     * @return 原始查询对象
     */
    QueryDomainManager<T> in(String column, SFunction<T, Object> extract);

    /**
     * Unlike the column-only forms, these take the values to match directly, alongside the field
     * getter.
     */
    QueryDomainManager<T> in(SFunction<T, Object> sFunction, Object values);

    QueryDomainManager<T> in(boolean exec, SFunction<T, Object> sFunction, Object values);

    QueryDomainManager<T> like(String column);

    QueryDomainManager<T> like(boolean exec, String column);

    QueryDomainManager<T> like(String column, SFunction<T, Object> extract);

    QueryDomainManager<T> ge(String column);

    QueryDomainManager<T> ge(boolean exec, String column);

    QueryDomainManager<T> ge(String column, SFunction<T, Object> extract);

    QueryDomainManager<T> le(String column);

    QueryDomainManager<T> le(boolean exec, String column);

    QueryDomainManager<T> le(String column, SFunction<T, Object> extract);

    /**
     * 追加 查询的列
     *
     * @param sFunctions 所有需要查询的字段
     * @return 原始查询对象
     */
    QueryDomainManager<T> select(SFunction<T, ?>... sFunctions);

    QueryDomainManager<T> autoFill();

    /**
     * 暴露框架底层方法
     *
     * @return MP 查询数据封装
     */
    LambdaQueryChainWrapper<T> getChainWrapper();

    /**
     * 返回列表结果
     *
     * @return 列表结果
     */
    List<T> list();

    /**
     * 返回列表结果
     *
     * @return 列表结果
     */
    Optional<List<T>> listOptional();

    /**
     * @return 获得第一个对象
     */
    default Optional<T> once() {
        // Runs the full list query and keeps only its first element, without limiting the query
        // itself; a null or empty list yields an empty Optional.
        return Optional.ofNullable(list())
                .filter(CollUtil::isNotEmpty)
                .map(it -> it.get(0));
    }

    /**
     * The Boolean is unboxed, so a null predicate throws NullPointerException; false returns this
     * unchanged, so skipped conditions leave the chain intact.
     */
    default QueryDomainManager<T> condition(Boolean predicate, Function<QueryDomainManager<T>, QueryDomainManager<T>> apply) {
        return predicate ? apply.apply(this) : this;
    }

    default QueryDomainManager<T> condition(Boolean predicate,
                                            Function<QueryDomainManager<T>, QueryDomainManager<T>> apply,
                                            Function<QueryDomainManager<T>, QueryDomainManager<T>> other) {
        // Exactly one branch runs: for example, condition(ids.isEmpty(), q -> q.eq("status"), q ->
        // q.in("id")) applies only eq when the list is empty.
        return predicate ? apply.apply(this) : other.apply(this);
    }

    default QueryDomainManager<T> condition(Supplier<Boolean> predicate,
                                            Function<QueryDomainManager<T>, QueryDomainManager<T>> apply) {
        // The supplier is evaluated once, when condition is called, not when the query runs.
        return predicate.get() ? apply.apply(this) : this;
    }

    default QueryDomainManager<T> condition(Supplier<Boolean> predicate,
                                            Function<QueryDomainManager<T>, QueryDomainManager<T>> apply,
                                            Function<QueryDomainManager<T>, QueryDomainManager<T>> other) {
        return predicate.get() ? apply.apply(this) : other.apply(this);
    }

    /**
     * 包含查询
     *
     * @param column 字段
     * @return 原始查询对象
     */
    QueryDomainManager<T> contains(String column);

    /**
     * 其他查询的扩展入口，直接操作底层查询封装
     *
     * @param consumers 底层查询封装的处理
     * @return 原始查询对象
     */
    default QueryDomainManager<T> extension(Consumer<LambdaQueryChainWrapper<T>> consumers) {
        // Edits go straight to whatever getChainWrapper returns, so they reach the query only if
        // the implementation keeps and reuses that same wrapper.
        consumers.accept(getChainWrapper());
        return this;
    }

}
