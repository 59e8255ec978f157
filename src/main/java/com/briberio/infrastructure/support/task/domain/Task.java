/*
 * Runnable unit of scheduled work that carries its id, its name, and a single delay with its time
 * unit.
 */
package com.briberio.infrastructure.support.task.domain;

import java.util.concurrent.TimeUnit;

public interface Task extends Runnable {
    long getId();

    String getName();

    long getdelay();

    TimeUnit getTimeUnit();

    void execute() throws Exception;

    void run();
}
