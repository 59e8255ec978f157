/*
 * Runs each task once on a fixed-size scheduled pool, after the delay and unit the task reports.
 * The pool is shut down when Spring destroys the bean. Tasks still waiting at shutdown are not run
 * and are only logged at debug level.
 */
package com.briberio.infrastructure.support.task.service;

import com.briberio.infrastructure.support.task.domain.Task;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class ScheduledThreadPoolTaskScheduleService implements TaskScheduleService, DisposableBean {
    protected Logger logger = LoggerFactory.getLogger(ScheduledThreadPoolTaskScheduleService.class);
    protected ScheduledThreadPoolExecutor scheduleExecutor;

    public ScheduledThreadPoolTaskScheduleService(int poolSize) {
        this.scheduleExecutor = new ScheduledThreadPoolExecutor(poolSize);
    }

    public void schedule(Task task) {
        Assert.notNull(task, "task is null!");
        // One-shot scheduling: the task runs once after its delay, and a task that should repeat
        // must be submitted again.
        this.scheduleExecutor.schedule(task, task.getdelay(), task.getTimeUnit());
    }

    public void destroy() throws Exception {
        // Skips shutdown when the pool is already terminating or terminated, so a repeated destroy
        // call does nothing.
        if (this.scheduleExecutor != null && !this.scheduleExecutor.isTerminated() && !this.scheduleExecutor.isTerminating()) {
            // shutdownNow interrupts running tasks and returns the queued ones that never started,
            // and those are not run.
            List<Runnable> waitingTasks = this.scheduleExecutor.shutdownNow();
            if (this.logger.isDebugEnabled()) {
                this.logger.debug("系统正在关闭.....");
            }

            if (!CollectionUtils.isEmpty(waitingTasks)) {
                for (Runnable task : waitingTasks) {
                    if (task instanceof Task) {
                        Task currentTask = (Task)task;
                        if (this.logger.isDebugEnabled()) {
                            this.logger.debug("正在停止等待执行的任务,name:" + currentTask.getName() + ",id:" + currentTask.getId());
                        }
                    }
                }
            }

        }
    }
}
