/*
 * Turns a JSON request into a download of one file into private storage, followed by opening that
 * file in a named app. The file name comes from the request, or from a HEAD request's headers, or
 * from the URL. A floating toast shows progress while the file is fetched, and on success the file
 * is passed to the target package through an intent. The singleton shares one toast, one progress
 * bar, one view holder and one handler across downloads. openFile must store the handler before
 * startDownload posts through it. When free storage is smaller than the expected size, a low-space
 * toast linking to cache cleaning is shown and no download starts.
 */
package com.torvizo.wkhelper.pushscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.overlay.toast.widget.FloatingToast;
import com.torvizo.http.Header;
import com.torvizo.http.HttpClient2;
import com.torvizo.http.Logger;
import com.torvizo.http.FileResponseHandler;
import com.torvizo.http.ResponseHandler;
import com.torvizo.wkhelper.CleanCache.CleanCacheActivity;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.SystemUtils;
import com.torvizo.wkhelper.util.WkFileProvider;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PushScreenDownloader {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PushScreenDownloader instance = null;
    /**
     * Comes from the first getInstance call; every later caller shares it for inflation,
     * resources, toasts and file paths.
     */
    Context context;
    /**
     * Created once in ShowToastRunnable and reused for every later download; the shown code only
     * dismisses it and never resets it to null.
     */
    private FloatingToast toast;
    /**
     * Assigned in ShowToastRunnable and advanced by ToastDownloadCallback.onProgress for whichever
     * task is current.
     */
    private ProgressBar progressBar = null;
    /**
     * Taken from the most recent openFile call; toast work, hiding and the file-open step are all
     * posted through it.
     */
    private Handler handler = null;
    /**
     * Replaced with a new holder for each task, although it points at the views of the same reused
     * toast.
     */
    private ToastViewHolder viewHolder = null;

    /**
     * Creates the instance under the class lock only on the first call, so any context passed in
     * later calls is ignored.
     */
    public static PushScreenDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (PushScreenDownloader.class) {
                if (instance == null) {
                    instance = new PushScreenDownloader(context);
                }
            }
        }
        return instance;
    }

    private PushScreenDownloader(Context context) {
        this.context = context;
    }

    /**
     * Required keys are d (URL), p (package), m (request code) and i (intent URI); if one is
     * missing, the JSONException returns "error". If fn is present, openFile runs directly.
     * Otherwise a HEAD request supplies the name and size. "opening" is returned once work starts,
     * before the outcome is known.
     */
    public String openUrl(String urlJson, final Handler h) {
        try {
            JSONObject params = new JSONObject(urlJson);
            final String url = params.getString("d");
            final String pkg = params.getString("p");
            final int requestCode = params.getInt("m");
            final String intentUri = params.getString("i");
            // optLong gives 0 when "fs" is absent or not numeric, and 0 stands for an unknown
            // size.
            long fileSize = 0;
            try {
                fileSize = params.optLong("fs");
            } catch (Exception ex) {
            }
            String fileName = params.optString("fn");
            if (TextUtils.isEmpty(fileName)) {
                // Fills size and name from the HEAD headers; if no name is found, it falls back to
                // the URL.
                ResponseHandler responseHandler = new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        long fs = 0;
                        String fn = "";
                        // Null entries are skipped, and a later header with the same name
                        // overwrites the value taken from an earlier one.
                        for (int i = 0; i < headers.length; i++) {
                            if (null == headers[i]) continue;
                            if ("Content-Length".equals(headers[i].getName())) {
                                try {
                                    fs = Long.parseLong(headers[i].getValue());
                                } catch (Exception ignored) {
                                }
                            } else if ("Content-Disposition".equals(headers[i].getName())) {
                                try {
                                    // its filename parameter: attachment; filename="a.txt"
                                    Matcher m = Pattern.compile("(?i)filename\\s*=\\s*\"?([^\";]+)").matcher(headers[i].getValue());
                                    // Group 1 stops at the first quote or semicolon, so
                                    // filename=x.pdf; size=3 yields x.pdf; with no match the name
                                    // stays empty and the URL fallback is used.
                                    fn = m.find() ? m.group(1).trim() : "";
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        if (TextUtils.isEmpty(fn)) {
                            fn = new File(url).getName();
                            fn = fn.replace("%2F", "%2f");
                            String[] fns = fn.split("%2f");
                            if (fns.length > 1) {
                                fn = fns[fns.length - 1];
                            } else {
                                // With no encoded slash, the whole last segment is the name.
                                fn = fns[0];
                            }
                        }
                        // Hands the header-derived name and size to the same path the direct
                        // branch uses.
                        openFile(url, h, pkg, requestCode, intentUri, fn, fs);
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
                        // Every HEAD failure, including the 404 built below, only shows a short
                        // toast, and no download follows.
                        if (context != null) {
                            Toast.makeText(context, R.string.push_screen_error, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                };
                final HttpClient2 client = HttpClient2.getInstance();
                client.init();
                try {
                    // If building the URL or starting the HEAD throws, the error is routed into
                    // the same failure callback with status 404.
                    String path = HttpClient2.buildUrl(url, null);
                    Logger.debug("use head, %s", path);
                    client.head(path, responseHandler);
                } catch (Exception e) {
                    responseHandler.notifyFailure(
                            404,
                            null,
                            new RuntimeException(e.getMessage())
                    );
                }
            } else {
                openFile(url, h, pkg, requestCode, intentUri, fileName, fileSize);
            }
            // Returned even though the HEAD request may still fail later.
            return "opening";
        } catch (JSONException e) {
        }
        return "error";
    }

    /**
     * Returns "error" when pkg is empty or not installed; otherwise it prepares the target file
     * under "wkfile", stores the handler and starts the download.
     */
    public String openFile(String url, final Handler h, String pkg, int requestCode, String intentUri, String fileName, long fileSize) {
        if (!TextUtils.isEmpty(pkg) && SystemUtils.isPackageAbsent(context, pkg)) {
            return "error";
        }
        if (TextUtils.isEmpty(pkg)) {
            return "error";
        }
        // getName keeps only the last path segment, so "../../x.apk" becomes "x.apk"; the bare "."
        // and ".." cases are refused.
        if (fileName != null) {
            fileName = new File(fileName).getName();
            if (".".equals(fileName) || "..".equals(fileName)) {
                return "error";
            }
        }
        File file = FileUtils.getPrivateFile("wkfile", fileName, context);
        // Must be set before startDownload, which posts through it; a later call replaces it for
        // callbacks that are still running.
        this.handler = h;
        startDownload(new DownloadTask(file, url, pkg, requestCode, intentUri, fileName, fileSize));
        return "opening";
    }

    /**
     * If the handler is null, nothing is posted, so neither the warning nor the download happens.
     */
    private void startDownload(DownloadTask task) {
        ShowToastRunnable showToast = new ShowToastRunnable(task);
        long availableMb = SystemUtils.getAvailableStorageMb(task.file.getPath());
        // The shift converts megabytes to bytes: 50 MB becomes 52,428,800, so a 60,000,000-byte
        // file takes the warning branch. A non-positive free-space figure skips the check and
        // downloads.
        if ((availableMb << 20) < task.fileSize && availableMb > 0) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes any progress toast so the warning is not shown on top of it.
                        if (toast != null && toast.isShowing()) {
                            toast.dismiss();
                        }
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.install_toast, null, false);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        TextView message = (TextView) view.findViewById(R.id.message);
                        message.setVisibility(View.VISIBLE);
                        title.setText(context.getResources().getString(R.string.surplus_memory_lack));
                        message.setText(context.getResources().getString(R.string.clearing_memory));
                        FloatingToast lackToast = FloatingToast.make(context, view, 4500, "super_toast_kong_jian_bu_zu_ti_xing");
                        lackToast.show();
                        // NEW_TASK is required because startActivity is called on a plain Context
                        // rather than an Activity.
                        lackToast.onClickListener = new FloatingToast.OnToastClickListener() {
                            @Override
                            public void onClick() {
                                context.startActivity(new Intent(context, CleanCacheActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        };
                    }
                });
            }
        } else {
            if (handler != null) {
                handler.post(showToast);
            }
        }
    }

    /**
     * Dismisses the shared toast 3 seconds later through the handler; does nothing when no toast
     * has been created yet.
     */
    private void scheduleHide() {
        if (toast == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.dismiss();
            }
        }, 3000);
    }

    /**
     * Bundles one download's target file, source URL and launch details; a null or empty name
     * becomes "".
     */
    final class DownloadTask {
        File file;
        String url;
        String packageName;
        String fileName = "";
        String intentUri;
        int requestCode;
        /**
         * Expected byte count taken from the request or from Content-Length; 0 when unknown.
         */
        private long fileSize;

        public DownloadTask(File file, String url, String packageName, int requestCode, String intentUri, String fileName, long fileSize) {
            this.file = file;
            this.url = url;
            this.packageName = packageName;
            this.requestCode = requestCode;
            this.intentUri = intentUri;
            this.fileName = TextUtils.isEmpty(fileName) ? "" : fileName;
            this.fileSize = fileSize;
        }
    }

    /**
     * Holds the current toast's views so the callbacks can update text without looking them up
     * again.
     */
    final class ToastViewHolder {
        TextView messageView;
        TextView titleView;
        ProgressBar progressView;

    }

    /**
     * Writes the response body into task.file, shows progress and the result in the shared toast,
     * and on success posts FileOpenRunnable.
     */
    final class ToastDownloadCallback extends FileResponseHandler {
        DownloadTask task;

        public ToastDownloadCallback(DownloadTask task) {
            super(task.file);
            this.task = task;
        }

        /**
         * Hides the progress bar, shows the success text, hides the toast after 3 s, and posts the
         * file-open step whether or not a toast exists.
         */
        @Override
        public void onSuccess(final File file) {
            if (toast != null && viewHolder != null) {
                viewHolder.titleView.setText(R.string.app_name);
                TextView message = viewHolder.messageView;
                String messageStr = context.getString(R.string.toast_opening_success, task.fileName);
                progressBar.setVisibility(View.INVISIBLE);
                scheduleHide();
                message.setTextColor(context.getResources().getColor(R.color.download_success));
                message.setText(messageStr);
            }
            handler.post(new FileOpenRunnable(context, task.packageName, task.requestCode, task.intentUri, task.file.getAbsolutePath()));
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
            if (toast != null && viewHolder != null) {
                viewHolder.titleView.setText(R.string.app_name);
                TextView message = viewHolder.messageView;
                String messageStr = context.getString(R.string.toast_open_faild, task.fileName);
                scheduleHide();
                message.setTextColor(context.getResources().getColor(R.color.download_faild));
                message.setText(messageStr);
            }
            AppContext.getInstance().notifyStatus(0, task.url);
        }

        @Override
        public void onProgress(long current, long total) {
            // Multiplying before dividing keeps integer precision: 3,000,000 of 12,000,000 bytes
            // gives 25.
            int progress = (int) (current * 100 / total);
            progressBar.setProgress(progress);
            if (toast != null && viewHolder != null) {
                viewHolder.titleView.setText(R.string.app_name);
                TextView message = viewHolder.messageView;
                String messageStr = context.getString(R.string.toast_open_file);
                message.setTextColor(context.getResources().getColor(R.color.download_normal));
                message.setText(messageStr);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppContext.getInstance().notifyStatus(0, task.url);
        }
    }

    /**
     * Runs through the handler. It starts the GET, then creates the toast or reuses it, resetting
     * the title, message and progress for this task. An empty URL does nothing.
     */
    final class ShowToastRunnable implements Runnable {
        DownloadTask task;

        public ShowToastRunnable(DownloadTask task) {
            this.task = task;
        }

        @SuppressLint("InflateParams")
        @Override
        public void run() {
            if (TextUtils.isEmpty(task.url)) return;
            ToastDownloadCallback callback = new ToastDownloadCallback(task);
            // The GET is issued first, and the views below are then assigned for the callback to
            // update.
            HttpClient2.getInstance().get(task.url, callback);
            if (toast == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.install_toast, null, false);
                // Built only once; every later task reuses this toast and its views.
                toast = FloatingToast.make(context, view, 0, "super_toast_tou_ping");
            }
            viewHolder = new ToastViewHolder();
            TextView title = (TextView) toast.contentView.findViewById(R.id.title);
            title.setText(task.fileName);
            viewHolder.titleView = title;
            TextView message = (TextView) toast.contentView.findViewById(R.id.message);
            message.setTextColor(context.getResources().getColor(R.color.download_normal));
            message.setText(R.string.toast_open_file);
            message.setVisibility(View.VISIBLE);
            viewHolder.messageView = message;
            progressBar = (ProgressBar) toast.contentView.findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            viewHolder.progressView = progressBar;
            // Shows the toast only if it is not already visible, as happens when a second download
            // follows the first.
            if (!toast.isShowing()) {
                toast.show();
            }
        }
    }

    /**
     * Static, so it holds no reference to the downloader. If the package is installed and the
     * intent passes isExported, it starts the intent with the downloaded file as its data. A
     * missing package or any exception means nothing is opened.
     */
    static final class FileOpenRunnable implements Runnable {
        private String packageName;
        private int requestCode;
        private String intentUri;
        private String filePath;
        private Context context;

        public FileOpenRunnable(Context context, String packageName, int requestCode, String intentUri, String filePath) {
            // Keeps the application context so the runnable does not hold on to an Activity.
            this.context = context.getApplicationContext();
            this.packageName = packageName;
            this.requestCode = requestCode;
            this.intentUri = intentUri;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            if (SystemUtils.isPackageAbsent(context, packageName)) {
            } else {
                try {
                    // The request's intent URI supplies the target, and its data is then replaced
                    // by a content URI for the downloaded file.
                    Intent intent = Intent.parseUri(intentUri, 0);
                    intent.setData(WkFileProvider.getUriForFile(context, new File(filePath)));
                    // The read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (PushScreenDispatcher.isExported(context, requestCode, intent)) {
                        PushScreenDispatcher.startByType(context, requestCode, intent);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
