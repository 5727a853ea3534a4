/*
 * Checks the manager against the real table: audit columns filled from the gateway's person,
 * schema comments and defaults, insert, update, logical delete, option-based queries, the
 * save-or-update variants and the all-or-none relation insert. Each test starts with an empty
 * table and no person loaded, so ids and counts depend only on the test's own saves.
 */
package com.cyvolia.domain.manager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.fail;

import com.cyvolia.domain.DatabaseTest;
import com.cyvolia.domain.dto.PersonInfoHolder;
import com.cyvolia.domain.example.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.dao.DataAccessException;

class BaseRdsManagerTest extends DatabaseTest {

    @Test
    void saveAndUpdateFillAuditFieldsFromTheGateway() {
        PersonInfoHolder.load(new HashMap<>(Map.of("userId", "1001", "nameName", "Alice")));
        User row = repository.getById(save("ann", 30).getId());
        assertThat(row).extracting(User::getCreateUserId, User::getUpdateUserId, User::getCreateUserName, User::getDeleted)
                .containsExactly("1001", "1001", "Alice", 0);
        assertThat(row.getCreateTime()).isNotNull();

        // Loading another person before the update changes only the update user id; the create
        // user id stays 1001.
        PersonInfoHolder.load(Map.of("userId", "1002"));
        // The update time is set far in the past, so the later isAfter check proves the update
        // overwrote it instead of keeping the caller's value.
        row.setUpdateTime(LocalDateTime.of(2000, 1, 1, 0, 0));
        manager.update(row);
        User updated = repository.getById(row.getId());
        assertThat(updated).extracting(User::getCreateUserId, User::getUpdateUserId).containsExactly("1001", "1002");
        assertThat(updated.getUpdateTime()).isAfter(LocalDateTime.of(2001, 1, 1, 0, 0));
    }

    @Test
    void auditFieldsDefaultWhenTheGatewayGivesNoUserOrNoValues() {
        // With no person loaded, the gateway gives null, and the fills fall back to "0" for the
        // ids and "SystemUser" for the name.
        User nobody = repository.getById(save("ann", 30).getId());
        assertThat(nobody).extracting(User::getCreateUserId, User::getUpdateUserId, User::getCreateUserName)
                .containsExactly("0", "0", "SystemUser");
        // A person without the expected keys gives the same defaults as no person at all.
        PersonInfoHolder.load(Map.of("other", "x"));
        User bare = repository.getById(save("bob", 30).getId());
        assertThat(bare).extracting(User::getCreateUserId, User::getCreateUserName).containsExactly("0", "SystemUser");
    }

