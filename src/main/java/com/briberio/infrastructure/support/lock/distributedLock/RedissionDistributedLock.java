package com.briberio.infrastructure.support.lock.distributedLock;

import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * Redisson implementation. lock() blocks the caller until the named lock is acquired; tryLock()
 * makes one attempt that does not wait. Both go through one client, made with the object.
 */
public class RedissionDistributedLock implements DistributedLock {
    private final RedissonClient redisson = Redisson.create();

    @Override
    public void lock() {
        RLock lock = redisson.getLock("aaa");
        lock.lock();

    }

    @Override
    public void tryLock() {
        RLock lock = redisson.getLock("aaa");
        lock.tryLock();
    }
}
