/*
 * Runs TaskScheduler.Runner tasks on one static thread pool that every instance shares. The pool
 * keeps three core threads, can grow to five, and names its threads "AsyncTask #1", "AsyncTask #2"
 * and so on.
 */
package com.torvizo.wkhelper.api;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolTaskExecutor implements TaskScheduler.Runner {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + this.counter.getAndIncrement());
        }
    };
    /**
     * Holds at most 20 waiting tasks. Threads beyond the three core ones start only when this
     * queue is full. With 5 threads busy and 20 queued, DiscardPolicy silently drops the next
     * task, so the caller is never told it did not run.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(20);
    /**
     * Threads above the core count exit after 1 second idle.
     */
    public static final Executor executor = new
            ThreadPoolExecutor(3, 5, 1L, TimeUnit.SECONDS,
            workQueue,
            threadFactory,
            new ThreadPoolExecutor.DiscardPolicy());

    @Override
    public final void execute(Runnable command) {
        executor.execute(command);
    }

}
