package com.torvizo.util;

import com.torvizo.http.HttpParams2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's JSON request parameters: the pairs put are gathered in one JSON object,
 * and json.build() makes the HTTP parameters that send that object as an application/json body.
 */
public final class JsonParams {

    private final JSONObject values = new JSONObject();

    public final Builder json = new Builder();

    public void put(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            // a null key: nothing is put
        }
    }

    public final class Builder {
        public HttpParams2 build() {
            return new HttpParams2("application/json", values.toString());
        }
    }
}
