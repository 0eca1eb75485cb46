/*
 * Performs a blocking GET with Apache HttpClient and returns the response body as text, or null
 * when there is none. fetch sets timeouts and a browser User-Agent, executes the request and hands
 * the entity stream to readStream, which reads it line by line and closes it.
 */
package com.torvizo.wkhelper.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpFetcher {

    /**
     * Appends "\n" after every line, so a body without a final newline gains one and "\r\n"
     * endings become "\n". If an IOException occurs partway through, the text read so far is
     * returned.
     */
    private static String readStream(InputStream is)
    {
        // No charset is given, so the platform default decodes the bytes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String fetch(String url){
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Allows 3 s to connect and 10 s of silence between reads.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpGet request = new HttpGet(url);
        request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.2; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
        String result = null;
        try {
            HttpResponse httpResponse = client.execute(request);
            // Only a 404 is treated as no content, so a body from another error status such as 500
            // is still returned.
            if (httpResponse.getStatusLine().getStatusCode() != 404) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null){
                    InputStream is = httpEntity.getContent();
                    result = readStream(is);
                    is.close();
                }
            }
        } catch (Exception e) {
            // Any failure, including a timeout, is printed and swallowed, leaving result null.
            e.printStackTrace();
        }
        return result;
    }
}
