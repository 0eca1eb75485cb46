package com.torvizo.wkhelper.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * <p>
 * Http拉取文件工具类
 * </p>
 */

public final class UrlBuilder {

    /*
     * 拉取图片
     */
    public static String buildPullImageUrl(String host, String imagePath, String mimeType) {
        // Every builder returns "" for a null or empty host. Requests go to port 12105.
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        return "http://" + host + ":12105?action=pull_image&mimetype=" + mimeType + "&imagepath=" + Uri.encode(imagePath, "utf-8");
    }

    /*
     * 拉取音乐列表
     */
    public static String buildMusicListUrl(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        return "http://" + host + ":12105?action=music_list";
    }

    /*
     * 拉取视频
     */
    public static String buildPullVideoUrl(String host, String videoPath, String mimeType) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        try {
            // The second argument lists characters left unencoded, so only "u", "t", "f", "-" and
            // "8" stay literal. Everything else is percent-encoded as UTF-8, so "/a b" becomes
            // "%2Fa%20b".
            videoPath = Uri.encode(videoPath, "utf-8");
        } catch (Exception e) {
        }

        return "http://" + host + ":12105/?action=pull_video&mimetype=" + mimeType + "&videopath=" + videoPath;
    }
    /*
     * 拉取文件
     */
    public static String buildPullFileUrl(String host, String filePath) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        try {
            filePath = Uri.encode(filePath, "utf-8");
        } catch (Exception e) {
        }

        return "http://" + host + ":12105/?action=pull_file&filepath=" + filePath;
    }

}
