/*
 * Fetches a URL with HTTP GET and copies the response body into a caller-supplied file stream.
 * download gets the body from openResponseStream, which gets a connected request from
 * openConnection. Each helper prints its exception and returns null instead of throwing, so
 * download returns false when any step fails.
 */
package com.torvizo.wkupdate.lib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloader {

    private static InputStream openResponseStream(String url) {
        InputStream stream = null;
        try {
            // A null connection means the URL was malformed or the connection failed.
            HttpURLConnection connection = HttpDownloader.openConnection(url);
            if (connection != null) {
                // Any status other than 200 leaves the stream null, so download writes nothing for
                // that response.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = connection.getInputStream();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream;
    }

    private static HttpURLConnection openConnection(String url) {
        HttpURLConnection connection = null;
        try {
            URL fileUrl = new URL(url);
            connection = (HttpURLConnection) fileUrl.openConnection();
            // The connect timeout is 5 seconds and the read timeout is 30 seconds; either one
            // expiring surfaces as an exception.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
            connection = null;
        }

        return connection;
    }

    /**
     * The caller owns fileOutputStream, and this method never closes it. If the transfer fails
     * partway, the bytes already written stay in the file and the result is false.
     */
    static public boolean download(String url, FileOutputStream fileOutputStream) {
        final int bufferSize = 1024 * 10; // 10k
        boolean result = false;

        InputStream inputStream = null;
        try {
            inputStream = HttpDownloader.openResponseStream(url);
            if (inputStream != null) {
                int bytesRead;
                byte[] buffer = new byte[bufferSize];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                // Set only after read returns -1, meaning the whole body has been copied.
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    // A failure while closing is ignored and does not change the result.
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
