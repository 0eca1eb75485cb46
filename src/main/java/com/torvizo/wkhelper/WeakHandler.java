package com.torvizo.wkhelper;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds its owner weakly, so a queued message does not keep
 * the owner alive. Subclasses read the owner through reference.get() in handleMessage.
 */
public class WeakHandler<T> extends Handler {

    protected final WeakReference<T> reference;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        reference = new WeakReference<T>(owner);
    }
}
