/*
 * Kinds of lock that a DLock annotation can request.
 */
package com.briberio.infrastructure.support.lock.distributedLock.value;

public enum LockType {
    /**
     * 公平锁
     */
    FAIR_LOCK,
    /**
     * 联锁
     */
    MULTI_LOCK,
    /**
     * 读锁
     */
    READ_LOCK,
    /**
     * 读写锁
     */
    READ_WRITER_LOCK,
    /**
     * 倒数门闩
     */
    COUNT_DOWN_LATCH,
}
