/*
 * Mutable holder for one string key and its string value.
 */
package com.torvizo.wkhelper.stats;

public final class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String k, String v) {
        this.key = k;
        this.value = v;
    }
}
