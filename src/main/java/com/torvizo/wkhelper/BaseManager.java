package com.torvizo.wkhelper;

import android.content.Context;

import com.torvizo.wkhelper.util.SystemUtils;

/**
 * A manager of data fetched from a server now and then: init() reads what is kept, update() fetches
 * anew, and refresh() runs update() only when the interval kept under a preference key is over.
 */
public abstract class BaseManager {

    public Context context;

    public abstract void init();

    public abstract void update();

    /**
     * The first call keeps the context and runs init(); every call runs update() when
     * SystemUtils.isIntervalExpired says the key's interval is over.
     */
    public void refresh(Context context, String prefKey) {
        if (this.context == null) {
            this.context = context;
            init();
        }
        if (SystemUtils.isIntervalExpired(this.context, prefKey)) {
            update();
        }
    }
}
