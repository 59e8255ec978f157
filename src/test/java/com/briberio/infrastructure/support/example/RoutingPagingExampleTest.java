/*
 * Starts the example's context once for the class and checks two routes. A service page query
 * reads the database its annotation names and leaves no name bound. A one-off name set with
 * setNotShareDataSource routes exactly one connection lookup on the routing source.
 */
package com.briberio.infrastructure.support.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briberio.infrastructure.springboot.common.request.Page;
import com.briberio.infrastructure.support.datasource.dynamic.DataSourceChangeHelper;
import com.briberio.infrastructure.support.example.RoutingPagingExample.Item;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RoutingPagingExampleTest {
    private static AnnotationConfigApplicationContext context;

    @BeforeClass
    public static void start() {
        // One context serves all tests and is closed after the class.
        context = new AnnotationConfigApplicationContext(RoutingPagingExample.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    @Test
    public void pageComesFromTheDatabaseTheAnnotationNames() {
        Page<Item> page = RoutingPagingExample.pageQuery(context, 2, 2);

        // 5 is the row count of "second", not the two rows of "first"; page 2 of size 2 then holds
        // ids 3 and 4.
        assertEquals(5, page.getTotalCount());
        List<String> names = new ArrayList<>();
        for (Item item : page.getTotalDatas()) {
            names.add(item.getName());
        }
        assertEquals(Arrays.asList("second item 3", "second item 4"), names);
        // The service call has returned, so the aspect has unbound its name.
        assertEquals(null, DataSourceChangeHelper.getDataSourceVal());
    }

    @Test
    public void oneOffNameServesOneLookupThenNothingIsBound() throws Exception {
        DataSource dataSource = context.getBean(DataSource.class);
        DataSourceChangeHelper.setNotShareDataSource("first");
        try (Connection connection = dataSource.getConnection()) {
            // The one-off name routes this first lookup to the "first" in-memory database.
            assertTrue(connection.getMetaData().getURL().contains("mem:first"));
        }
        try {
            // The second lookup has no name to route by and fails with a RuntimeException whose
            // message starts with "DataSource is null".
            dataSource.getConnection();
            fail("no name is bound");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("DataSource is null"));
        }
    }
}
