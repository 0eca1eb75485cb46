/*
 * Holds a version with available and total counts; the public constructor sets formatVersion to 1,
 * the private one leaves every field zero, and toString omits formatVersion.
 */
package com.torvizo.wkhelper.common;

public final class VersionInfo {
    /**
     * Read only by the public constructor.
     */
    private static int DEFAULT_FORMAT_VERSION = 1;
    public int version;
    public int available;
    public int total;
    public int formatVersion;

    private VersionInfo() {
    }

    public VersionInfo(int version, int available, int total) {
        super();
        formatVersion = DEFAULT_FORMAT_VERSION;
        this.version = version;
        this.available = available;
        this.total = total;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version:" + version);
        sb.append(",available:" + available);
        sb.append(",total:" + total);
        return sb.toString();
    }
}
