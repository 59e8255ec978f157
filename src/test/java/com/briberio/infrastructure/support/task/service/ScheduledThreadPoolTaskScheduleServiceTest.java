/*
 * Checks that the service runs a scheduled AbstractTask once, after the delay and unit the task
 * reports. It also checks that an exception thrown by execute does not escape the task's run, and
 * that destroy stops the pool before a waiting task runs.
 */
package com.briberio.infrastructure.support.task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briberio.infrastructure.support.task.domain.AbstractTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ScheduledThreadPoolTaskScheduleServiceTest {

    private static class CountingTask extends AbstractTask {
        private final long delay;
        private final AtomicInteger runs = new AtomicInteger();
        private volatile long ranAt;

        CountingTask(long delay) {
            this.delay = delay;
        }

        public String getName() {
            return "counting";
        }

        public long getdelay() {
            return delay;
        }

        public TimeUnit getTimeUnit() {
            return TimeUnit.MILLISECONDS;
        }

        public void execute() throws Exception {
            ranAt = System.currentTimeMillis();
            runs.incrementAndGet();
            // The exception must not leave run, or the direct task.run() call in the first test
            // would fail.
            throw new Exception("logged and swallowed");
        }
    }

    /**
     * A single-thread pool, new for each test instance.
     */
    private final ScheduledThreadPoolTaskScheduleService service = new ScheduledThreadPoolTaskScheduleService(1);

    @Test
    public void taskRunsOnceAfterItsDelayAndItsExceptionIsSwallowed() throws Exception {
        CountingTask task = new CountingTask(300);
        long scheduledAt = System.currentTimeMillis();
        service.schedule(task);

        // 1000 ms is well past the 300 ms delay, and the count of 1 shows the task is not
        // repeated.
        Thread.sleep(1000);
        assertEquals(1, task.runs.get());
        // The run began no earlier than the 300 ms delay after scheduling.
        assertTrue(task.ranAt - scheduledAt >= 300);
        // Calling run directly executes again and swallows the exception, taking the count to 2.
        task.run();
        assertEquals(2, task.runs.get());
        service.destroy();
    }

    @Test
    public void destroyStopsThePoolBeforeAWaitingTaskRuns() throws Exception {
        CountingTask task = new CountingTask(200);
        service.schedule(task);
        service.destroy();

        // 400 ms passes the 200 ms delay, so a run would already have happened had destroy not
        // stopped the pool.
        Thread.sleep(400);
        assertEquals(0, task.runs.get());
        assertTrue(service.scheduleExecutor.isShutdown());
    }
}
