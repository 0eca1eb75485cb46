package com.torvizo.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's HTTP library: the callback of one request, given the status, headers and
 * body. HttpClient2 runs the request on a worker thread and calls these methods on the main thread:
 * onSuccess for a 2xx status, onFailure for any other status or an I/O error (status 0), then onFinish
 * in either case. onProgress is called while a file downloads.
 */
public abstract class ResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, byte[] responseBody, Throwable error);

    public void onProgress(long bytesWritten, long totalSize) {
    }

    public void onFinish() {
    }

    /** Reports a failure that happened before the request went out. */
    public final void notifyFailure(int statusCode, Header[] headers, Throwable error) {
        sendFailure(statusCode, null, error);
    }

    final void sendSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, headers, responseBody);
                onFinish();
            }
        });
    }

    final void sendFailure(final int statusCode, final byte[] responseBody, final Throwable error) {
        post(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, responseBody, error);
                onFinish();
            }
        });
    }

    final void sendProgress(final long bytesWritten, final long totalSize) {
        post(new Runnable() {
            @Override
            public void run() {
                onProgress(bytesWritten, totalSize);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
