/*
 * Base task that records its creation time and uses it as its id. It wraps execute() with debug
 * timing logs and error logging.
 */
package com.briberio.infrastructure.support.task.domain;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTask  implements Task {
    protected Logger logger;
    private Date ctime;

    public AbstractTask() {
        this.logger = LoggerFactory.getLogger(AbstractTask.class);
        this.ctime = new Date();
    }

    /**
     * The id is the creation time in milliseconds, so two tasks built in the same millisecond
     * share an id.
     */
    public long getId() {
        return this.ctime.getTime();
    }

    public void run() {
        String threadName = Thread.currentThread().getName();
        long taskStartTime = System.currentTimeMillis();
        this.logger.debug(threadName + ": " + this.getName() + " starting....");

        try {
            // Exceptions are logged, not rethrown, so the finish log still runs.
            this.execute();
        } catch (Exception e) {
            this.logger.error(e.getMessage(), e);
        }

        long taskEndTime = System.currentTimeMillis();
        if (this.logger.isDebugEnabled()) {
            this.logger.debug(threadName + ": " + this.getName() + " finish,cost time:" + (taskEndTime - taskStartTime));
        }

    }
}
