/*
 * Builds server URLs from four base hosts and three key-to-path tables. Each base goes through
 * BackupHostManager.replaceHost once, at class load. The getters then append the path registered
 * for a key, returning the base alone for an empty key and "" for an unknown one. filterUrlSource
 * and parseQuery inspect a URL's query string. The path tables are filled in the static block at
 * the end, which runs after the field initialisers.
 */
package com.torvizo.wkhelper.util;

import android.text.TextUtils;

import com.torvizo.wkhelper.api.BackupHostManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class ServerUrls {
    /**
     * Computed once when the class loads; the final field keeps that value for the life of the
     * process.
     */
    private static final String apiBase = BackupHostManager.getInstance()
            .replaceHost("https://api.tvhelper.example");
    public static final String uploadBase = BackupHostManager.getInstance()
            .replaceHost("http://u.tvhelper.example");
    public static final String yaokongBase = BackupHostManager.getInstance()
            .replaceHost("http://yaokong.tvhelper.example");
    private static final String downloadBase = BackupHostManager.getInstance()
            .replaceHost("https://down1.tvhelper.example");

    /**
     * Only this table is created at its declaration. The other two are created in the static
     * block, so a lookup made from a field initialiser above would find null.
     */
    private static Map<String, String> yaokongPaths = new HashMap<>();
    private static Map<String, String> pluginPaths;
    private static Map<String, String> apiPaths;

    private static String getApiBase() {
        return "client".trim().toLowerCase().equals("zhegequdaoshiceshi")
                ? "http://test.api.tvhelper.example" : apiBase;
    }

    /**
     * Example: "API_REPORT_BOX" gives the API base followed by "/report/box1", "" gives the base
     * alone, and an unregistered key gives "".
     */
    public static String getApiUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return getApiBase();
        } else if (apiPaths.containsKey(path)) {
            return getApiBase() + apiPaths.get(path);
        } else {
            return "";
        }
    }

    public static String getDownloadUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return downloadBase;
        } else if (pluginPaths.containsKey(path)) {
            return downloadBase + pluginPaths.get(path);
        } else {
            return "";
        }
    }

    public static String getYaokongUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return yaokongBase;
        } else if (yaokongPaths.containsKey(path)) {
            return yaokongBase + yaokongPaths.get(path);
        } else {
            return "";
        }
    }

    /**
     * Same lookup and result as getApiUrl.
     */
    public static String getSecondaryApiUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return getApiBase();
        } else if (apiPaths.containsKey(path)) {
            return getApiBase() + apiPaths.get(path);
        } else {
            return "";
        }
    }

    /**
     * Same lookup and result as getApiUrl and getSecondaryApiUrl.
     */
    public static String getTertiaryApiUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return getApiBase();
        } else if (apiPaths.containsKey(path)) {
            return getApiBase() + apiPaths.get(path);
        } else {
            return "";
        }
    }

    /**
     * Keys come from the API table but are joined to the upload host. An empty key returns the API
     * base, not uploadBase.
     */
    public static String getUploadApiUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return getApiBase();
        } else if (apiPaths.containsKey(path)) {
            return uploadBase + apiPaths.get(path);
        } else {
            return "";
        }
    }

    /**
     * Gives the same result as getApiUrl("API_POWER_BOOT").
     */
    public static String getPowerBootUrl() {
        if (apiPaths.containsKey("API_POWER_BOOT")) {
            return getApiBase() + apiPaths.get("API_POWER_BOOT");
        } else {
            return "";
        }
    }

    /**
     * Returns "" for empty input or for a URL with no protocol. In every other case, malformed
     * URLs included, the input is returned unchanged.
     */
    public static String filterUrlSource(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        try {
            URL senUrl = new URL(param);
            if (TextUtils.isEmpty(senUrl.getProtocol())) {
                return "";
            }
            HashMap<String, String> mapStr = parseQuery(senUrl);
            if (mapStr != null) {
                String sourcePar = mapStr.get("source");
                if (!TextUtils.isEmpty(sourcePar)
                        && "tvhelper".equals(sourcePar.toLowerCase())) {
                    return param;
                } else {
                    return param;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return param;
        }
        return param;
    }

    private static HashMap<String, String> parseQuery(URL url) {
        // getQuery already drops the first '?'. A second '?' inside the query cuts off everything
        // up to and including it.
        String startStr = url.getQuery();
        if (TextUtils.isEmpty(startStr)) {
            return null;
        }
        int qIndex = startStr.indexOf("?");
        if (qIndex != -1) {
            startStr = startStr.substring(qIndex + 1);
        }
        HashMap<String, String> mapRet = new HashMap<String, String>();
        String[] parArray = startStr.split("&");
        int arrayLength = parArray.length;
        for (int i = 0; i < arrayLength; i++) {
            // The limit of 2 keeps later '=' signs in the value. Example: "a=1&b&c=x=y" gives
            // a→"1", b→"" and c→"x=y"; a repeated name keeps its last value.
            String[] strArray = parArray[i].split("=", 2);
            if (strArray.length != 2) {
                mapRet.put(strArray[0], "");
            } else {
                mapRet.put(strArray[0], strArray[1]);
            }
        }
        return mapRet;
    }

    static {
        // Runs after all the field initialisers above, since static initialisation follows textual
        // order.
        yaokongPaths.put("YAOKONG_TUZI", "/appstore/yaokong.php?p=tuzi");
        yaokongPaths.put("YAOKONG_VST", "/appstore/yaokong.php?p=vst");
        yaokongPaths.put("YAOKONG_MORETV", "/appstore/yaokong.php?p=moretv");
        yaokongPaths.put("YAOKONG_MHT", "/appstore/yaokong.php?p=mht");
        yaokongPaths.put("YAOKONG_SUNING", "/appstore/yaokong.php?p=suning");
        yaokongPaths.put("YAOKONG_QIHU", "/appstore/yaokong.php?p=qihusafe");
        yaokongPaths.put("YAOKONG_CIBN", "/appstore/yaokong.php?p=cibn");
        pluginPaths = new HashMap<String, String>();
        pluginPaths.put("DOWN1_PLUGIN_MIBOX1", "/yaokongapk/xiaomione_plugin.apk");
        pluginPaths.put("DOWN1_PLUGIN_MIBOX1S", "/yaokongapk/xiaomiones_plugin.apk");
        pluginPaths.put("DOWN1_PLUGIN_I71", "/yaokongapk/i71_plugin.apk");
        apiPaths = new HashMap<String, String>();
        apiPaths.put("API_REPORT_BOX", "/report/box1");
        apiPaths.put("API_SIDE_BAR", "/recommend/sidebar1");
        apiPaths.put("API_SETTING_PKG", "/box/setpkg");
        apiPaths.put("API_SETTING_PKG_UPLOAD", "/box/pkgreport");
        apiPaths.put("API_FUN_SWITCH", "/box/initsetting");
        apiPaths.put("ADB_UPLOAD", "/report/adb");
        apiPaths.put("API_TV_IMAGE", "/box/tvimg");
        apiPaths.put("API_INIT_PERIOD", "/box/initperiod");
        apiPaths.put("DOWNLOAD_SOURCE", "/box/downsource");
        apiPaths.put("API_DANMAKU", "/danmu/commentList");
        apiPaths.put("API_APP_UPDATE", "/appstore/my2");
        apiPaths.put("API_SERVER_UPDATE", "/tvupdate.php");
        apiPaths.put("API_CIBN_TRY_SEE_END", "/dianbo/recommendtv");
        apiPaths.put("API_POWER_BOOT", "/remind/startremind");
    }
}
