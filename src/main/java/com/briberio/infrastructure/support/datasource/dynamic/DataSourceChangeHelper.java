/*
 * Keeps per-thread data source names: a shared name that lasts until reset, and a one-shot name
 * consumed by the next lookup. getDataSource prefers the shared name and falls back to the
 * one-shot name.
 */
package com.briberio.infrastructure.support.datasource.dynamic;

public class DataSourceChangeHelper {

    private static ThreadLocal<String> dataSourceThreadLocal = new ThreadLocal<>();
    /**
     * 临时存放一次性的数据源，下一次获取数据源时或重置时清除
     */
    private static ThreadLocal<String> notShareDataSourceThreadLocal = new ThreadLocal<>();

    /**
     * Returns the shared name if non-empty; otherwise takes and clears the one-shot name, throwing
     * if that is also null or empty.
     */
    public static String getDataSource() {
        String dataSource = dataSourceThreadLocal.get();
        if (dataSource == null || "".equals(dataSource)) {
            dataSource = notShareDataSourceThreadLocal.get();
            notShareDataSourceThreadLocal.remove();
            if (dataSource == null || "".equals(dataSource)) {
                throw new RuntimeException("DataSource is null. Please use @TargetDataSource to specify the data source name");
            }
        }
        return dataSource;
    }

    /**
     * Raw shared value with no fallback or exception; null means nothing is set yet.
     */
    public static String getDataSourceVal() {
        return dataSourceThreadLocal.get();
    }

    public static void setDataSource(String dataSource) {
        dataSourceThreadLocal.set(dataSource);
    }

    public static void setNotShareDataSource(String dataSource) {
        notShareDataSourceThreadLocal.set(dataSource);
    }

    public static void resetDataSource() {
        dataSourceThreadLocal.remove();
        notShareDataSourceThreadLocal.remove();
    }
}
