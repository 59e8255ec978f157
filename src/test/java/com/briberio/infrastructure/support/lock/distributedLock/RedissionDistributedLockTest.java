/*
 * Checks RedissionDistributedLock against a second Redisson client watching the same lock name.
 * lock must take the lock, and tryLock must return rather than block while the lock is held
 * elsewhere.
 */
package com.briberio.infrastructure.support.lock.distributedLock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

/**
 * Needs the Redis server on 127.0.0.1:6379 that .ci/run starts.
 */
public class RedissionDistributedLockTest {
    /**
     * A separate client holds locks under a different owner, so its own tryLock fails while the
     * class under test holds "aaa".
     */
    private final RedissonClient other = Redisson.create();
    private final RLock sameLock = other.getLock("aaa");

    @Before
    @After
    public void clearLockLeftByAnEarlierRun() {
        // forceUnlock releases the lock whatever its owner, so every test starts and ends with it
        // free.
        sameLock.forceUnlock();
    }

    @Test(timeout = 30000)
    public void lockTakesTheLockAndTryLockReturnsWhileItIsHeld() {
        assertFalse(sameLock.isLocked());
        new RedissionDistributedLock().lock();
        assertTrue(sameLock.isLocked());
        assertFalse(sameLock.tryLock());

        new RedissionDistributedLock().tryLock();
        assertTrue(sameLock.isLocked());
    }
}
