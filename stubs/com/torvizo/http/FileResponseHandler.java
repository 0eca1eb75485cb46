package com.torvizo.http;

import java.io.File;

/**
 * Stand-in for the maker's HTTP library: a ResponseHandler whose body HttpClient2 writes into a file.
 * onProgress follows the download when the length is known; onSuccess(File) gets the whole file. A
 * failed download leaves no file.
 */
public abstract class FileResponseHandler extends ResponseHandler {

    private final File file;

    public FileResponseHandler(File file) {
        this.file = file;
    }

    public abstract void onSuccess(File file);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(file);
    }

    final File getTargetFile() {
        return file;
    }
}
