package com.torvizo.http;

import java.nio.charset.Charset;

/**
 * Stand-in for the maker's HTTP library: a callback given the body as text. onResponse gets the
 * status and body of a 2xx response; onFailure is called for anything else.
 */
public abstract class HttpCallback extends ResponseHandler {

    public abstract void onResponse(int code, String response);

    public abstract void onFailure();

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onResponse(statusCode, responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")));
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        onFailure();
    }
}
