package com.torvizo.wkhelper.util;

import android.os.AsyncTask;

import com.torvizo.wkhelper.api.ThreadPoolTaskExecutor;

/**
 * An AsyncTask whose background work runs on ThreadPoolTaskExecutor's pool rather than on
 * AsyncTask's own executors. Results still reach onPostExecute on the main thread.
 */
public abstract class PoolAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    @SafeVarargs
    public final void executeOnPool(P... params) {
        executeOnExecutor(ThreadPoolTaskExecutor.executor, params);
    }

    @SafeVarargs
    public final void runTask(P... params) {
        executeOnExecutor(ThreadPoolTaskExecutor.executor, params);
    }

    /** Runs a plain Runnable on the same pool. */
    public static void executeRunnable(Runnable runnable) {
        ThreadPoolTaskExecutor.executor.execute(runnable);
    }
}
