package com.cyvolia.domain.manager.func;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * Rebinding relations takes two steps: remove the old ones by filter options, then insert the new
 * list.
 */
public interface RelationBindHelper<T> {

    /**
     * 移除旧的关系
     *
     * @param options 筛选条件
     */
    @Transactional
    void removeOldRelationship(Map<String, Object> options);

    /**
     * 插入新关系
     *
     * @param lists 新关系集合
     * @return 实体集变化
     */
    @Transactional
    List<T> insertNewRelationship(List<T> lists);

}
