/*
 * Contract for entity managers, in which every method returns an Optional. BaseRdsManager
 * implements all of it except getRepository, which concrete managers must provide.
 */
package com.cyvolia.domain.manager;

import com.tangzc.mpe.base.repository.IBaseRepository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface BaseRdsManagerApi<Table> {

    IBaseRepository<Table> getRepository();

    Optional<Table> update(Table param);

    Optional<Table> delete(Table param);

    Optional<Table> queryOnce(Map<String, Object> options);

    /**
     * For an entity type that is Serializable, such as a BaseEntity subclass, a call passing an
     * entity picks delete(Table) as the more specific overload.
     */
    Optional<Boolean> delete(Serializable param);

    Optional<List<Table>> query(Map<String, Object> options);

    Optional<Table> saveOnce(Table param);

    Optional<Table> saveOrUpdateOnce(Table param);

    Optional<Table> saveOrUpdateOnce(Table param, BiConsumer<Table, Table> merge, Map<String, Object> options);

    Optional<Table> saveOrUpdateOnce(Table param,
                                     BiConsumer<Table, Table> merge,
                                     Consumer<Table> preAction,
                                     Map<String, Object> options);

}
