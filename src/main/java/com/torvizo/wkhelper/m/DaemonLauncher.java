package com.torvizo.wkhelper.m;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DaemonLauncher {
    public static void startDaemon(final Context context) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                String parentPid = "/proc/" + String.valueOf(android.os.Process.myPid());
                File path = context.getFilesDir();
                if (path != null) {
                    File assetPath = new File(path, "");
                    if (!assetPath.exists()) {
                        copyAsset("", assetPath, context);
                    }
                    if (assetPath.exists()) {
                        assetPath.setExecutable(true);
                        String[] params = {assetPath.getAbsolutePath(), parentPid};

                        try {
                            Runtime.getRuntime().exec(params);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    static void copyAsset(String origin, File dest, Context context) {
        try {
            AssetManager assets = context.getAssets();
            if (assets == null) {
                return;
            }
            InputStream inputStream = assets.open(origin);
            FileOutputStream fileOutput = new FileOutputStream(dest);
            byte[] data = new byte[4096];
            int num;
            while ((num = inputStream.read(data)) > 0) {
                fileOutput.write(data, 0, num);
            }
            fileOutput.close();
            inputStream.close();
        } catch (IOException ignored) {
        }
    }
}
