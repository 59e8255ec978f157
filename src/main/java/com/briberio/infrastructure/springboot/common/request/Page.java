package com.briberio.infrastructure.springboot.common.request;

import java.util.List;

/**
 * A page asked for by pageNo (from 1) and pageSize, and filled with the total and the rows.
 */
public class Page<T> {
    private int pageNo;
    private int pageSize;
    private int totalCount;
    private List<T> totalDatas;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getTotalDatas() {
        return totalDatas;
    }

    public void setTotalDatas(List<T> totalDatas) {
        this.totalDatas = totalDatas;
    }
}
