package com.torvizo.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's HTTP library: a callback given the body parsed as a JSON object or array.
 * A body that is neither fails (onFailure), as does any failed request.
 */
public abstract class JsonCallback extends HttpCallback {

    public abstract void onSuccess(JSONObject response);

    public abstract void onSuccess(JSONArray response);

    @Override
    public void onResponse(int code, String response) {
        String text = response.trim();
        try {
            if (text.startsWith("{")) {
                onSuccess(new JSONObject(text));
                return;
            } else if (text.startsWith("[")) {
                onSuccess(new JSONArray(text));
                return;
            }
        } catch (JSONException e) {
            Logger.debug("not JSON: %s", e.getMessage());
        }
        onFailure();
    }
}
