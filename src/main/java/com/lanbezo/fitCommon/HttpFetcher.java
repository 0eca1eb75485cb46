/*
 * Performs a blocking HTTP GET and returns the body as a string, or null on a non-200 status, a
 * missing entity or any exception. fetch builds a new DefaultHttpClient per call with 8 s connect
 * and 30 s read timeouts, sends a fixed User-Agent header, and shuts the connection manager down
 * in finally; readStream turns the entity stream into text line by line and closes it.
 */
package com.lanbezo.fitCommon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpFetcher {
    private static String readStream(InputStream stream) {
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        try {
            String line;
            while ((line = r.readLine()) != null) {
                // Every line gets a "\n", so "a\r\nb" becomes "a\nb\n" and a body without a final
                // newline gains one.
                total.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return total.toString();
    }


    public static String fetch(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        // Both timeouts are in milliseconds.
        HttpConnectionParams.setConnectionTimeout(params, 8000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        HttpGet get = new HttpGet(url);
        get.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1;wk/player");

        String body = null;

        try {
            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream in = entity.getContent();
                    body = readStream(in);
                    in.close();
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            // Runs whether or not the request failed, so each call's connections are closed.
            client.getConnectionManager().shutdown();
        }

        return body;
    }
}
