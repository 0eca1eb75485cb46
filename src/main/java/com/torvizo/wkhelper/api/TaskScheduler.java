package com.torvizo.wkhelper.api;

/**
 * Holds the Runner form that ThreadPoolTaskExecutor implements: something that runs a Runnable.
 */
public final class TaskScheduler {

    public interface Runner {
        void execute(Runnable command);
    }
}
