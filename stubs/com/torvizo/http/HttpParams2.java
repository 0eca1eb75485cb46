package com.torvizo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's HTTP library: the parameters of a request. Either name/value pairs, sent
 * as the query of a GET or as a form body, or a whole body of a given content type (JsonParams builds
 * its JSON this way), sent as a POST.
 */
public class HttpParams2 {

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private String contentType;
    private byte[] body;

    public HttpParams2() {
    }

    public HttpParams2(String contentType, String body) {
        this.contentType = contentType;
        this.body = body.getBytes(Charset.forName("UTF-8"));
    }

    public void put(String key, Object value) {
        values.put(key, value == null ? "" : String.valueOf(value));
    }

    /** A name sent without a value. */
    public void add(String key) {
        values.put(key, null);
    }

    /** The pairs URL-encoded, "a=1&b=2", without a leading "?". */
    public String buildQuery() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey()));
            if (e.getValue() != null) {
                sb.append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    boolean hasBody() {
        return body != null;
    }

    String getContentType() {
        return body != null ? contentType : "application/x-www-form-urlencoded";
    }

    byte[] getBody() {
        return body != null ? body : buildQuery().getBytes(Charset.forName("UTF-8"));
    }

    boolean isEmpty() {
        return body == null && values.isEmpty();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return body != null ? new String(body, Charset.forName("UTF-8")) : buildQuery();
    }
}
