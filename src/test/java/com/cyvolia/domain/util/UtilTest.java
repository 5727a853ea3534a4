/*
 * Checks RdsUtil, PageUtil and MapperModifyUtil against the example table and a plain object. like
 * is exercised with a literal percent sign, each mode number and empty data. Paging is checked for
 * totals and conversion. The prepare methods are checked to take the person loaded for the thread,
 * and to set null once that person is reset.
 */
package com.cyvolia.domain.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.cyvolia.domain.DatabaseTest;
import com.cyvolia.domain.dto.PersonInfoHolder;
import com.cyvolia.domain.example.User;
import com.cyvolia.domain.example.UserMapper;
import com.github.pagehelper.PageInfo;

import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilTest extends DatabaseTest {

    /**
     * A caller's object with the fields that MapperModifyUtil sets.
     */
    static class Audited {
        /**
         * A preset id shows whether insert prepare clears it.
         */
        Long id = 5L;
        String createUser;
        String createUserId;
        LocalDateTime createTime;
        String updateUser;
        String updateUserId;
        LocalDateTime updateTime;
        /**
         * A Long field, which insert prepare sets to 0L.
         */
        Long isDeleted;
    }

    @Test
    void likeEscapesPercentInBothModelsAndSkipsEmptyData() {
        // "50%" and "500" differ only in the percent sign, so finding just "50%" shows the
        // pattern's percent is matched as a character.
        save("50%", 1);
        save("500", 2);
        // The name comes back as the property name createUserId, not the snake-case column.
        assertThat(RdsUtil.getColumnName(User::getCreateUserId)).isEqualTo("createUserId");
        assertThat(names(RdsUtil.like("0%", repository.lambdaQuery(), User::getName).list())).containsExactly("50%");
        // Modes 0 and 1 give the same single match as the two-argument form for this pattern.
        assertThat(names(RdsUtil.like(0, "0%", repository.lambdaQuery(), User::getName).list())).containsExactly("50%");
        assertThat(names(RdsUtil.like(1, "0%", repository.lambdaQuery(), User::getName).list())).containsExactly("50%");
        // An empty or null value adds no condition, so both rows return.
        assertThat(RdsUtil.like("", repository.lambdaQuery(), User::getName).list()).hasSize(2);
        assertThat(RdsUtil.like(1, null, repository.lambdaQuery(), User::getName).list()).hasSize(2);
        // Mode 2 adds no condition here either, so both rows return.
        assertThat(RdsUtil.like(2, "0%", repository.lambdaQuery(), User::getName).list()).hasSize(2);
        // Only nameName is loaded, so the next saved row's create user name is Alice.
        PersonInfoHolder.load(Map.of("nameName", "Alice"));
        save("ann", 3);
        // "lic" inside "Alice" matches in mode 1, so only ann, the one row saved after the load,
        // is found.
        assertThat(names(RdsUtil.like(1, "lic", repository.lambdaQuery(), User::getCreateUserName).list()))
                .containsExactly("ann");
        User ann = new User("ann", 1);
        // wrapper gives the object when the predicate accepts it and an empty Optional otherwise.
        assertThat(RdsUtil.wrapper(user -> true, ann)).containsSame(ann);
        assertThat(RdsUtil.wrapper(user -> false, ann)).isEmpty();
    }

    @Test
    void pageInfoPagesTheQueryAndConverts() {
        save("ann", 1);
        save("bob", 2);
        save("cid", 3);
        // Page 2 with size 2 over three rows gives two pages and one row on the last.
        PageInfo<User> page = PageUtil.gePageInfo(2, 2, repository::list);
        assertThat(page.getTotal()).isEqualTo(3);
        assertThat(page.getPages()).isEqualTo(2);
        assertThat(page.getList()).hasSize(1);
        // The mapping function turns each row into its name, while the total still counts all
        // three rows.
        PageInfo<String> names = PageUtil.gePageInfo(1, 2,
                () -> repository.lambdaQuery().orderByAsc(User::getId).list(), User::getName);
        assertThat(names.getTotal()).isEqualTo(3);
        assertThat(names.getList()).containsExactly("ann", "bob");
    }

    @Test
    void prepareSetsThePersonLoadedForTheThread() {
        // This load uses the personId and personName keys, which the prepare methods read.
        PersonInfoHolder.load(Map.of("personId", "7", "personName", "Pat"));
        TableInfo tableInfo = TableInfoHelper.getTableInfo(User.class);
        Audited audited = new Audited();
        // Passed false, insert prepare keeps the id; the two-argument call below clears it, as the
        // later null check shows.
        MapperModifyUtil.doInsertPrepare(audited, tableInfo, false);
        assertThat(audited.id).isEqualTo(5L);
        MapperModifyUtil.doInsertPrepare(audited, tableInfo);
        // Update prepare after insert prepare fills the update fields from the same person.
        MapperModifyUtil.doUpdatePrepare(audited);
        assertThat(audited).extracting("id", "createUser", "createUserId", "isDeleted", "updateUser", "updateUserId")
                .containsExactly(null, "Pat", "7", 0L, "Pat", "7");
        assertThat(audited.createTime).isNotNull();
        assertThat(audited.updateTime).isNotNull();

        UpdateWrapper<User> set = new UpdateWrapper<>();
        // For an update wrapper, the set clause gets the update user, update user id and update
        // time columns with the person's values.
        MapperModifyUtil.doSetPrepare(set);
        assertThat(set.getSqlSet()).contains("update_user=", "update_user_id=", "update_time=");
        assertThat(set.getParamNameValuePairs()).containsValues("Pat", "7");

        // With no person loaded, update prepare sets the update user id to null, overwriting the
        // earlier "7".
        PersonInfoHolder.reset();
        MapperModifyUtil.doUpdatePrepare(audited);
        assertThat(audited.updateUserId).isNull();
        // The mapper class is found from the repository.
        assertThat(MapperModifyUtil.getMapperClass(repository)).isEqualTo(UserMapper.class);
        // of wraps a value in an Optional and treats the empty string as absent.
        assertThat(MapperModifyUtil.of("")).isEmpty();
        assertThat(MapperModifyUtil.of("x")).contains("x");
    }
}
