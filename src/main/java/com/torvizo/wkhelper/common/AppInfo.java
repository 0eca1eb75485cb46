/*
 * Holds an app's name, package, version name and version code, plus depth, width and height;
 * fields start empty or zero, and toString prints only the first four.
 */
package com.torvizo.wkhelper.common;

public final class AppInfo {
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public int depth;
    public int width;
    public int height;

    public AppInfo() {
    }

    /**
     * Stores null as an empty string, so this setter never leaves packageName null.
     */
    public final void setPackageName(String packageName) {
        if (packageName == null) {
            this.packageName = "";
            return;
        }
        this.packageName = packageName;
    }

    @Override
    public final String toString() {
        return "app info : \n" + "appName: " + appName + "\n" + "PackageName: " + packageName + "\n" + "VersionName: " + versionName + "\n" +
                "VersionCode: " + versionCode + "\n";
    }
}
