/*
 * Shared audit and soft-delete columns for persistent entities, filled by the mybatis-plus-ext
 * annotations rather than by callers. Creator fields are set on insert and updater fields on
 * insert and update. The user ids come from an IOptionByAutoFillHandler, which
 * DefaultUserIdAutoFillHandler implements. ColumnComment and ColumnDefault feed the auto-table
 * column definitions.
 */
package com.cyvolia.domain.entity;

import com.baomidou.mybatisplus.annotation.TableLogic;
import com.tangzc.autotable.annotation.ColumnComment;
import com.tangzc.autotable.annotation.ColumnDefault;
import com.tangzc.mpe.annotation.InsertFillData;
import com.tangzc.mpe.annotation.InsertFillTime;
import com.tangzc.mpe.annotation.InsertUpdateFillData;
import com.tangzc.mpe.annotation.InsertUpdateFillTime;
import com.tangzc.mpe.annotation.handler.IOptionByAutoFillHandler;

import java.io.Serializable;
import java.time.LocalDateTime;

public class BaseEntity implements Serializable {

    //================================== 自动填充的 ==========================================

    @InsertFillData(IOptionByAutoFillHandler.class)
    @ColumnComment("创建人Id")
    protected String createUserId;

    @InsertUpdateFillData(IOptionByAutoFillHandler.class)
    @ColumnComment("最后更新人Id")
    protected String updateUserId;

    /**
     * Filled with the current time on insert only; updateTime below is refreshed on both insert
     * and update.
     */
    @InsertFillTime
    @ColumnComment("创建时间")
    protected LocalDateTime createTime;

    @InsertUpdateFillTime
    @ColumnComment("最后更新时间")
    protected LocalDateTime updateTime;

    /**
     * Logical delete flag. With TableLogic, MyBatis-Plus turns removeById into an update of this
     * column and adds a filter on it to its generated queries. New rows default to 0.
     */
    @TableLogic
    @ColumnDefault("0")
    @ColumnComment("逻辑删除标志")
    protected Integer deleted;

    //======================================= get/set ==========================================

    public String getCreateUserId() {
        return createUserId;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setCreateUserId(final String createUserId) {
        this.createUserId = createUserId;
    }

    public void setUpdateUserId(final String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public void setCreateTime(final LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(final LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public void setDeleted(final Integer deleted) {
        this.deleted = deleted;
    }

}
