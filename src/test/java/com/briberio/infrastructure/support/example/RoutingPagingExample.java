/*
 * Wires a Spring context in which ItemService pages through an item table held in two H2 in-memory
 * databases behind one DynamicRoutingDataSource. The aspect's @within pointcut matches calls on
 * types carrying TargetDataSource, so service calls run with "second" bound. The routing source
 * then hands out that database's connections. MyBatis-Plus builds its session factory on the
 * routing source with the pagination plugin. pageQuery packs pageNo and pageSize into a request
 * for the service, and main prints the total and rows of page 2 of size 2.
 */
package com.briberio.infrastructure.support.example;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.spring.MybatisSqlSessionFactoryBean;
import com.briberio.infrastructure.springboot.common.request.AbstractPageRequestData;
import com.briberio.infrastructure.springboot.common.request.Page;
import com.briberio.infrastructure.support.datasource.annotations.TargetDataSource;
import com.briberio.infrastructure.support.datasource.aspect.TargetDataSourceAspect;
import com.briberio.infrastructure.support.datasource.dynamic.DataSourceChangeHelper;
import com.briberio.infrastructure.support.datasource.dynamic.DynamicRoutingDataSource;
import com.briberio.infrastructure.support.repository.BaseRepository;
import com.briberio.infrastructure.support.service.impl.BaseServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.h2.jdbcx.JdbcDataSource;
import org.mybatis.spring.mapper.MapperFactoryBean;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * What an application hands in: two H2 databases behind DynamicRoutingDataSource, the concrete
 * aspect with its pointcut, a MyBatis-Plus mapper and a service that names its database.
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class RoutingPagingExample {

    public static class Item {
        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Joins MyBatis-Plus's BaseMapper with BaseRepository, the mapper type BaseServiceImpl is
     * parameterised with; MapperFactoryBean below builds its implementation.
     */
    public interface ItemMapper extends BaseMapper<Item>, BaseRepository<Item> {
    }

    /**
     * Annotated on the class, so pageQuery, inherited from BaseServiceImpl, runs with "second"
     * bound and reads the database filled with five rows.
     */
    @TargetDataSource("second")
    public static class ItemService extends BaseServiceImpl<Item, ItemMapper> {
    }

    public static class ItemPageRequest extends AbstractPageRequestData<Item> {
    }

    @Aspect
    public static class DataSourceAspect extends TargetDataSourceAspect {
        /**
         * Overrides the base aspect's pointcut so that any type carrying TargetDataSource is
         * advised.
         */
        @Override
        @Pointcut("@within(com.briberio.infrastructure.support.datasource.annotations.TargetDataSource)")
        public void dataSourceAspect() {
        }
    }

    @Bean
    public DataSourceAspect dataSourceAspect() {
        return new DataSourceAspect();
    }

    @Bean
    public DynamicRoutingDataSource dataSource() {
        // The keys are the names that TargetDataSource and DataSourceChangeHelper use to pick a
        // target.
        Map<Object, Object> targets = new HashMap<>();
        // Two rows in "first" and five in "second", so a total of 5 shows which database a query
        // read.
        targets.put("first", database("first", 2));
        targets.put("second", database("second", 5));
        DynamicRoutingDataSource dataSource = new DynamicRoutingDataSource();
        dataSource.setTargetDataSources(targets);
        return dataSource;
    }

    @Bean
    public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean factory = new MybatisSqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        // MyBatis-Plus's pagination plugin applies the requested page bounds and fills in the
        // total count.
        factory.setPlugins(new Interceptor[]{new PaginationInterceptor()});
        // MyBatis-Plus reads the database's metadata once here, outside any annotated call.
        DataSourceChangeHelper.setNotShareDataSource("first");
        // The one-off name set just before getObject serves the single lookup made while building;
        // the test shows such a name is gone after one connection.
        return factory.getObject();
    }

    @Bean
    public MapperFactoryBean<ItemMapper> itemMapper(SqlSessionFactory sqlSessionFactory) {
        MapperFactoryBean<ItemMapper> mapper = new MapperFactoryBean<>(ItemMapper.class);
        mapper.setSqlSessionFactory(sqlSessionFactory);
        return mapper;
    }

    @Bean
    public ItemService itemService() {
        return new ItemService();
    }

    /**
     * Creates a named in-memory H2 database that DB_CLOSE_DELAY=-1 keeps alive after its setup
     * connection closes. It fills item with ids 1 to rows, named "<name> item <id>", e.g.
     * database("second", 5) gives "second item 1" to "second item 5".
     */
    private static DataSource database(String name, int rows) {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        JdbcTemplate jdbc = new JdbcTemplate(h2);
        jdbc.execute("create table item (id bigint primary key, name varchar(32))");
        for (long id = 1; id <= rows; id++) {
            jdbc.update("insert into item values (?, ?)", id, name + " item " + id);
        }
        return h2;
    }

    /**
     * Page numbers start at 1, so pageNo 2 with pageSize 2 asks for rows 3 and 4; the service
     * returns the Page filled with the total and those rows.
     */
    public static Page<Item> pageQuery(AnnotationConfigApplicationContext context, int pageNo, int pageSize) {
        Page<Item> page = new Page<>();
        page.setPageNo(pageNo);
        page.setPageSize(pageSize);
        ItemPageRequest request = new ItemPageRequest();
        request.setPage(page);
        return context.getBean(ItemService.class).pageQuery(new EntityWrapper<>(), request);
    }

    public static void main(String[] args) {
        // Try-with-resources closes the context and its beans when the printing is done.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(RoutingPagingExample.class)) {
            Page<Item> page = pageQuery(context, 2, 2);
            System.out.println("total: " + page.getTotalCount());
            for (Item item : page.getTotalDatas()) {
                System.out.println(item.getId() + " " + item.getName());
            }
        }
    }
}
