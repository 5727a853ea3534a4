/*
 * Shared base for the database tests. Each subclass gets the manager, the repository and a
 * JdbcTemplate injected, plus helpers that save a user and compare results by sorted names. The
 * reset and the truncate run before every test in every subclass, so a subclass's own @BeforeEach
 * rows land in an empty table.
 */
package com.cyvolia.domain;

import com.cyvolia.domain.dto.PersonInfoHolder;
import com.cyvolia.domain.example.ExampleApplication;
import com.cyvolia.domain.example.User;
import com.cyvolia.domain.example.UserManager;
import com.cyvolia.domain.example.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example's Spring Boot context against the MariaDB that scripts/start-db.sh starts; each test
 * begins with an empty table and no person loaded.
 */
@SpringBootTest(classes = ExampleApplication.class)
public abstract class DatabaseTest {

    @Autowired
    protected UserManager manager;

    @Autowired
    protected UserRepository repository;

    @Autowired
    protected JdbcTemplate jdbc;

    @BeforeEach
    void emptyTable() {
        // Clearing the thread's person first keeps a person loaded by an earlier test from filling
        // this test's audit columns.
        PersonInfoHolder.reset();
        jdbc.execute("TRUNCATE TABLE example_user");
    }

    protected User save(String name, Integer age) {
        // orElseThrow stops the test right here on an empty result, instead of failing later on a
        // missing id.
        return manager.saveOnce(new User(name, age)).orElseThrow();
    }

    protected static List<String> names(Collection<User> users) {
        // Sorting makes every comparison independent of row order.
        return users.stream().map(User::getName).sorted().collect(Collectors.toList());
    }

    protected static List<String> names(Optional<List<User>> users) {
        // An empty Optional counts as no rows and gives an empty list.
        return names(users.orElse(List.of()));
    }
}
