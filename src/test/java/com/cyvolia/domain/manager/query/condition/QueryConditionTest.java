/*
 * Exercises QueryCondition through a small subclass that routes to the manager and records which
 * path ran, all rows or options, and with which map. The tests show which option maps count as
 * empty and how pairs drop empty values. They also show that map options win over pairs on shared
 * keys, and how QueryConditionOptions builds maps from entities, flags and suppliers.
 */
package com.cyvolia.domain.manager.query.condition;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.fail;

import com.cyvolia.domain.DatabaseTest;
import com.cyvolia.domain.example.User;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QueryConditionTest extends DatabaseTest {

    /**
     * A caller's query: all rows, or the rows of the options, through the manager; records which.
     */
    class UserQuery extends QueryCondition<User> {
        /**
         * "all" or "options" after a query, and null when neither path ran.
         */
        String path;
        /**
         * The exact map passed to the options path, kept for comparing merged results.
         */
        Map<String, Object> queried;

        UserQuery(Map<String, Object> options) {
            // options is the inherited field; setting it here lets query() use it without
            // buildOptions.
            this.options = options;
        }

        @Override
        protected Optional<List<User>> doQueryAll() {
            path = "all";
            return manager.query(null);
        }

        @Override
        protected Optional<List<User>> doQueryOfOptions(Map<String, Object> options) {
            path = "options";
            queried = options;
            return manager.query(options);
        }
    }

    @BeforeEach
    void rows() {
        save("ann", 30);
        save("bob", 40);
    }

    @Test
    void buildOptionsThenDoQueryReachesTheOptionsOrAll() {
        assertThat(names(new UserQuery(null).buildOptions(Map.of("name", "ann")).doQuery())).containsExactly("ann");
        // Options given in the constructor are used by query() directly.
        assertThat(names(new UserQuery(Map.of("name", "bob")).query())).containsExactly("bob");
        // No options at all falls back to all rows.
        assertThat(names(new UserQuery(null).doQuery())).containsExactly("ann", "bob");
    }

    @Test
    void emptyOptionsQueryAll() {
        // An empty map, an empty value and an empty key each count as no options and take the
        // all-rows path.
        for (Map<String, Object> empty : List.<Map<String, Object>>of(Map.of(), Map.of("name", ""), Map.of("", "ann"))) {
            UserQuery query = new UserQuery(null);
            query.buildOptions(empty).doQuery();
            assertThat(query.path).isEqualTo("all");
        }
        UserQuery pairs = new UserQuery(null);
        pairs.buildOptions(new Object[]{"name", ""}).doQuery();
        assertThat(pairs.path).isEqualTo("all");
        UserQuery withParam = new UserQuery(null);
        // doQuery with an argument reaches neither path here, giving an empty result and leaving
        // path null.
        assertThat(withParam.doQuery("x")).isEmpty();
        assertThat(withParam.path).isNull();
    }

    @Test
    void pairsDropEmptyValuesAndOptionsWinOnSharedKeys() {
        UserQuery pairs = new UserQuery(null);
        // The pair with an empty value is dropped, leaving only name.
        pairs.buildOptions(new Object[]{"name", "bob"}, new Object[]{"age", ""}).doQuery();
        assertThat(pairs.queried).isEqualTo(Map.of("name", "bob"));
        UserQuery merged = new UserQuery(null);
        // The map's name ann beats the pair's bob. Age 30 is kept and the null id is dropped, so
        // only ann matches.
        assertThat(names(merged.buildOptions(Map.of("name", "ann"), new Object[]{"name", "bob"},
                new Object[]{"age", 30}, new Object[]{"id", null}).doQuery())).containsExactly("ann");
        assertThat(merged.queried).isEqualTo(Map.of("name", "ann", "age", 30));
    }

    @Test
    void optionsBuiltFromAnEntityQueryTheManager() {
        User ann = new User("ann", 99);
        // append with a getter takes the entity's name, so the query finds ann even though the
        // entity's age is 99.
        Map<String, Object> options = QueryConditionOptions.options(ann).append(User::getName).build();
        assertThat(names(manager.query(options))).containsExactly("ann");
        // The explicit age 30 is kept over the entity's 99 from put, and put adds the entity's
        // name.
        assertThat(QueryConditionOptions.options(ann).append("age", 30).put(User::getAge).put(User::getName).build())
                .isEqualTo(Map.of("age", 30, "name", "ann"));
        // A null entity gives an empty map rather than failing on the getter.
        assertThat(QueryConditionOptions.<User>options(null).append(User::getName).build()).isEmpty();
    }

    @Test
    void builderKeepsTheFirstValueAndHonoursFlagsAndSuppliers() {
        // Key a keeps its first value, 1, against a later append and put, and the empty key is
        // dropped. A false flag skips b, and a true flag adds c.
        Map<String, Object> options = QueryConditionOptions.builder()
                .append("a", 1).append("a", 2).put("a", 3).append("", 4)
                .append(false, "b", 1).put(true, "c", 1)
                .append(false, () -> List.of(7L), "d", 1).append(true, () -> fail("not called"), "e", 2)
                .put(false, () -> List.of(8L), "f", 1).build();
        // With a supplier, the flag picks the value. False stores the supplier's result, as for d
        // and f. True stores the given value without calling the supplier, as for e.
        assertThat(options).isEqualTo(Map.of("a", 1, "c", 1, "d", List.of(7L), "e", 2, "f", List.of(8L)));
    }
}
