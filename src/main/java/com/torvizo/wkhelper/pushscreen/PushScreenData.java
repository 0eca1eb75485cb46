/*
 * Plain holder pairing a string value with its display label.
 */
package com.torvizo.wkhelper.pushscreen;

public final class PushScreenData {
    public String value;
    public String label;

    public PushScreenData() {
    }
}
