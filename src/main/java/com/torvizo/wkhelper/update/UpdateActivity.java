/*
 * Shows the description of an available update passed in as a parcelable and lets the user accept
 * or, unless the update is forced, decline it. Accepting first tries an installer file already on
 * disk. If that fails, it deletes the file, downloads it again to the same private path with a
 * progress bar, then installs it. Installing requires a matching MD5 and the same package name and
 * signatures as the running app. Declining stores the version code as ignored, which the update
 * service reads to stop offering it.
 */
package com.torvizo.wkhelper.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanbezo.lc.AutoProgressBar;
import com.lanbezo.lc.AutoTextView;
import com.torvizo.http.HttpClient2;
import com.torvizo.http.FileResponseHandler;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.PrefsUtils;

import java.io.File;
import java.util.Arrays;

public class UpdateActivity extends Activity implements View.OnClickListener {

    AutoProgressBar progressBar = null;
    private View buttonLayout = null;

    private UpdateInfo updateInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);

        AutoTextView textview = (AutoTextView) findViewById(R.id.tv_update_text);

        progressBar = (AutoProgressBar) findViewById(R.id.update_progress);
        buttonLayout = findViewById(R.id.button_layout);

        View yes = findViewById(R.id.yes);
        yes.setOnClickListener(this);

        View no = findViewById(R.id.no);
        no.setOnClickListener(this);

        Intent intent = getIntent();
        // Without extras there is nothing to show, and the early return keeps the code below from
        // reading a missing bundle.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        updateInfo = intent.getExtras().getParcelable("update_msg");

        if (updateInfo == null) {
            finish();
        } else {
            // Hiding the decline button for forced updates means the ignored version can never be
            // recorded for them.
            if (updateInfo.forceUpdate) {
                no.setVisibility(View.GONE);
            }
            textview.setText(updateInfo.description);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                StatManager.getInstance().reportTvUpdate(this, "tv_update_activity_click_yes");
                // Swaps the buttons for the progress bar so the choice can't be made twice while
                // work is running.
                if (buttonLayout != null) {
                    buttonLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (updateInfo == null) {
                        finish();
                        return;
                    }
                    // Passing false lets a valid file left from an earlier download install
                    // silently, and only a missing or mismatched file leads to a new download.
                    if (!installDownloaded(false)) {
                        File targetFile = getApkFile();
                        // A leftover file failed the checks above, so it is removed before the
                        // download writes to the same path.
                        if (targetFile.exists())
                            targetFile.delete();
                        if (!targetFile.exists())
                            targetFile = getApkFile();
                        HttpClient2.getInstance().download(updateInfo.downloadUrl,
                                new FileResponseHandler(targetFile) {

                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        super.onProgress(downloaded, total);
                                        // Multiplying in long before dividing avoids int overflow
                                        // on large files; for example, 512 of 2048 bytes gives 25.
                                        int p = (int) (downloaded * 100 / total);
                                        progressBar.setProgress(p);
                                    }

                                    @Override
                                    public void onFailure(int code, byte[] errorResponse,
                                            Throwable error) {
                                        // Any download failure simply closes the screen, and the
                                        // service may offer the update again later.
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(File targetFile) {
                                        // With true, a file that fails verification shows the
                                        // error toast and closes the screen instead of failing
                                        // silently.
                                        installDownloaded(true);
                                    }
                                });
                    }
                }
                break;
            case R.id.no:
                StatManager.getInstance().reportTvUpdate(this, "tv_update_activity_click_no");
                // UpdateService offers automatic dialogs only for server versions above this
                // stored value.
                PrefsUtils.putValue(this, "update_ignore_version", updateInfo.versionCode);
                finish();
                break;
        }
    }

    /**
     * The fixed directory and name mean every download overwrites one file, which
     * installDownloaded then finds on the next attempt.
     */
    private File getApkFile() {
        return FileUtils.getPrivateFile("wkapdate", "wkupdate.apk", this);
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, carries at
     * least one signature, and its signature array equals the installed app's element by element.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the system installer only when the file exists, its MD5 equals updateInfo.md5
     * exactly (case-sensitive), and its signature matches. It then finishes and returns true. Any
     * failure, including an exception such as a null MD5, returns false, and when needShowErrToast
     * is set it also toasts and finishes.
     */
    final boolean installDownloaded(boolean needShowErrToast) {
        boolean success = false;
        File targetFile = getApkFile();
        try {
            if (targetFile.exists() && updateInfo.md5.equals(FileUtils.getFileMd5(targetFile))
                    && isSignedLikeThisApp(targetFile)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(targetFile),
                        "application/vnd.android.package-archive");
                // The new-task flag starts the installer in its own task, and finish() right after
                // removes this dialog from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                success = true;
            } else if (needShowErrToast) {
                Toast.makeText(this, getString(R.string.check_chk_update_desc), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (needShowErrToast) {
                Toast.makeText(this, getString(R.string.check_chk_update_desc), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
        return success;
    }
}
