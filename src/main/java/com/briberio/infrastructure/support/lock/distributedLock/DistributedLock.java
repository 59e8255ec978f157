/*
 * Contract for acquiring a distributed lock, either blocking or by a single attempt.
 */
package com.briberio.infrastructure.support.lock.distributedLock;

public interface DistributedLock {

    void lock();

    void tryLock();
}
