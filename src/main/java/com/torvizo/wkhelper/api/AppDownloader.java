/*
 * Resolves a named file to a download URL and MD5 through a metadata request, then fetches the
 * file and reports the outcome through the public DownloadListener. hasDownloadInfo makes a
 * blocking metadata fetch and only checks that both fields are present. download makes the same
 * request asynchronously, skips the transfer when an existing file already matches the MD5, and
 * hands checking of a fresh download to DownloadFileCallback. The listener field must be set
 * before download is called, because every callback reads it when it fires and drops the event
 * while it is null.
 */
package com.torvizo.wkhelper.api;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.http.JsonCallback;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.ServerUrls;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载
 */

public final class AppDownloader extends BaseApi {

    /**
     * Endpoint base read once when the class loads; every metadata URL starts with it.
     */
    private static final String downloadSource = ServerUrls.getSecondaryApiUrl("DOWNLOAD_SOURCE");

    /**
     * onAlreadyDownloaded fires when the local file already matches the server MD5, onDownloaded
     * after a fresh file passes the MD5 check, and onError for failed requests, bad metadata or a
     * mismatched download.
     */
    public interface DownloadListener {
        void onError();

        void onDownloaded(File file);

        void onAlreadyDownloaded(File file);
    }

    public AppDownloader(Context cxt) {
        super(cxt);
    }

    /** 下载监听 */
    public DownloadListener listener = null;

    /**
     * 检查下载文件信息是否存在
     *
     * @return boolean
     */
    public static boolean hasDownloadInfo(String name) {
        String response = HttpFetcher.fetch(buildDownloadUrl(name));
        // An empty response counts as having no download info.
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject rslt = new JSONObject(response);
            JSONObject data = rslt.optJSONObject("data");
            if (data != null) {
                String url = data.optString("url");
                String md5 = data.optString("md5");
                // optString returns an empty string for a missing key, so an absent url or md5
                // falls through to false.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String buildDownloadUrl(String name) {
        // buildQueryString already starts with "?", so the name follows with "&"; e.g. name "abc"
        // gives downloadSource + "?dev=android...&n=abc". The name is appended without URL
        // encoding.
        return downloadSource + buildQueryString() + "&n=" + name;
    }

    /**
     * 下载文件
     *
     * @param name 文件名
     * @param file 保存文件
     */
    public final void download(String name, final File file) {
        HttpClient2.getInstance().request(buildDownloadUrl(name), null, new JsonCallback() {
            @Override
            public final void onSuccess(JSONObject rslt) {
                try {
                    // A non-zero status means the server has no download data for this name.
                    if (rslt == null || rslt.getInt("status") != 0) {
                        onFailure();
                        return; // 无下载数据
                    }
                    JSONObject data = rslt.getJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    String downloadUrl = data.getString("url");
                    String md5 = data.getString("md5");

                    if (TextUtils.isEmpty(downloadUrl) || file == null) {
                        onFailure();
                        return;
                    }
                    // 已有文件且MD5一致时不再下载
                    try {
                        // A stale file with a different MD5 is deleted so the download starts
                        // fresh; an error while hashing is printed and the download still goes
                        // ahead.
                        if (file.exists()) {
                            if (md5.equals(FileUtils.getFileMd5(file))) {
                                if (listener != null) {
                                    listener.onAlreadyDownloaded(file);
                                }
                                return;
                            }
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The expected MD5 travels with the callback so the received file can be
                    // checked against it.
                    HttpClient2.getInstance().download(downloadUrl,
                            new DownloadFileCallback(AppDownloader.this, file, md5));
                } catch (JSONException e) {
                    // getInt, getJSONObject and getString throw on missing keys, so a malformed
                    // response ends here and is reported as an error.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }

            @Override
            public final void onFailure() {
                if (listener != null) {
                    listener.onError();
                }
            }

            // Array responses carry no download data and are ignored.
            @Override
            public final void onSuccess(JSONArray array) {
            }
        });
    }
}
