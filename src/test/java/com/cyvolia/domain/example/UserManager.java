/*
 * Binds the example repository into the shared manager and implements relation rebinding as
 * delete, then insert. Removal deletes every row the options match, one at a time. Insertion saves
 * each new user in list order.
 */
package com.cyvolia.domain.example;

import com.cyvolia.domain.manager.BaseRdsManager;
import com.cyvolia.domain.manager.func.RelationBindHelper;
import com.tangzc.mpe.base.repository.IBaseRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserManager extends BaseRdsManager<User> implements RelationBindHelper<User> {

    @Autowired
    private UserRepository userRepository;

    @Override
    public IBaseRepository<User> getRepository() {
        return userRepository;
    }

    @Override
    public void removeOldRelationship(Map<String, Object> options) {
        // An empty query result skips the loop, and each delete goes through the manager, so rows
        // are flagged rather than removed.
        query(options).ifPresent(old -> old.forEach(this::delete));
    }

    @Override
    public List<User> insertNewRelationship(List<User> lists) {
        // A failing user raises an exception, and the all-or-none test expects no row of the list
        // to remain afterwards.
        lists.forEach(user -> saveOnce(user).orElseThrow());
        return lists;
    }
}
