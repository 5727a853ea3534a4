/*
 * Maps the example_user table: an auto id, name and age, and a create user name filled on insert
 * by the named handler, with the audit fields inherited from BaseEntity. toString includes the
 * inherited audit fields, so a printed row shows who created and updated it.
 */
package com.cyvolia.domain.example;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.cyvolia.domain.entity.BaseEntity;
import com.cyvolia.domain.handler.DefaultUserNameAutoFillHandler;
import com.tangzc.autotable.annotation.AutoTable;
import com.tangzc.mpe.annotation.InsertFillData;

import lombok.Getter;
import lombok.Setter;

/**
 * The example's table: BaseEntity's audit columns plus its own.
 */
@Getter
@Setter
@AutoTable
@TableName("example_user")
public class User extends BaseEntity {

    /**
     * The database assigns the id on insert, and the tests read it back from the same object after
     * a save.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private String name;

    private Integer age;

    /**
     * Filled only on insert; with no person name loaded, the tests expect "SystemUser" here.
     */
    @InsertFillData(DefaultUserNameAutoFillHandler.class)
    private String createUserName;

    /**
     * Declaring the two-argument constructor removes the implicit one, so this constructor is
     * needed to build rows read from the table.
     */
    public User() {
    }

    public User(String name, Integer age) {
        this.name = name;
        this.age = age;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", name=" + name + ", age=" + age + ", createUserName=" + createUserName
                + ", createUserId=" + createUserId + ", updateUserId=" + updateUserId + ", createTime=" + createTime
                + ", updateTime=" + updateTime + ", deleted=" + deleted + "}";
    }
}
