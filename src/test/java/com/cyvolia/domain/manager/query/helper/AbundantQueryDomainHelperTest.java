/*
 * Checks AbundantQueryDomainHelper over three rows: ann 30, bob 40 and cid 50. It covers
 * conditions that read option keys through explicit getters, conditions by key that need
 * auto-fill, and keys that are not filled twice. It also covers select, condition, extension, once
 * and queryAllOptional. Each helper is built fresh from an options map and the repository, so no
 * condition carries over between assertions.
 */
package com.cyvolia.domain.manager.query.helper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.cyvolia.domain.DatabaseTest;
import com.cyvolia.domain.example.User;
import com.cyvolia.domain.manager.query.QueryDomainManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbundantQueryDomainHelperTest extends DatabaseTest {

    @BeforeEach
    void rows() {
        save("ann", 30);
        save("bob", 40);
        save("cid", 50);
    }

    /**
     * This two-argument constructor leaves auto-fill off; the three-argument one with true turns
     * it on.
     */
    private AbundantQueryDomainHelper<User> helper(Map<String, Object> options) {
        return new AbundantQueryDomainHelper<>(options, repository);
    }

    @Test
    void conditionsWithExplicitGetters() {
        // Each key names an option, and the getter names the column it is compared with.
        Map<String, Object> options = Map.of("name", "ann", "names", List.of("ann", "bob"), "part", "i",
                "min", 40, "max", 40);
        assertThat(names(helper(options).eq("name", User::getName).list())).containsExactly("ann");
        assertThat(names(helper(options).in("names", User::getName).list())).containsExactly("ann", "bob");
        // like on "i" matches only cid among ann, bob and cid.
        assertThat(names(helper(options).like("part", User::getName).list())).containsExactly("cid");
        // min 40 and max 40 bound the age to exactly 40.
        assertThat(names(helper(options).ge("min", User::getAge).le("max", User::getAge).list()))
                .containsExactly("bob");
        // This form takes the values directly rather than from an option key.
        assertThat(names(helper(options).in(User::getName, List.of("bob", "cid")).list())).containsExactly("bob", "cid");
    }

    @Test
    void conditionsByKeyNeedAutoFill() {
        // Without auto-fill, a condition given only a key throws IllegalArgumentException.
        assertThatThrownBy(() -> helper(Map.of("name", "bob")).eq("name")).isInstanceOf(IllegalArgumentException.class);
        // An empty value adds no condition even without auto-fill, so all three rows come back.
        assertThat(names(helper(Map.of("name", "")).eq("name").list())).hasSize(3);
        assertThat(names(helper(Map.of("name", "bob")).autoFill().eq("name").listOptional())).containsExactly("bob");
        // ge on age 40 keeps bob and cid; le on the same value keeps ann and bob.
        assertThat(names(helper(Map.of("age", 40)).autoFill().ge("age").list())).containsExactly("bob", "cid");
        assertThat(names(helper(Map.of("age", 40)).autoFill().le("age").list())).containsExactly("ann", "bob");
        assertThat(names(new AbundantQueryDomainHelper<>(Map.of("name", List.of("ann", "cid")), repository, true)
                .in("name").list())).containsExactly("ann", "cid");
        // contains accepts both a list, matching any element, and a single value.
        assertThat(names(helper(Map.of("name", List.of("ann", "bob"))).autoFill().contains("name").list()))
                .containsExactly("ann", "bob");
        assertThat(names(helper(Map.of("name", "cid")).autoFill().contains("name").list())).containsExactly("cid");
    }

    @Test
    void aKeyWithItsOwnConditionIsNotAutoFilledAgain() {
        // Name is matched by like on "i", and age 50 is auto-filled as a further condition, so
        // only cid passes. Name is not filled again as equality, which would match no row.
        assertThat(names(new AbundantQueryDomainHelper<>(Map.of("name", "i", "age", 50), repository, true)
                .like("name").list())).containsExactly("cid");
        // "o" matches bob through the explicit getter; an added equality on name would match none.
        assertThat(names(new AbundantQueryDomainHelper<>(Map.of("name", "o"), repository, true)
                .like("name", User::getName).list())).containsExactly("bob");
        // pageNum adds no condition; only age 40 filters.
        assertThat(names(new AbundantQueryDomainHelper<>(Map.of("age", 40, "pageNum", 1), repository, true)
                .list())).containsExactly("bob");
    }

    @Test
    void selectConditionExtensionAndQueryAll() {
        // select limits the columns read to name, so the returned row's age stays null.
        User ann = helper(Map.of("name", "ann")).eq("name", User::getName).select(User::getName).once().orElseThrow();
        assertThat(ann.getAge()).isNull();
        // The false flag skips the eq on name, and the supplier's true applies the extension, so
        // the only condition is age at least 40.
        QueryDomainManager<User> byName = helper(Map.of("name", "ann"))
                .condition(false, m -> m.eq("name", User::getName))
                .condition(() -> true, m -> m.extension(w -> w.ge(User::getAge, 40)));
        assertThat(names(byName.list())).containsExactly("bob", "cid");
        // With a false flag, the third argument, the eq on name, is applied instead of the second.
        assertThat(names(helper(Map.of("name", "ann")).condition(false, m -> m, m -> m.eq("name", User::getName))
                .list())).containsExactly("ann");
        // once with no match gives an empty Optional.
        assertThat(helper(Map.of("name", "zed")).eq("name", User::getName).once()).isEmpty();
        assertThat(names(AbundantQueryDomainHelper.queryAllOptional(repository))).hasSize(3);
        jdbc.execute("TRUNCATE TABLE example_user");
        // On an empty table, queryAllOptional returns an empty Optional, not an empty list.
        assertThat(AbundantQueryDomainHelper.queryAllOptional(repository)).isEmpty();
    }
}
