/*
 * Collects query conditions as a key-to-value map, through one of two builders made by the static
 * factories. options(param) wraps an object and reads each value by applying a getter reference to
 * it, keyed by the column name resolved from that reference. builder() takes plain string keys,
 * some of them added only when a flag is set. In both builders the first value stored for a key
 * wins: a repeat is logged and dropped, and build() hands back the builder's own synchronized map
 * rather than a snapshot.
 */
package com.cyvolia.domain.manager.query.condition;

import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.cyvolia.domain.util.RdsUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 查询构建
 * </p>
 */
public class QueryConditionOptions {
    private static final Logger log = LoggerFactory.getLogger(QueryConditionOptions.class);
    private QueryConditionOptions() {}

    public static QueryConditionOptionsBuilder builder() {
        return new QueryConditionOptionsBuilder();
    }

    /**
     * The type argument only fixes which getters append accepts; the object itself is kept as a
     * plain Object.
     */
    public static <A> QueryConditionBuildOptions<A> options(A param) {
        return new QueryConditionBuildOptions<>(param);
    }

    public static class QueryConditionBuildOptions<A> {

        /**
         * Since build() returns this same map, any append made after build() also changes a map
         * already passed on.
         */
        protected Map<String, Object> value = Collections.synchronizedMap(new HashMap<>());

        Object obj;

        private QueryConditionBuildOptions(Object param) {
            this.obj = param;
        }

        public QueryConditionBuildOptions<A> append(SFunction<A, Object> func) {
            // An empty wrapped object, such as null or an empty string, makes every getter-based
            // append a logged no-op, so the built map stays empty.
            if (ObjUtil.isEmpty(obj)) {
                log.warn("[QueryConditionOptions] param is null!!!");
                return this;
            }
            String columnName = RdsUtil.getColumnName(func);
            if (this.value.containsKey(columnName)) {
                log.warn("[QueryConditionOptions] duplicate key wrong!!! has contains columnName:{}", columnName);
                return this;
            }
            // The raw cast lets the getter run on the object stored as Object; a null result is
            // still stored under the column name.
            this.value.put(columnName, ((SFunction) func).apply(obj));
            return this;
        }

        public QueryConditionBuildOptions<A> put(SFunction<A, Object> func) {
            return append(func);
        }

        public QueryConditionBuildOptions<A> append(String key, Object o) {
            // An empty key is skipped without a log, while a null value under a valid key is
            // stored.
            if (ObjectUtil.isEmpty(key)) {
                return this;
            }
            if (this.value.containsKey(key)) {
                log.warn("[QueryConditionOptions] duplicate key wrong!!! has contains key:{}", key);
                return this;
            }
            this.value.put(key, o);
            return this;
        }

        public QueryConditionBuildOptions<A> put(String key, Object o) {
            return append(key, o);
        }

        public Map<String, Object> build() {
            return this.value;
        }
    }

    public static class QueryConditionOptionsBuilder {

        protected Map<String, Object> value = Collections.synchronizedMap(new HashMap<>());

        private QueryConditionOptionsBuilder() { }

        public QueryConditionOptionsBuilder append(String key, Object o) {
            if (ObjectUtil.isEmpty(key)) {
                return this;
            }
            if (this.value.containsKey(key)) {
                log.warn("[QueryConditionOptions] duplicate key wrong!!! has contains key:{}", key);
                return this;
            }
            this.value.put(key, o);
            return this;
        }

        public Map<String, Object> build() {
            return this.value;
        }

        public QueryConditionOptionsBuilder append(boolean b, String key, Object o) {
            if (b) append(key, o);
            return this;
        }

        /**
         * The supplier runs only when b is false, and its collection goes under the same key; for
         * example, append(false, () -> ids, "id", 5) stores ids under "id", not 5.
         */
        public QueryConditionOptionsBuilder append(boolean b, Supplier<Collection<Long>> collectionSupplier,
                                                    String key, Object o) {
            if (b) append(key, o);
            else append(key, collectionSupplier.get());
            return this;
        }

        public QueryConditionOptionsBuilder put(String key, Object o) {
            return append(key, o);
        }

        public QueryConditionOptionsBuilder put(boolean b, String key, Object o) {
            if (b) append(key, o);
            return this;
        }

        public QueryConditionOptionsBuilder put(boolean b, Supplier<Collection<Long>> collectionSupplier,
                                                    String key, Object o) {
            if (b) append(key, o);
            else append(key, collectionSupplier.get());
            return this;
        }
    }
}
