package com.torvizo.wkhelper.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Picks a writable location for app files, creates missing folders, computes MD5 digests and sets
 * world permissions.
 */
public final class FileUtils {

    /*
     * Prefers the public Downloads folder, then the app's external files folder,
     * and finally the app's internal files folder.
     */
    public static File getStorageFile(String name, Context context) {
        File file = null;
        File directory = null;
        // Any Throwable from the Downloads lookup is swallowed so the app folders are still tried.
        try {
            directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            file = new File(directory, name);
            // isWritableDir creates missing folders, so the target path itself is made as a
            // directory here.
            if (isWritableDir(file)) {
                return file;
            }
        } catch (Throwable e) {
            // fall back to the app's external files folder
        }
        try {
            directory = context.getExternalFilesDir(null);
            file = new File(directory, name);
        } catch (Exception e) {
        }
        // getExternalFilesDir can return null; without this check a path made from the bare name
        // would be returned.
        if (null != directory && isWritableDir(file)) {
            return file;
        }
        file = new File(context.getFilesDir(), name);
        isWritableDir(file);
        return file;
    }

    /**
     * Creates filesDir/dir as a folder and the file inside it, then lets every user read both (the
     * installer reads the APKs) while only the owner may write. The File is returned even if
     * creation failed.
     */
    public static File getPrivateFile(String dir, String name, Context context) {
        File root = context.getFilesDir();
        File path = new File(root, dir);
        prepareFile(path, true);
        path = new File(path, name);
        prepareFile(path, false);
        return path;
    }

    private static void prepareFile(File path, boolean isDir) {
        if (!path.exists()) {
            boolean success = false;
            try {
                success = isDir ? path.mkdirs() : path.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String message = "make file " + path.getPath() + " " + success;
        }
        // Passing false for ownerOnly applies read and execute to all users, not just the owner;
        // write stays with the owner. The results are not checked.
        boolean w = path.setWritable(true, true);
        boolean r = path.setReadable(true, false);
        boolean e = path.setExecutable(true, false);
        String message = path.getPath() + " chmod w:" + w + " r:" + r + " e:" + e;
    }

    /**
     * A missing path is created with its parents; an existing non-directory is rejected.
     */
    public static boolean isWritableDir(File dir) {
        if (null == dir) {
            return false;
        }
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                return false;
            }
        } else {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        return dir.canWrite();
    }

    public static String getFileMd5(File file) throws Exception {
        if (!file.exists()) {
            throw new Exception("file not found");
        }
        // md5 closes the stream after reading it.
        return md5(new FileInputStream(file));
    }

    public static String md5(InputStream data) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        byte[] buf = new byte[2048];
        int i = 0;
        while ((i = data.read(buf)) > 0)
            md5.update(buf, 0, i);
        data.close();
        byte[] md5Array = md5.digest();
        final StringBuilder sb = new StringBuilder("");
        if (null != md5Array && md5Array.length > 0) {
            for (i = 0; i < md5Array.length; i++) {
                // Each byte becomes two lowercase hex digits, high nibble first, so 16 bytes give
                // 32 characters. For 0x0A this writes "0a" where toHexString would print "a". For
                // -1 (0xFF), the shift keeps the sign, and & 0xf turns it into "f".
                sb.append(Integer.toHexString((md5Array[i] >> 4) & 0xf));
                sb.append(Integer.toHexString((md5Array[i]) & 0xf));
            }
            return sb.toString();
        } else {
            return "";
        }
    }

}
