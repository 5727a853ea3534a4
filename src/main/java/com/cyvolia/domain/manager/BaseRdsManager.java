/*
 * Gives entity managers shared CRUD over the repository that subclasses supply through
 * getRepository. Writes hand the entity and a repository method to RdsUtil.wrapper. Reads use the
 * whole table when no options are given, and otherwise an AbundantQueryDomainHelper built from the
 * options. The saveOrUpdateOnce overloads narrow to the four-argument form, which chooses between
 * updating by the entity's own id, merging into a matched row, or inserting.
 */
package com.cyvolia.domain.manager;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjUtil;

import com.cyvolia.domain.entity.BaseEntity;
import com.cyvolia.domain.manager.query.helper.AbundantQueryDomainHelper;
import com.cyvolia.domain.util.RdsUtil;
import com.tangzc.mpe.base.repository.IBaseRepository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public abstract class BaseRdsManager<Table extends BaseEntity> implements BaseRdsManagerApi<Table> {

    private IBaseRepository<Table> repository;

    @Override
    public Optional<Table> update(Table param) {
        return RdsUtil.wrapper(getRepository()::saveOrUpdate, param);
    }

    /**
     * 按实体删除数据
     *
     * @param param 表实体
     * @return 表实体
     */
    @Override
    public Optional<Table> delete(Table param) {
        return RdsUtil.wrapper(getRepository()::removeById, param);
    }

    /**
     * 按id删除数据
     *
     * @param param 表id
     * @return 删除结果
     */
    @Override
    public Optional<Boolean> delete(Serializable param) {
        // Wraps the repository's boolean with Optional.of, so the result is never empty; under
        // TableLogic the row is only flagged as deleted.
        return Optional.of(getRepository().removeById(param));
    }

    /**
     * 查询获取最多一条数据
     *
     * @param options 查询参数
     * @return 通过 不同查询结果查询一次(只取集合第一条)
     */
    @Override
    public Optional<Table> queryOnce(Map<String, Object> options) {
        // 如果查询条件为无，默认查询所有
        if (CollUtil.isEmpty(options)) {
            // Loads every row and returns the first, or an empty Optional when the table has no
            // rows.
            return Optional.ofNullable(getRepository().list())
                    .filter(CollUtil::isNotEmpty)
                    .map(it -> it.get(0));
        }
        return new AbundantQueryDomainHelper<>(options, getRepository(), true).once();
    }

    /**
     * 通过自定义查询 列表查询
     *
     * @param options 查询参数
     * @return 列表查询
     */
    @Override
    public Optional<List<Table>> query(Map<String, Object> options) {
        if (CollUtil.isEmpty(options)) {
            return Optional.ofNullable(getRepository().list());
        }
        return new AbundantQueryDomainHelper<>(options, getRepository(), true).listOptional();
    }

    /**
     * 新增操作
     *
     * @param param 表对象
     * @return 表对象
     */
    @Override
    public Optional<Table> saveOnce(Table param) {
        return RdsUtil.wrapper(getRepository()::save, param);
    }

    // =================== saveOrUpdate ==============================

    @Override
    public Optional<Table> saveOrUpdateOnce(Table param) {
        // Null options send this overload down the plain saveOrUpdate path, so the null merge is
        // never used.
        return saveOrUpdateOnce(param, null, null);
    }

    /**
     * 存在则更新否则插入 此方法为覆盖更新，而不是差异更新
     * <p>
     * @param param   原始新增
     * @param merge   更新赋值操作
     * @param options 条件
     * @return 存在则更新否则插入
     */
    @Override
    public Optional<Table> saveOrUpdateOnce(Table param,
                                            BiConsumer<Table, Table> merge,
                                            Map<String, Object> options) {
        return saveOrUpdateOnce(param, merge, null, options);
    }


    /**
     * 存在则更新否则插入 此方法为覆盖更新，而不是差异更新
     * <p>
     * @param param     原始新增
     * @param merge     更新赋值操作
     * @param preAction 新增前置内容
     * @param options   条件
     * @return 存在则更新否则插入
     */
    @Override
    public Optional<Table> saveOrUpdateOnce(Table param,
                                            BiConsumer<Table, Table> merge,
                                            Consumer<Table> preAction,
                                            Map<String, Object> options) {
        // Null or empty options: run preAction, then let saveOrUpdate decide between insert and
        // update from the entity itself.
        if (ObjUtil.isEmpty(options)) {
            if (preAction != null) {
                preAction.accept(param);
            }
            // 这种情况采用其本身的更新参数
            return RdsUtil.wrapper(getRepository()::saveOrUpdate, param);
        } else if (ObjUtil.isNotEmpty(options)) {
            // 这种情况按条件查询已有数据
            Optional<List<Table>> query = this.query(options);
            if (query.isPresent() && CollUtil.isNotEmpty(query.get())) {
                // 更新
                merge.accept(query.get().get(0), param);
                if (preAction != null) {
                    preAction.accept(param);
                }
                return RdsUtil.wrapper(getRepository()::updateById, param);
            }
        }
        // Reached only when the options matched no row; the empty-options path has already
        // returned.
        if (preAction != null) {
            preAction.accept(param);
        }
        // 这种情况是 options 是存在的，但是没有查询到任何一条，从而新增
        return RdsUtil.wrapper(getRepository()::save, param);
    }

}
