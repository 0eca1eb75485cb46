package com.torvizo.http;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's HTTP library: a ResponseHandler given the body parsed as a JSON object or
 * array. A body that is neither goes to onFailure with the parse error.
 */
public abstract class JsonResponseHandler extends ResponseHandler {

    public abstract void onJsonObject(JSONObject response);

    public abstract void onJsonArray(JSONArray response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String text = responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")).trim();
        try {
            if (text.startsWith("{")) {
                onJsonObject(new JSONObject(text));
            } else if (text.startsWith("[")) {
                onJsonArray(new JSONArray(text));
            } else {
                onFailure(statusCode, responseBody, new JSONException("not JSON"));
            }
        } catch (JSONException e) {
            onFailure(statusCode, responseBody, e);
        }
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
    }
}
