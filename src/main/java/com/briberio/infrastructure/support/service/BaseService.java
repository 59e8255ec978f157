/*
 * Service contract for paged queries: it runs a wrapper condition against the page carried by the
 * request data.
 */
package com.briberio.infrastructure.support.service;

import com.baomidou.mybatisplus.mapper.Wrapper;
import com.briberio.infrastructure.springboot.common.request.AbstractPageRequestData;
import com.briberio.infrastructure.springboot.common.request.Page;

public interface BaseService<T> {

    Page<T> pageQuery(Wrapper<T> wrapper, AbstractPageRequestData<T> requestData);

}
