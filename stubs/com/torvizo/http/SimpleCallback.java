package com.torvizo.http;

/**
 * Stand-in for the maker's HTTP library: a callback that only learns whether the request succeeded.
 */
public abstract class SimpleCallback extends HttpCallback {

    public abstract void onSuccess();

    public abstract void onFailure(int errcode, String errmsg);

    @Override
    public void onResponse(int code, String response) {
        onSuccess();
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        onFailure(statusCode, error == null ? "" : String.valueOf(error.getMessage()));
    }

    @Override
    public void onFailure() {
        onFailure(0, "");
    }
}
