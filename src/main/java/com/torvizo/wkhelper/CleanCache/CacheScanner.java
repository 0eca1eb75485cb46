/*
 * Finds junk under a directory tree and deletes it. scanDirectory walks up to 20 levels and
 * matches directories and files against the suffix arrays. It stores each hit in junkDirs or
 * junkFiles and reports it, with its size, to the listener. On the top-level call it also adds
 * every entry of the image loader's disk cache. startClean then runs cleanThread, which deletes
 * what the lists hold, empties them and reports stage 3, so the scan must be finished before
 * startClean is called.
 */
package com.torvizo.wkhelper.CleanCache;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class CacheScanner {

    private String[] dirSuffixes = {
        "",
        "",
        ""
    };
    private String[] fileSuffixes = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
    /**
     * Entries reported through onCacheFileFound; cleanThread deletes each one as a single file.
     */
    List<File> junkFiles = new LinkedList<File>();
    /**
     * Holds directories and plain files alike (suffix hits and image cache entries), so
     * cleanThread checks the type of each entry before deleting it.
     */
    List<File> junkDirs = new LinkedList<File>();
    private String prefix = "";
    private String apkFileTag = "apk_file";
    private String cacheSizeTag = "cache_size";
    /**
     * Root removed by deleteThread. With the no-argument constructor it stays null, and deleteDir
     * then returns false at once.
     */
    String rootPath;
    long bytes = 0;

    public CacheScanner() {
        bytes = 0;
    }

    public CacheScanner(String root) {
        rootPath = root;
    }

    public Thread deleteThread = new Thread(){
        public void run() {
            deleteDir(rootPath, 0);
        }
    };

    void clearLists() {
        junkDirs.clear();
        junkFiles.clear();
    }

    /**
     * Each entry is checked for existence first because a listed path may have been removed since
     * the scan.
     */
    private Thread cleanThread = new Thread() {
        public void run() {
            String path;
            for (File jFile : junkDirs) {
                path = jFile.getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (file.isFile()) {
                            CacheScanner.deleteFile(path);
                        } else {
                            CacheScanner.deleteDir(path, 0);
                        }
                    }
                }
            }
            for (File jFile : junkFiles) {
                path = jFile.getAbsolutePath();
                CacheScanner.deleteFile(path);
            }
            clearLists();
            if (listener != null) {
                listener.onStage(3);
            }
        }
    };

    /**
     * The isAlive check stops a click and the automatic clean from starting the thread again while
     * it is still running.
     */
    public void startClean() {
        if(!cleanThread.isAlive()) {
            cleanThread.start();
        }
    }

    CleanCacheActivity.ScanListener listener = null;

    /**
     * level counts recursion depth: a null file or a level of 20 or more returns without adding
     * anything. A matched directory is recorded whole and not descended into, so its contents are
     * never listed separately.
     */
    void scanDirectory(File file, int level) {
        if (file == null || level >= 20) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    if (CacheScanner.isSuffix(f, dirSuffixes)) {
                        if (listener != null) {
                            listener.onFileFound(f, CacheScanner.sizeOf(f, 0));
                        }
                        junkDirs.add(f);
                    } else {
                        scanDirectory(f, level + 1);
                    }
                } else if (CacheScanner.isSuffix(f, new String[] {})) {
                    junkFiles.add(f);
                    if (listener != null) {
                        listener.onCacheFileFound(f, CacheScanner.sizeOf(f, 0));
                    }
                } else if (CacheScanner.isSuffix(f, fileSuffixes)) {
                    if (listener != null) {
                        listener.onFileFound(f, CacheScanner.sizeOf(f, 0));
                    }
                    junkDirs.add(f);
                }
            }
        }
        // The image cache is added only on the level 0 call, so its entries are listed once per
        // scan rather than once for every visited directory.
        File imageCacheFile = ImageLoader.getInstance().getDiskCache().getDirectory();
        if (imageCacheFile != null && (level == 0)) {
            File[] imageFiles = imageCacheFile.listFiles();
            if ((imageFiles != null) && (imageFiles.length > 0)) {
                for (File f : imageFiles) {
                    if (listener != null) {
                        listener.onFileFound(f, CacheScanner.sizeOf(f, 0));
                    }
                    junkDirs.add(f);
                }
            }
        }
    }

    /**
     * Compares the lower-cased full path, so a pattern only matches if it is written in lower
     * case. With no patterns the method returns false.
     */
    private static boolean isSuffix(File check, String... patterns) {
        if (check != null) {
            String filePath = check.getPath().toLowerCase();
            for (String pattern : patterns) {
                if (filePath.endsWith(pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. The loop
     * stops at the first failed child but still tries the directory itself and returns that
     * result. A missing path, a plain file, depth 20 or an unreadable listing gives false.
     */
    public static boolean deleteDir(String filePath, int level) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!TextUtils.isEmpty(filePath) && level < 20) {
            if (!filePath.endsWith(File.separator)) {
                filePath = filePath + File.separator;
            }
            File dirFile = new File(filePath);
            // 如果dir对应的文件不存在，或者不是一个目录，则退出
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                return false;
            }
            boolean flag = true;
            // 删除文件夹下的所有文件(包括子目录)
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File file: files) {
                    String p = file.getAbsolutePath();
                    // 删除子文件
                    if (file.isFile()) {
                        flag = deleteFile(p);
                    } else {// 删除子目录
                        flag = deleteDir(p, level + 1);
                    }
                    // 如果删除失败，则跳出循环，结束删除
                    if (!flag) {
                        break;
                    }
                }

                // 删除当前目录
                return dirFile.delete();
            }
        }
        return false;
    }

    /**
     * Returns true when the path named an existing file and delete was called; the result of
     * delete itself is not checked.
     */
    public static boolean deleteFile(String filePath) {
        boolean flag = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
            if (file.isFile() && file.exists()) {
                file.delete();
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Sums file lengths recursively, capped at 20 levels. For example, a directory holding files
     * of 100 and 250 bytes yields 350.
     */
    private static long sizeOf(File file, int level) {
        long result = 0;
        if (level >= 20 || (file == null)) {
            return 0;
        }
        if (file.isFile()) {
            result = file.length();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    result += CacheScanner.sizeOf(f, level + 1);
                }
            }
        }
        return result;
    }

    /**
     * Sizes under 1000 come back as the bare number. Otherwise the exponent is
     * floor(log1000(size)): 1,500,000 gives about 2.06, so exponent 2, and 1.5 is formatted with
     * the unit character at index exponent - 1.
     */
    public static String formatSize(long size) {
        String hrSize = null;
        final String suffixes = "";
        if (size < 1000) {
            hrSize = size + "";
        } else {
            final int exponent = (int) (Math.log(size) / Math.log(1000));
            String unit = "" + suffixes.charAt(exponent - 1);
            hrSize = String.format("", size / Math.pow(1000, exponent), unit);
        }
        return hrSize;
    }
}
