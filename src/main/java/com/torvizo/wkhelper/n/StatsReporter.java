package com.torvizo.wkhelper.n;

import android.content.Context;
import android.os.Handler;

import com.torvizo.wkhelper.common.VersionInfo;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.util.PoolAsyncTask;
import com.torvizo.wkhelper.util.SystemUtils;

import java.util.concurrent.RejectedExecutionException;

public final class StatsReporter implements HandlerTimer.Callback {

    public HandlerTimer timer;
    int totalMemory;

    Context context;

    public StatsReporter(Context c, Handler h) {
        timer = new HandlerTimer(h);
        timer.intervalMs = 8000;
        timer.callback = this;

        context = c;
    }

    @Override
    public final void onTick() {
        if (totalMemory == 0) {
            try {
                new ReportTask().runTask();
            } catch (RejectedExecutionException ignored) {
            }
            return;
        }

        int versionCode = SystemUtils.getPackageVersionCode(context, context.getPackageName());
        int available = (int) SystemUtils.getAvailableMemory(context);
        VersionInfo info = new VersionInfo(versionCode, available, totalMemory);
        AppContext.getInstance().sendInfo(info);
    }

    final class ReportTask extends PoolAsyncTask<Void, Void, Integer[]> {
        @Override
        protected final void onPostExecute(Integer[] result) {
            int versionCode = SystemUtils.getPackageVersionCode(context, context.getPackageName());
            VersionInfo info = new VersionInfo(versionCode, result[0], result[1]);
            totalMemory = result[1];
            AppContext.getInstance().sendInfo(info);
        }

        @Override
        protected final Integer[] doInBackground(Void... voids) {
            int available = (int) SystemUtils.getAvailableMemory(context);
            int total = (int) SystemUtils.getTotalMemory(context);
            return new Integer[]{available, total};
        }
    }
}
