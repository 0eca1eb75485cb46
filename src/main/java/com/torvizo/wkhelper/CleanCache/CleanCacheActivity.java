/*
 * Clears app caches and deletes junk files, then shows how much was freed and closes itself.
 * onCreate clears package caches and measures the gain in free storage, then runs ScanTask, which
 * drives CacheScanner in the background. The scanner's callbacks only add to totalSize and files
 * and post messages; CleanHandler does all the view work when a message arrives. Stage 2 (scan
 * done) leads to MSG_CLEAN, which starts cleaning without a click, and stage 3 (clean done) shows
 * the summary and schedules finish.
 */
package com.torvizo.wkhelper.CleanCache;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.WeakHandler;
import com.torvizo.wkhelper.common.ProtocolPacket;
import com.torvizo.wkhelper.common.StorageUtils;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.PackageUtils;
import com.torvizo.wkhelper.util.PoolAsyncTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class CleanCacheActivity extends Activity implements View.OnClickListener {

    private RelativeLayout scanLayout;
    private ImageView scanWaitView, scanCompleteView, cleanWaitView;
    private Animation rotateAnim;
    private TextView percentView, fileCountView, cleanedView;
    private Button actionButton;
    /**
     * Every file or directory the scan reported. Its size is the count shown on screen, and
     * together with totalSize it decides whether anything is left to clean.
     */
    private List<File> files = new LinkedList<File>();
    /**
     * Bytes found so far: cacheSize from onCreate plus each size the scanner reports.
     */
    private long totalSize;
    /**
     * Free space gained by clearing package caches; never negative.
     */
    private long cacheSize;
    private CleanHandler handler;
    private CacheScanner scanner;
    private RelativeLayout cacheCountLayout, cleanLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanner = new CacheScanner();
        // Must be set before the scan starts; otherwise the callbacks are skipped and the handler
        // never hears of stages 2 and 3.
        scanner.listener = listener;
        handler = new CleanHandler(this);
        setContentView(R.layout.activity_clean_cache);
        scanLayout = (RelativeLayout) findViewById(R.id.scan_cache_layout);
        cacheCountLayout = (RelativeLayout) findViewById(R.id.cachefile_count_layout);
        scanCompleteView = (ImageView) findViewById(R.id.scan_complete);
        scanWaitView = (ImageView) findViewById(R.id.scan_wait);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.cache_rotate_anim);
        percentView = (TextView) findViewById(R.id.percent);
        fileCountView = (TextView) findViewById(R.id.file_count);
        actionButton = (Button) findViewById(R.id.message_bt);
        actionButton.setOnClickListener(this);
        actionButton.setTag(STATE_IDLE);
        cleanedView = (TextView) findViewById(R.id.cleaned);
        cleanedView.setVisibility(View.GONE);
        cleanLayout = (RelativeLayout) findViewById(R.id.clean_cache_layout);
        cleanWaitView = (ImageView) findViewById(R.id.clean_wait);
        // the difference before and after clearing the caches counts as the cleared cache size
        long before = StorageUtils.getDataAvailableSize();
        PackageUtils.clearCache(this);
        long after = StorageUtils.getDataAvailableSize();
        // A drop in free space during the call is stored as 0. For example, 5,000,000 bytes before
        // and 4,900,000 after gives -100,000, which becomes 0.
        cacheSize = (after - before) > 0 ? (after - before) : 0;
        AppContext session = AppContext.getInstance();
        if (session.connected) {
            ProtocolPacket packet = ProtocolPacket.obtain();
            packet.operation = 2134;
            packet.param1 = (int) cacheSize;
            session.sendPacket(packet);
        }
        // totalSize starts at 0, so after this line it equals cacheSize until scan results arrive.
        totalSize += cacheSize;
        percentView.setText(CacheScanner.formatSize(totalSize));
        files.clear();
        scanTask = new ScanTask();
        scanTask.executeOnPool();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a task that is pending or running is cancelled; a finished task is left alone.
        if ((scanTask != null) && (scanTask.getStatus() != AsyncTask.Status.FINISHED)) {
            scanTask.cancel(true);
        }
    }

    private final class ScanTask extends PoolAsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ((rotateAnim != null) && (scanWaitView != null)) {
                scanWaitView.startAnimation(rotateAnim);
            }
            if (scanLayout != null) {
                scanLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(Void ... params) {
            scanner.clearLists();
            // This private directory is the root of the whole scan.
            File mInternalCacheFile = FileUtils.getPrivateFile("", "", CleanCacheActivity.this);
            if (scanner.listener != null) {
                scanner.listener.onStage(1);
            }
            scanner.scanDirectory(mInternalCacheFile, 0);
            if (scanner.listener != null) {
                scanner.listener.onStage(2);
            }
            return 0;
        }
    }

    private ScanTask scanTask = null;
    
    /**
     * Values stored as view tags to track the screen state; onClick acts only on STATE_SCANNED.
     */
    public final int STATE_IDLE = 0;
    public final int STATE_SCANNED = 1;
    public final int STATE_CLEANING = 2;
    
    @Override
    public void onClick(View v) {
        // The tag is parsed from its string form, and clicks in any other state do nothing. On
        // STATE_SCANNED the same cleaning layout as in MSG_CLEAN is shown and the button is
        // disabled before the clean thread starts.
        if (STATE_SCANNED == Integer.valueOf(v.getTag().toString())) {
            if (scanner != null) {
                if ((cleanLayout != null) && (cleanWaitView != null) && (rotateAnim != null)) {
                    cacheCountLayout.setVisibility(View.GONE);
                    cleanLayout.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.cache_clean_process);
                    cleanLayout.setTag(STATE_CLEANING);
                    actionButton.setClickable(false);
                    cleanWaitView.startAnimation(rotateAnim);
                }
                scanner.startClean();
            }
        }
    }

    /**
     * Called on the scan and clean threads, so it only updates counters and posts messages; the
     * views change in CleanHandler.
     */
    public ScanListener listener = new ScanListener() {

        @Override
        public final void onStage(int code) {
            Message msg = Message.obtain();
            msg.what = CleanHandler.MSG_STAGE;
            msg.arg1 = code;
            // Stage messages are delayed 2000 ms, so the screen moves on two seconds after the
            // scan or the clean ends.
            handler.sendMessageDelayed(msg, 2000L);
        }

        @Override
        public final void onFileFound(File file, long size) {
            totalSize += size;
            if (files != null) {
                files.add(file);
            }
            Message msg = Message.obtain();
            msg.what = CleanHandler.MSG_UPDATE_PERCENT;
            // Only asks for a redraw. The handler reads totalSize when it runs, so several queued
            // updates all show the latest value.
            handler.sendMessage(msg);
            AppContext.getInstance().reportFile(size, file.getAbsolutePath());
        }

        @Override
        public final void onCacheFileFound(File file, long size) {
            totalSize += size;
            if (files != null) {
                files.add(file);
            }
            Message msg = Message.obtain();
            msg.what = CleanHandler.MSG_UPDATE_PERCENT;
            handler.sendMessage(msg);
            AppContext.getInstance().reportFile(size, file.getAbsolutePath());
        }
    };

    /**
     * Callbacks the scanner uses. onStage gets 1 before the scan, 2 after it and 3 after cleaning.
     * Each found method is called once per hit, with its size in bytes.
     */
    public interface ScanListener {

        void onStage(int code);

        void onFileFound(File file, long size);

        void onCacheFileFound(File file, long size);
    }

    /**
     * Holds the activity weakly; once the activity has been collected, handleMessage drops every
     * message.
     */
    private static final class CleanHandler extends WeakHandler<CleanCacheActivity> {

        public static final int MSG_STAGE = 0;
        public static final int MSG_RECOVER = 5;
        public static final int MSG_CLEAN = 6;
        public static final int MSG_EXIT = 7;
        public static final int MSG_UPDATE_PERCENT = 8;
        public static final int MSG_ACTIVE = 9;

        public CleanHandler(CleanCacheActivity anchor) {
            super(anchor);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CleanCacheActivity anchor = reference.get();
            if (null == anchor) {
                return;
            }

            switch (msg.what) {
                // arg1 carries the stage code from onStage; codes without a case, such as 1, are
                // ignored.
                case MSG_STAGE:
                    switch (msg.arg1) {
                        // When no cache was freed, the screen reports nothing to clean, exits
                        // after 3 s and logs event 2135 through MSG_ACTIVE. Otherwise it shows the
                        // same summary as stage 3.
                        case 0:
                            if (anchor.cacheSize == 0) {
                                anchor.actionButton.setText(R.string.cache_clean_no_cache);
                                sendEmptyMessageDelayed(MSG_EXIT, 3000);
                                sendEmptyMessage(MSG_ACTIVE);
                            } else if ((anchor.cleanLayout != null) && (anchor.scanCompleteView != null)
                                    && (anchor.actionButton != null) && (anchor.cleanedView != null)) {
                                anchor.cleanLayout.setVisibility(View.GONE);
                                anchor.scanCompleteView.setVisibility(View.VISIBLE);
                                String cleanedText = String.format(anchor.getString(R.string.cache_clean_cache_size),
                                        CacheScanner.formatSize(anchor.totalSize - anchor.cacheSize),
                                        CacheScanner.formatSize(anchor.cacheSize));
                                anchor.actionButton.setVisibility(View.GONE);
                                anchor.cleanedView.setVisibility(View.VISIBLE);
                                anchor.cleanedView.setText(cleanedText);
                                sendEmptyMessageDelayed(MSG_EXIT, 2500);
                                AppContext.getInstance().reportEvent(2132);
                            }
                            break;
                        // The scan is finished: cleaning starts at once through MSG_CLEAN. When
                        // connected, the total found is cast to int and sent as operation 2131.
                        case 2: {
                            sendEmptyMessageDelayed(MSG_CLEAN, 0);
                            AppContext session = AppContext.getInstance();
                            float size = anchor.totalSize;
                            if (session.connected) {
                                ProtocolPacket packet = ProtocolPacket.obtain();
                                packet.operation = 2131;
                                packet.param1 = (int) size;
                                session.sendPacket(packet);
                            }
                            break;
                        }
                        // The clean is finished. The summary splits totalSize into scanned files
                        // (totalSize - cacheSize) and system cache (cacheSize); with 2,500,000
                        // total and 2,000,000 cache it formats 500,000 and 2,000,000. The screen
                        // closes 2500 ms later.
                        case 3:
                            if ((anchor.cleanLayout != null) && (anchor.scanCompleteView != null) && (anchor.actionButton != null) && (anchor.cleanedView != null)) {
                                anchor.cleanLayout.setVisibility(View.GONE);
                                anchor.scanCompleteView.setVisibility(View.VISIBLE);
                                String cleanedText = String.format(anchor.getString(R.string.cache_clean_cache_size), CacheScanner.formatSize(anchor.totalSize - anchor.cacheSize), CacheScanner.formatSize(anchor.cacheSize));
                                anchor.actionButton.setVisibility(View.GONE);
                                anchor.cleanedView.setVisibility(View.VISIBLE);
                                anchor.cleanedView.setText(cleanedText);
                                sendEmptyMessageDelayed(MSG_EXIT, 2500);
                                AppContext.getInstance().reportEvent(2132);
                            }
                            break;
                    }
                    break;
                // Stops the scan animation and schedules the clean 4 s later.
                case MSG_RECOVER:
                    if (anchor.scanWaitView != null) {
                        anchor.scanWaitView.clearAnimation();
                    }
                    sendEmptyMessageDelayed(MSG_CLEAN, 4000);
                    break;
                // Replaces the scan view with the found count. Nothing to clean means no files and
                // a totalSize of 0, which needs cacheSize to be 0 as well. If cacheSize is above 0
                // but no files were found, the clean still runs on empty lists and ends with stage
                // 3. Otherwise the cleaning layout from onClick is shown and the clean starts
                // without waiting for a click.
                case MSG_CLEAN:
                    if (anchor.scanLayout != null) {
                        anchor.scanLayout.setVisibility(View.GONE);
                    }
                    if ((anchor.cacheCountLayout != null) && (anchor.actionButton != null)) {
                        anchor.scanCompleteView.setVisibility(View.GONE);
                        anchor.cacheCountLayout.setVisibility(View.VISIBLE);
                        anchor.fileCountView.setText(String.valueOf(anchor.files.size()));
                        if ((anchor.files.size() == 0) && (anchor.totalSize == 0)) {
                            anchor.actionButton.setText(R.string.cache_clean_no_cache);
                            sendEmptyMessageDelayed(MSG_EXIT, 3000);
                            sendEmptyMessage(MSG_ACTIVE);
                        } else {
                            if (anchor.scanner != null) {
                                if ((anchor.cleanLayout != null) && (anchor.cleanWaitView != null) && (anchor.rotateAnim != null)) {
                                    anchor.cacheCountLayout.setVisibility(View.GONE);
                                    anchor.cleanLayout.setVisibility(View.VISIBLE);
                                    anchor.actionButton.setText(R.string.cache_clean_process);
                                    anchor.cleanLayout.setTag(anchor.STATE_CLEANING);
                                    anchor.actionButton.setClickable(false);
                                    anchor.cleanWaitView.startAnimation(anchor.rotateAnim);
                                }
                                anchor.scanner.startClean();
                            }
                        }
                    }
                    break;
                case MSG_EXIT:
                    anchor.finish();
                    break;
                case MSG_UPDATE_PERCENT:
                    // Formats the running total, so the number grows as scan results arrive.
                    if (anchor.percentView != null) {
                        anchor.percentView.setText(CacheScanner.formatSize(anchor.totalSize));
                    }
                    break;
                case MSG_ACTIVE:
                    AppContext.getInstance().reportEvent(2135);
                    break;
            }
        }
    }
}
