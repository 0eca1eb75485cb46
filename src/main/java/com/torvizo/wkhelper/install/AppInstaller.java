package com.torvizo.wkhelper.install;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvizo.http.FileResponseHandler;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.common.ResultCodes;
import com.torvizo.wkhelper.net.UrlValidator;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.WkFileProvider;

import java.io.File;

/**
 * Installs an app that the phone pushes by URL: downloads the APK through the HTTP client into the
 * app's files (folder wkfile, shared through WkFileProvider) and then opens the system installer
 * with it on the caller's handler.
 */
public final class AppInstaller {
    private static AppInstaller instance;
    private final Context context;

    private AppInstaller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstaller(context);
        }
        return instance;
    }

    /**
     * @return "install" when the download started, "url error" when url is no http(s) address
     */
    public String install(String url, final Handler handler, String name) {
        if (!UrlValidator.isValidUrl(url)) {
            return ResultCodes.InstallResult.ERROR.toString();
        }
        String fileName = TextUtils.isEmpty(name) ? "app" : new File(name).getName();
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        File apk = FileUtils.getPrivateFile("wkfile", fileName, context);
        HttpClient2.getInstance().download(url, new FileResponseHandler(apk) {
            @Override
            public void onSuccess(final File file) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(WkFileProvider.getUriForFile(context, file),
                                "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
                Toast.makeText(context, R.string.push_screen_error, Toast.LENGTH_SHORT).show();
            }
        });
        return ResultCodes.InstallResult.INSTALL.toString();
    }
}
