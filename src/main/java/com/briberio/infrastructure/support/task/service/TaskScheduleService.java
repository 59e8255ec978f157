/*
 * Contract for submitting a task to run after its own delay.
 */
package com.briberio.infrastructure.support.task.service;

import com.briberio.infrastructure.support.task.domain.Task;

public interface TaskScheduleService {
    void schedule(Task task);
}
