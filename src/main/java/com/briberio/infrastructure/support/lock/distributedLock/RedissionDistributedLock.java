package com.briberio.infrastructure.support.lock.distributedLock;

import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * Redisson implementation. lock() blocks the caller until the named lock is acquired; tryLock()
 * makes one attempt that does not wait.
 */
public class RedissionDistributedLock implements DistributedLock {

    @Override
    public void lock() {
        RedissonClient redisson = Redisson.create();
        RLock lock = redisson.getLock("aaa");
        lock.lock();

    }

    @Override
    public void tryLock() {
        RedissonClient redisson = Redisson.create();
        RLock lock = redisson.getLock("aaa");
        lock.tryLock();
    }
}
