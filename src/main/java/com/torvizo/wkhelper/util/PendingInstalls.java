/*
 * Holds pending install records and a task that reports a finished install and shows a toast
 * naming the installed item. OpenVideoTask reads the name ("n") and package ("p") from the
 * record's JSON and looks up the package's channel in ChannelStore's unknown cache. It then
 * reports through DeviceIdentity and shows the toast if its context is still alive.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.api.DeviceIdentity;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public final class PendingInstalls {
    /**
     * Not initialised here; callers must assign a map before use.
     */
    public static Map<String, InstallInfo> pendingMap;

    public static class InstallInfo {
        public String json;
        public String packageName;
        public String source;

        public InstallInfo(String json, String packageName, String source) {
            this.json = json;
            this.packageName = packageName;
            this.source = source;
        }
    }

    public static class OpenVideoTask implements Runnable {
        /**
         * A weak reference, so a queued task does not keep the context from being collected; no
         * toast is shown once it has been.
         */
        private WeakReference<Context> mContextRef;
        private InstallInfo info;

        public OpenVideoTask(Context context, InstallInfo info) {
            this.info = info;
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            if (this.info == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(this.info.json);
                String name = json.optString("n");
                String packageName = json.optString("p");
                if (DeviceIdentity.getInstance() != null) {
                    // Falls back to the global channel or "unknown" when the package has no cached
                    // entry.
                    String channel = ChannelStore
                            .getUnknownValue(packageName);
                    DeviceIdentity.getInstance().reportInstall(this.info.json,
                            this.info.packageName, "true",
                            this.info.source, channel);
                }
                if (this.mContextRef != null
                        && this.mContextRef.get() != null) {
                    RemoteService.showToast(mContextRef.get(), mContextRef.get()
                            .getString(R.string.install_end_open_video,
                                    name));
                    return;
                }
            } catch (Exception ex) {
                // do nothing
            }
            // Reached only after an exception or a lost context. The JSON is parsed again so the
            // toast still shows when the report step threw.
            if (this.mContextRef != null
                    && this.mContextRef.get() != null) {
                try {
                    String name = new JSONObject(info.json).optString("n");
                    RemoteService.showToast(mContextRef.get(), mContextRef.get()
                            .getString(R.string.install_end_open_video, name));
                } catch (Exception ex) {
                    // do nothing
                }
            }
            return;
        }
    }
}
