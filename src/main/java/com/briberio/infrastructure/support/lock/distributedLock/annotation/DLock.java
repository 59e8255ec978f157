/*
 * Runtime annotation for methods or types that names a lock and its kind, defaulting to a fair
 * lock; @Inherited makes a class-level use apply to subclasses.
 */
package com.briberio.infrastructure.support.lock.distributedLock.annotation;

import com.briberio.infrastructure.support.lock.distributedLock.value.LockType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface DLock {

    /**
     * 锁名称
     */
    String name();

    /**
     * 锁类型
     */
    LockType lockType() default LockType.FAIR_LOCK;

}
