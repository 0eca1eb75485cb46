/*
 * Runs in the background to ask the update server whether a newer version exists and, if so, opens
 * UpdateActivity. A plain start reports a version change, then either records the first check time
 * for a new user or checks when 20 hours have passed, and always schedules a 30-minute poll
 * through checkRunnable. The force action shows a dialog built from JSON passed in the intent. The
 * execute action runs a manual check that skips the ignore and show-count limits and toasts when
 * nothing is found. Preferences hold the shared state: last check time, ignored version, and how
 * often the dialog was shown for one version.
 */
package com.torvizo.wkhelper.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvizo.http.HttpClient2;
import com.torvizo.http.Header;
import com.torvizo.http.HttpParams2;
import com.torvizo.http.JsonResponseHandler;
import com.torvizo.http.ResponseHandler;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.ServerUrls;
import com.torvizo.wkhelper.util.SystemUtils;
import com.torvizo.wkhelper.util.TopActivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {

    public static final String FORCE_UPDATE_ACTION = "com.torvizo.wkhelper.update.UpdateService.FORCE_UPDATE_ACTION";
    /** Extra holding the update info as a JSON object string. */
    public static final String FORCE_UPDATE_INFO_EXTRA = "force_update_info_extra";

    public static final String EXECUTE_CHECK_UPDATE_ACTION = "com.torvizo.wkhelper.update.UpdateService.EXECUTE_CHECK_UPDATE_ACTION";

    /**
     * Created on the service's thread, so the poll, the delayed dialog runnable and the scheduling
     * calls all run on that same thread.
     */
    Handler handler = new Handler();

    Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            // The poll wakes every 30 minutes, but a network request goes out only when the
            // 20-hour window has passed, and checkUpdate then takes over rescheduling.
            if (isCheckDue()) {
                checkUpdate(false);
            } else {
                handler.postDelayed(this, 1000 * 60 * 30); // every 30 minutes.
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns an empty string for a null context, which checkUpdate counts as a completed check.
     */
    public static String getUpdateUrl(Context context) {
        if (context == null)
            return "";
        String url = ServerUrls.getUploadApiUrl("API_SERVER_UPDATE");
        return StatManager.buildQueryString(context, url);
    }

    /**
     * Reads and clears the flag in one step, so the first call returns true, defaulting to true
     * when nothing is stored, and every later call returns false.
     */
    public static boolean isNewUser(Context c) {
        boolean b = (Boolean) PrefsUtils.getValue(c, "new_user", true);
        if (b) {
            PrefsUtils.putValue(c, "new_user", false);
        }
        return b;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Drops the pending poll and any delayed dialog runnable so none of them run after the
        // service is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        // A null intent or one without an action counts as a plain start and runs the periodic
        // path.
        if (intent == null || TextUtils.isEmpty(action)) {
            int prevVersion = PrefsUtils.getInt(this, "version");
            int currentVersion = SystemUtils.getPackageVersionCode(this, getPackageName());
            // The report is sent only when a nonzero previous version was stored, so a change from
            // one recorded version to another counts as an upgrade.
            if (prevVersion != currentVersion) {
                PrefsUtils.putValue(this, "version", currentVersion);
                // upgrade success report.
                if (prevVersion != 0) {
                    String url = "http://up.example/install/update/tvinstall?s=success";
                    url = StatManager.buildQueryString(this, url);
                    // The report is fire-and-forget, and its result is ignored either way.
                    HttpClient2.getInstance().get(url, (HttpParams2) null, new ResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {

                        }

                        @Override
                        public void onFailure(int statusCode, byte[] responseBody, Throwable error) {

                        }
                    });
                }

            }
            // A first start only records the time, so its first real check waits the full 20
            // hours.
            if (isNewUser(this)) {
                recordCheckTime();
            } else if (isCheckDue()) {
                checkUpdate(false);
            }
            scheduleCheck();
        } else {
            if (FORCE_UPDATE_ACTION.equals(action)) {
                String info = intent.getStringExtra(FORCE_UPDATE_INFO_EXTRA);
                if (!TextUtils.isEmpty(info)) {
                    try {
                        // Malformed JSON is logged and ignored, and no dialog is shown.
                        JSONObject object = new JSONObject(info);
                        UpdateInfo updateInfo = new UpdateInfo(object);
                        if (updateInfo.hasUpdate) {
                            showUpdateDialog(updateInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (EXECUTE_CHECK_UPDATE_ACTION.equals(action)) {
                checkUpdate(true);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Asks the server for update info. When the server has a higher version code than the
     * installed one, it waits 60 s, or 0 when this app's own screen is on top, then may show the
     * dialog. A manual check gets a toast whenever no dialog follows.
     */
    private void checkUpdate(final boolean manual) {
        String url = getUpdateUrl(this);
        // An empty URL still counts as a check and schedules the next poll, so the service doesn't
        // retry at once.
        if (TextUtils.isEmpty(url)) {
            recordCheckTime();
            scheduleCheck();
            return;
        }
        HttpClient2.getInstance().get(url, (HttpParams2) null, new JsonResponseHandler() {

            @Override
            public void onJsonObject(JSONObject response) {
                final UpdateInfo updateInfo = new UpdateInfo(response);
                if (updateInfo.hasUpdate) {
                    final int versionCode = SystemUtils.getPackageVersionCode(
                            UpdateService.this, getPackageName());
                    if (versionCode < updateInfo.versionCode) {
                        String topPkg = TopActivityHelper.getTopPackageName(UpdateService.this);
                        long delay = 60000;
                        if (!TextUtils.isEmpty(topPkg) && topPkg.equals(getPackageName())) {
                            delay = 0;
                        }
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        StatManager.getInstance().reportInstalledApps(UpdateService.this);
                                        return null;
                                    }
                                }.execute();
                                recordCheckTime();
                                int ignoredVersion = (Integer) PrefsUtils
                                        .getValue(UpdateService.this,
                                                "update_ignore_version", -1);
                                int showTimes = getShownDialogCount(updateInfo.versionCode);
                                // && binds tighter than ||, so this reads as manual OR (newer than
                                // ignored AND shown fewer than 3 times). For example, with ignored
                                // 40, server 41 and shown 2, the dialog opens, but with shown 3 it
                                // is skipped unless manual.
                                if (manual || updateInfo.versionCode > ignoredVersion && showTimes < 3) {

                                    showUpdateDialog(updateInfo);
                                    // increase show dialog count.
                                    int updateVersion = updateInfo.versionCode;
                                    int shown = getShownDialogCount(updateVersion);
                                    // Only one version's count is kept as version_count, so "41_2"
                                    // becomes "41_3", and a new version code starts again from 0.
                                    // The <= 3 bound lets manual checks push it to 4 at most.
                                    if (shown <= 3) {
                                        shown = shown + 1;
                                        PrefsUtils
                                                .putValue(UpdateService.this,
                                                        "show_update_dialog_count",
                                                        updateVersion + "_" + shown);
                                    }
                                }
                                // Scheduling again here is harmless because scheduleCheck removes
                                // any pending copy first.
                                scheduleCheck();
                            }
                        }, delay);
                    } else {
                        // The installed version is already at or above the server's, so no dialog
                        // is shown.
                        if (manual) {
                            Toast.makeText(UpdateService.this, getString(R.string.check_no_update),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (manual) {
                        Toast.makeText(UpdateService.this, getString(R.string.check_no_update),
                                Toast.LENGTH_SHORT).show();
                    }
                    scheduleCheck();
                }
            }

            @Override
            public void onJsonArray(JSONArray response) {
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
                // Only the toast is handled here; recording the time and rescheduling are done in
                // onFinish.
                if (manual) {
                    Toast.makeText(UpdateService.this, getString(R.string.check_no_update),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // Recording the time here means any finished request restarts the 20-hour window.
                recordCheckTime();
                scheduleCheck();
            }
        });
    }

    private void scheduleCheck() {
        // Removing before posting keeps exactly one poll pending however many paths call this.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, 1000 * 60 * 30);
    }

    private void recordCheckTime() {
        PrefsUtils.putValue(this, "last_request_check_update", System.currentTimeMillis());
    }

    private boolean isCheckDue() {
        long lastCheck = PrefsUtils.getLong(this, "last_request_check_update");
        // 20 hours is 72,000,000 ms, which fits in int, so the check is due only once that long
        // has passed since the stored time.
        return System.currentTimeMillis() > lastCheck + 1000 * 60 * 60 * 20;
    }

    private void showUpdateDialog(UpdateInfo info) {
        StatManager.getInstance().reportTvUpdate(this, "tv_show_update_activity");
        Intent intent = new Intent(this, UpdateActivity.class);
        // The new-task flag is required to start an activity from a service context.
        // UpdateActivity reads the info back from "update_msg".
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("update_msg", info);
        startActivity(intent);
    }

    /**
     * Parses the "version_count" preference and returns the count only when the version matches.
     * For example, "41_2" gives 2 for target 41, while any other version, an empty value or a
     * malformed value gives 0.
     */
    private int getShownDialogCount(int targetAPKVersion) {
        String showHistory = (String) PrefsUtils.getValue(this,
                "show_update_dialog_count", "");
        if (!TextUtils.isEmpty(showHistory)) {
            String[] values = showHistory.split("_");
            if (values.length == 2) {
                try {
                    int shownVersion = Integer.valueOf(values[0]);
                    if (shownVersion == targetAPKVersion)
                        return Integer.valueOf(values[1]);
                } catch (Exception e) {
                    // malformed history counts as never shown
                }
            }
        }
        return 0;
    }
}
