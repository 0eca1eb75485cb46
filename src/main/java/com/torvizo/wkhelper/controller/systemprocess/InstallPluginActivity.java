/*
 * Prompts the user to install the plugin APK whose path and package name arrive as intent extras.
 * Tapping install sets installing, and a background task then changes the file's mode through a
 * root shell, starts the silent-install intent and waits. Afterwards a package check decides
 * whether to start RemoteService and close, or to open the system installer. When the user returns
 * from that installer, onResume repeats the check and switches the screen to its failure state if
 * the package is still absent.
 */
package com.torvizo.wkhelper.controller.systemprocess;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.util.SystemUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.RootUtils;
import com.torvizo.wkhelper.util.PoolAsyncTask;
import com.torvizo.wkhelper.utils.system.SilentInstaller;

import java.io.File;

public class InstallPluginActivity extends Activity {
    /**
     * Set only by the install button and read in onResume, so the first resume after onCreate
     * shows the normal prompt instead of the failure state.
     */
    public boolean installing = false;
    String packageName;
    String apkPath;
    TextView installButton;
    TextView installFailureView;
    TextView installText;
    TextView notNotifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_plugin);
        Intent intent = getIntent();
        packageName = intent.getStringExtra("packagename");
        apkPath = intent.getStringExtra("targetapkpath");
        installButton = (TextView) findViewById(R.id.install_btn);
        installButton.requestFocus();
        installFailureView = (TextView) findViewById(R.id.install_failure);
        installText = (TextView) findViewById(R.id.install_text);
        notNotifyView = (TextView) findViewById(R.id.install_not_notify);

        notNotifyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Count how often the tip was dismissed, capped at 3
                int count = 1 + PrefsUtils.getInt(InstallPluginActivity.this, "pluginTipsNew");
                // A stored 3 yields 4, which is clamped back to 3, so repeated dismissals never
                // push the counter past 3.
                if (count > 3) {
                    count = 3;
                }
                PrefsUtils.putInt(InstallPluginActivity.this, "pluginTipsNew", count);
                finish();
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                InstallPluginActivity.this.installing = true;
                new PoolAsyncTask<Void, Boolean, Void>() {
                    protected final Void doInBackground(Void... params) {
                        File apkFile = new File(InstallPluginActivity.this.apkPath);
                        // Both conditions must hold. isRoot short-circuits, so no root command
                        // runs on an unrooted device. If either fails, the silent install is
                        // skipped and onPostExecute decides alone.
                        boolean success = RootUtils.isRoot() && RootUtils.execAsRoot("chmod 777 " + shellQuote(InstallPluginActivity.this.apkPath)).exitCode == 0;
                        if (success) {
                            try {

                                Intent installIntent = SilentInstaller.createInstallIntent(apkFile, InstallPluginActivity.this.packageName);
                                if (installIntent != null) {
                                    InstallPluginActivity.this.startService(installIntent);
                                }
                                // publishProgress shows the toast on the UI thread. The
                                // five-second sleep delays onPostExecute, giving the install
                                // service time to act before the package is checked.
                                publishProgress(true);
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }

                    protected final void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // A package that is no longer absent means the install took effect, so
                        // RemoteService starts and the prompt closes.
                        if (!SystemUtils.isPackageAbsent(InstallPluginActivity.this, InstallPluginActivity.this.packageName)) {
                            Intent serviceIntent = new Intent(InstallPluginActivity.this, RemoteService.class);
                            InstallPluginActivity.this.startService(serviceIntent);
                            InstallPluginActivity.this.finish();
                        } else {
                            // Fall back to the system package installer
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(Uri.fromFile(new File(InstallPluginActivity.this.apkPath)), "application/vnd.android.package-archive");
                            try {
                                // installing is still true, so when the installer activity
                                // returns, onResume runs the same package check again.
                                InstallPluginActivity.this.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // no installer took it: the failure shows, as after one that failed (onResume)
                                installFailureView.setVisibility(View.VISIBLE);
                                installButton.setVisibility(View.GONE);
                                installText.setText(getResources().getString(R.string.install_failure));
                            }
                        }
                    }

                    // The published value is ignored. A single true is sent per attempt, so one
                    // toast appears.
                    protected final void onProgressUpdate(Boolean... values) {
                        super.onProgressUpdate(values);
                        Toast.makeText(InstallPluginActivity.this, InstallPluginActivity.this.getString(R.string.install_ing), Toast.LENGTH_SHORT).show();
                    }

                }.runTask();

            }
        });
        // Once visible, the failure view serves as the close button.
        installFailureView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                InstallPluginActivity.this.finish();
            }
        });
    }

    protected void onResume() {
        // Runs on every resume after an install attempt, including after the fallback installer
        // was cancelled, in which case the failure state is shown.
        if (this.installing) {
            if (!SystemUtils.isPackageAbsent(this, packageName)) {
                startService(new Intent(this, RemoteService.class));
                finish();
            } else {
                this.installFailureView.setVisibility(View.VISIBLE);
                this.installButton.setVisibility(View.GONE);
                this.installText.setText(this.getResources().getString(R.string.install_failure));
                this.installButton.setText(this.getResources().getString(R.string.ok));
            }
        }
        super.onResume();
    }

    /**
     * The empty body replaces the default behaviour, so back presses do not close the prompt. It
     * closes only through the dismiss link, the failure view or a detected install.
     */
    public void onBackPressed() {

    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the path
     * reaches chmod as one word. For example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }
}
