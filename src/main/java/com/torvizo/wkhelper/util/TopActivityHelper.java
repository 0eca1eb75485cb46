/*
 * Returns the package name of the top activity in the most recent running task, or "" when it
 * cannot be read.
 */
package com.torvizo.wkhelper.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public final class TopActivityHelper {

    private synchronized static ActivityManager getActivityManager(
            Context context) {
        return context != null ? (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE) : null;
    }

    public static synchronized String getTopPackageName(Context context) {
        ActivityManager activityManager = getActivityManager(context);
        try {
            // A null context gives a null manager. That case, an empty task list or any other
            // exception is caught and yields "".
            ComponentName componentName = activityManager.getRunningTasks(1)
                    .get(0).topActivity;
            if (componentName != null) {
                return componentName.getPackageName();
            }
        } catch (Exception ex) {
            // empty
        }
        return "";
    }
}
