/*
 * Starts the example context and loads a person for the main thread. It then runs one round of
 * save, query, page and delete through the manager and prints each result. The try-with-resources
 * closes the context when the run ends. The person is loaded before the first save so that the
 * saves can fill the audit columns from it.
 */
package com.cyvolia.domain.example;

import cn.hutool.core.map.MapUtil;

import com.cyvolia.domain.dto.PersonInfoHolder;
import com.cyvolia.domain.util.PageUtil;
import com.github.pagehelper.PageInfo;
import com.tangzc.autotable.springboot.EnableAutoTable;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A caller of the library: saves, queries, pages and deletes users through {@link UserManager}.
 */
@EnableAutoTable
@SpringBootApplication(scanBasePackages = "com.cyvolia.domain")
public class ExampleApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            UserManager manager = context.getBean(UserManager.class);
            UserRepository repository = context.getBean(UserRepository.class);
            // The keys "userId" and "nameName" are the ones the audit tests read back as the
            // create user id and the create user name.
            PersonInfoHolder.load(MapUtil.<String, Object>builder("userId", "1001").put("nameName", "Alice").build());

            System.out.println("saved:   " + manager.saveOnce(new User("ann", 30)).orElse(null));
            // bob is kept because its generated id is needed for the delete and for the lookup
            // after it.
            User bob = manager.saveOnce(new User("bob", 40)).orElseThrow();
            System.out.println("saved:   " + bob);
            System.out.println("queried: " + manager.query(Map.of("name", "ann")).orElse(null));
            // Page 1 with size 1: the list holds one user, while the total counts every row
            // repository::list finds.
            PageInfo<User> page = PageUtil.gePageInfo(1, 1, repository::list);
            System.out.println("page 1:  " + page.getList() + " of " + page.getTotal());
            // Delete by id prints true when a visible row was flagged; flagged rows are hidden
            // from queries, so the lookup after it prints null.
            System.out.println("deleted: " + manager.delete(bob.getId()).orElse(false)
                    + ", found after: " + manager.queryOnce(Map.of("id", bob.getId())).orElse(null));
        }
    }
}
