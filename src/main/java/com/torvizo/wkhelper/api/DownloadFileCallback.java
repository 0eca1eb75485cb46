/*
 * Receives the file transfer started by AppDownloader.download, writing into the file given to
 * FileResponseHandler. It reports onDownloaded only when the received file's MD5 equals the
 * expected value, and onError for a failed transfer, a null file or a mismatch.
 */
package com.torvizo.wkhelper.api;

import com.torvizo.http.FileResponseHandler;
import com.torvizo.wkhelper.util.FileUtils;

import java.io.File;

final class DownloadFileCallback extends FileResponseHandler {

    final AppDownloader downloader;
    final String        md5;

    DownloadFileCallback(AppDownloader downloader, File file, String md5) {
        super(file);
        this.downloader = downloader;
        this.md5 = md5;
    }

    @Override
    public final void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        if (downloader.listener != null) {
            downloader.listener.onError();
        }
    }

    @Override
    public final void onSuccess(File file) {
        try {
            if (downloader.listener != null) {
                if (file != null) {
                    // When the listener is null the MD5 is never computed and nothing is reported.
                    if (md5.equals(FileUtils.getFileMd5(file))) {
                        downloader.listener.onDownloaded(file);
                        return;
                    }
                }
                downloader.listener.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
