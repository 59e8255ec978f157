package com.briberio.infrastructure.support.datasource.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the data source that TargetDataSourceAspect binds for calls on the annotated type or
 * method. An empty name binds none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface TargetDataSource {

    /**
     * 数据源名称
     */
    String value() default "";
}