    @Test
    void tableIsCreatedWithTheBaseEntityColumns() {
        Map<String, Object> comments = new HashMap<>();
        // Reads every column comment of example_user in the current schema into a name-to-comment
        // map, so the checks below match by column name in any order.
        jdbc.queryForList("SELECT COLUMN_NAME, COLUMN_COMMENT FROM information_schema.COLUMNS"
                        + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", "example_user")
                .forEach(column -> comments.put((String) column.get("COLUMN_NAME"), column.get("COLUMN_COMMENT")));
        assertThat(comments).containsEntry("create_user_id", "创建人Id").containsEntry("update_user_id", "最后更新人Id")
                .containsEntry("create_time", "创建时间").containsEntry("update_time", "最后更新时间")
                .containsEntry("deleted", "逻辑删除标志");
        // The deleted column's default in the schema is also expected to be "0".
        assertThat(jdbc.queryForObject("SELECT COLUMN_DEFAULT FROM information_schema.COLUMNS"
                + " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?",
                String.class, "example_user", "deleted")).isEqualTo("0");
    }

    @Test
    void saveOnceInsertsAndReturnsTheEntity() {
        User ann = new User("ann", 30);
        // containsSame checks that the Optional holds the very object passed in, whose id the
        // insert has set.
        assertThat(manager.saveOnce(ann)).containsSame(ann);
        assertThat(repository.getById(ann.getId()).getName()).isEqualTo("ann");
    }

    @Test
    void updateSavesOrUpdatesById() {
        User ann = save("ann", 30);
        ann.setAge(31);
        assertThat(manager.update(ann)).containsSame(ann);
        // A user without an id is inserted by update, so the returned object comes back with an
        // id.
        assertThat(manager.update(new User("bob", 40))).get().extracting(User::getId).isNotNull();
        assertThat(names(repository.list())).containsExactly("ann", "bob");
        assertThat(repository.getById(ann.getId()).getAge()).isEqualTo(31);
    }

    @Test
    void deleteKeepsTheRowFlaggedAndHidesIt() {
        User ann = save("ann", 30);
        User bob = save("bob", 40);
        assertThat(manager.delete(ann)).containsSame(ann);
        // Delete by id reports true while a visible row matches, and false the second time because
        // the row is already flagged.
        assertThat(manager.delete(bob.getId())).contains(true);
        assertThat(manager.delete(bob.getId())).contains(false);
        // Null options query all rows, and with both flagged the result is a present empty list
        // rather than an empty Optional.
        assertThat(manager.query(null)).contains(List.of());
        // Both rows stay in the table with deleted set to 1.
        assertThat(jdbc.queryForList("SELECT deleted FROM example_user", Integer.class)).containsExactly(1, 1);
    }

    @Test
    void queryTurnsOptionsIntoConditions() {
        save("ann", 30);
        save("bob", 40);
        save("cid", 30);
        // A single value matches by equality.
        assertThat(names(manager.query(Map.of("age", 30)))).containsExactly("ann", "cid");
        // A list value matches any of its elements, and the "ignore_age" key leaves the result
        // unchanged.
        assertThat(names(manager.query(Map.of("name", List.of("ann", "bob"), "ignore_age", 99))))
                .containsExactly("ann", "bob");
        assertThat(names(manager.query(Map.of()))).containsExactly("ann", "bob", "cid");
        // Options that match nothing give an empty Optional, unlike the present empty list that
        // null options gave above.
        assertThat(manager.query(Map.of("name", "zed"))).isEmpty();
        assertThat(manager.queryOnce(Map.of("name", "bob"))).get().extracting(User::getAge).isEqualTo(40);
        assertThat(manager.queryOnce(Map.of("name", "zed"))).isEmpty();
        // Null options to queryOnce still return a row, since three exist.
        assertThat(manager.queryOnce(null)).isPresent();
    }

    @Test
    void saveOrUpdateOnceUpdatesByIdOrFirstMatchElseInserts() {
        // With no id and no match options, the first call inserts and sets the id on the object.
        User ann = manager.saveOrUpdateOnce(new User("ann", 30)).orElseThrow();
        ann.setAge(31);
        // With the id now set, this call updates that row.
        manager.saveOrUpdateOnce(ann);
        assertThat(repository.getById(ann.getId()).getAge()).isEqualTo(31);

        List<String> steps = new ArrayList<>();
        // When the options match a row, the merge callback runs first with the stored row and the
        // new one, then the pre-save callback runs. Copying the old id makes the save update ann
        // instead of inserting.
        manager.saveOrUpdateOnce(new User("ann", 50), (old, param) -> {
            steps.add("merge");
            param.setId(old.getId());
        }, param -> steps.add("pre " + param.getId()), Map.of("name", "ann"));
        assertThat(steps).containsExactly("merge", "pre " + ann.getId());
        assertThat(repository.getById(ann.getId()).getAge()).isEqualTo(50);

        // No bob exists yet, so the merge callback must not run. The pre-save callback still runs
        // and sets age 41 before the insert.
        manager.saveOrUpdateOnce(new User("bob", 40), (old, param) -> fail("no match"), param -> param.setAge(41),
                Map.of("name", "bob"));
        // The age-41 match is bob, so copying its id turns cid's save into an update of that row:
        // the name becomes cid and the age 60.
        manager.saveOrUpdateOnce(new User("cid", 60), (old, param) -> param.setId(old.getId()), Map.of("age", 41));
        // Only two rows remain: ann, and the former bob now named cid.
        assertThat(names(repository.list())).containsExactly("ann", "cid");
        assertThat(repository.list()).extracting(User::getAge).containsExactlyInAnyOrder(50, 60);
    }

    @Test
    void relationBindHelperInsertsAllOrNone() {
        // The second name, 300 characters long, is expected to fail on insert after ann's insert
        // succeeds.
        List<User> users = List.of(new User("ann", 30), new User("x".repeat(300), 30));
        assertThatThrownBy(() -> manager.insertNewRelationship(users)).isInstanceOf(DataAccessException.class);
        // A count of zero after the exception shows that ann's insert was undone too.
        assertThat(repository.count()).isZero();
    }
}
