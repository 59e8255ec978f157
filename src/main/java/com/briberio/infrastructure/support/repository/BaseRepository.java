/*
 * Generic data-access contract for one entity type, covering inserts, deletes, updates and queries
 * by id, column map, wrapper condition or page. The @Param names are the keys the mapped SQL uses
 * to reach each argument, so renaming them breaks the bound statements.
 */
package com.briberio.infrastructure.support.repository;

import com.baomidou.mybatisplus.mapper.Wrapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface BaseRepository<T> {


    Integer insert(T entity);

    Integer insertAllColumn(T entity);

    Integer deleteById(Serializable id);

    /**
     * Map keys are column names and the values are the values to match, passed under key "cm".
     */
    Integer deleteByMap(@Param("cm") Map<String, Object> columnMap);

    Integer delete(@Param("ew") Wrapper<T> wrapper);

    Integer deleteBatchIds(@Param("coll") Collection<? extends Serializable> idList);

    Integer updateById(@Param("et") T entity);

    Integer updateAllColumnById(@Param("et") T entity);

    Integer update(@Param("et") T entity, @Param("ew") Wrapper<T> wrapper);

    T selectById(Serializable id);

    List<T> selectBatchIds(@Param("coll") Collection<? extends Serializable> idList);

    List<T> selectByMap(@Param("cm") Map<String, Object> columnMap);

    T selectOne(@Param("ew") T entity);

    Integer selectCount(@Param("ew") Wrapper<T> wrapper);

    List<T> selectList(@Param("ew") Wrapper<T> wrapper);

    List<Map<String, Object>> selectMaps(@Param("ew") Wrapper<T> wrapper);

    List<Object> selectObjs(@Param("ew") Wrapper<T> wrapper);

    /**
     * The RowBounds sets the window of rows to return. BaseServiceImpl passes a MyBatis-Plus
     * Pagination here and reads its total afterwards.
     */
    List<T> selectPage(RowBounds rowBounds, @Param("ew") Wrapper<T> wrapper);

    List<Map<String, Object>> selectMapsPage(RowBounds rowBounds, @Param("ew") Wrapper<T> wrapper);

}
