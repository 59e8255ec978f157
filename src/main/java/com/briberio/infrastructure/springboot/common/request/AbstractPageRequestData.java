package com.briberio.infrastructure.springboot.common.request;

/**
 * Request that carries the page to query.
 */
public abstract class AbstractPageRequestData<T> {
    private Page<T> page;

    public Page<T> getPage() {
        return page;
    }

    public void setPage(Page<T> page) {
        this.page = page;
    }
}
