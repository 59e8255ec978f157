/*
 * Routes each connection request to the target whose key is this thread's current data source
 * name, failing when none is set.
 */
package com.briberio.infrastructure.support.datasource.dynamic;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        return DataSourceChangeHelper.getDataSource();
    }
}
