package com.torvizo.http;

/**
 * Stand-in for the maker's HTTP library: one response or request header (WebVideoSniffer's
 * HeaderEntry is the same).
 */
public final class Header {

    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
