/*
 * Implements paged querying over an injected repository. The request's page gives the number and
 * size, a Pagination built from them goes to the repository, and the same page is filled with the
 * total and the rows.
 */
package com.briberio.infrastructure.support.service.impl;

import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.plugins.pagination.Pagination;
import com.briberio.infrastructure.springboot.common.request.AbstractPageRequestData;
import com.briberio.infrastructure.springboot.common.request.Page;
import com.briberio.infrastructure.support.datasource.annotations.TargetDataSource;
import com.briberio.infrastructure.support.repository.BaseRepository;
import com.briberio.infrastructure.support.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@TargetDataSource
public class BaseServiceImpl<T, R extends BaseRepository<T>> implements BaseService<T> {

    @Autowired
    protected R repository;

    @Override
    public Page<T> pageQuery(Wrapper<T> wrapper, AbstractPageRequestData<T> requestData) {

        // The request's Page object is filled in and returned; no new page is created.
        Page<T> page = requestData.getPage();
        Pagination pagination = new Pagination(page.getPageNo(), page.getPageSize());
        List<T> datas = this.repository.selectPage(pagination, wrapper);
        // getTotal is read only after selectPage, so any total set on the Pagination during the
        // query is picked up.
        page.setTotalCount(pagination.getTotal());
        page.setTotalDatas(datas);
        return page;
    }
}
