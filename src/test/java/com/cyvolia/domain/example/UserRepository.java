/*
 * Repository over UserMapper that the manager and the tests use for User rows.
 */
package com.cyvolia.domain.example;

import com.tangzc.mpe.base.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public class UserRepository extends BaseRepository<UserMapper, User> {
}
