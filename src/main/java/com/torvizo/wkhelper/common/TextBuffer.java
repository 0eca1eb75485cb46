/*
 * Holds a named text, starting empty, whose capacity is copied from initialCapacity (4096);
 * initialCapacity must stay declared before capacity because field initializers run in textual
 * order.
 */
package com.torvizo.wkhelper.common;

public final class TextBuffer {
    public String name;
    int initialCapacity = 4 * 1024;
    public int capacity = initialCapacity;
    public String text = "";

    public TextBuffer(String name) {
        this.name = name;
    }
}
