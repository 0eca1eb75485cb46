/*
 * Static device helpers for package queries, memory, storage and network details, brand labelling,
 * settings-screen resolution and background process clearing. Package queries go through
 * ApkInfoReader, and most of them map errors to neutral defaults (false, true, 0, empty string or
 * null) instead of throwing; isAdbPortClosed is the exception. Two pairs of static flags cache
 * one-time probes: root-shell availability and settings reachability. Many methods are
 * synchronized on the class, so those lookups and the settings cache run one at a time.
 * getSettingsIntent can post device data to a server once, guarded by a stored preference flag.
 */
package com.torvizo.wkhelper.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.torvizo.http.HttpClient2;
import com.torvizo.http.HttpParams2;
import com.torvizo.shell.RootShell;
import com.torvizo.util.ApkInfoReader;
import com.torvizo.util.JsonParams;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.api.BaseApi;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.common.StorageUtils;
import com.torvizo.wkhelper.controller.Controller;
import com.torvizo.wkhelper.controller.ControllerManager;
import com.torvizo.wkhelper.controller.systemprocess.SystemProcessController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class SystemUtils {

    /**
     * The checked flag lets later calls skip the probe and return the cached rootShellAvailable
     * value.
     */
    private static boolean rootShellChecked;
    private static boolean rootShellAvailable;

    public static boolean isRootShellAvailable() {
        // We only need to check this once, and we can cache the result
        if (!rootShellChecked) {
            rootShellChecked = true;
            // Availability depends only on open() returning non-null. The shell is closed straight
            // away because only the yes/no answer is kept.
            rootShellAvailable = RootShell.open() != null;
            RootShell.close();
        }
        return rootShellAvailable;
    }

    /**
     * Errors while opening, copying or flushing are swallowed. The result comes only from
     * destination.exists() after the attempt.
     */
    public static boolean copyAssetToFile(Context context, String filePath, File destination) {
        try (InputStream in = context.getAssets().open(filePath);
             FileOutputStream out = new FileOutputStream(destination)) {
            copyStream(in, out);
            out.flush();
        } catch (Exception e) {
            // Ignore
        }
        return destination.exists();
    }

    /**
     * Closes the caller's stream. Any exception gives false.
     */
    public static boolean copyAssetToStream(Context context, String filePath, FileOutputStream outputStream) {
        try (FileOutputStream out = outputStream;
             InputStream in = context.getAssets().open(filePath)) {
            copyStream(in, out);
            out.flush();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies in 2048-byte chunks until read() returns -1, writing only the count actually read so
     * a short last chunk carries no leftover buffer bytes. Neither stream is closed here; callers
     * own them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Any lookup exception counts as absent, so callers treat an unreadable package like an
     * uninstalled one.
     */
    public synchronized static boolean isPackageAbsent(Context context, String pkg) {
        try {
            return !ApkInfoReader.getInstance().isInstalled(context, pkg);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Checks pkg against the package of every activity answering ACTION_MAIN with
     * CATEGORY_LAUNCHER. A null context or empty pkg returns false without querying.
     */
    public synchronized static boolean hasLauncherActivity(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = ApkInfoReader.getInstance().queryIntentActivities(context, intent, 0);
        for (int i = 0; i < resolveInfos.size(); i++) {
                if ( pkg.equals( resolveInfos.get(i).activityInfo.applicationInfo.packageName ) ) {
                  return true;
                }
        }

        return false;
    }

    /**
     * A missing package counts as below any threshold. A threshold of 0 checks presence only, so
     * an installed package gives false. Otherwise, for example, versionCode 41 against threshold
     * 42 gives true, and 42 gives false.
     */
    public synchronized static boolean isVersionBelow(Context context, String pkg,
            int threshold) {
        boolean found = ApkInfoReader.getInstance().isInstalled(context, pkg);
        if (!found) {
            return true;
        }
        if (threshold == 0) {
            return false;
        }
        return ApkInfoReader.getInstance().getVersionCode(context, pkg) < threshold;
    }

    public synchronized static boolean isLegacyPackageCheck(Context context, String packageName) {
        try {
            // Compares the package's own versionCode with Build.VERSION_CODES.KITKAT (19), so 18
            // gives true and 19 gives false. Lookup errors also give true.
            return ApkInfoReader.getInstance().getVersionCode(context, packageName) < Build.VERSION_CODES.KITKAT;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Tests substrings in branch order and returns the first matching label, or defaultBrand when
     * nothing matches. Because order decides, a specific token has to sit before any broader token
     * that would also match it.
     */
    public static String getBoxBrand(String defaultBrand) {
        // MODEL and HOST are lowercased and joined without a separator, so one token can match
        // across the join point of the two strings.
        String model = Build.MODEL.toLowerCase() + Build.HOST.toLowerCase();
        if (model.contains("mele_a100")) {
            return "迈乐盒子";
        } else if (model.contains("mele")) {
            return "迈乐盒子";
        } else if (model.contains("kiui")) {
            return "开博尔";
        } else if (model.contains("letv") || model.contains("mstart")
                || model.contains("mstart amber3")) {
            if (model.contains("c1s")) {
                return "乐视盒子";
            } else {
                return "乐视电视";
            }
        } else if (model.contains("janedoe") || model.contains("amlogic8726mx")
                || model.contains("c1subuntu")) {
            return "乐视盒子";
        } else if (model.contains("mygica")) {
            return "美如画盒子";
        } else if (model.contains("i5d")) {
            return "我播盒子";
        } else if (model.contains("mitv")) {
            return "小米电视";
        } else if (model.contains("mibox") && !model.contains("mibox_mini")) {
            return "小米盒子";
        } else if (model.contains("aliyun")) {
            return "阿里云盒子";
        } else if (model.contains("skyworth")) {
            return "创维电视";
        } else if (model.contains("konka")) {
            return "康佳电视";
        } else if (model.contains("tcl")) {
            return "TCL电视";
        } else if (model.contains("hisense")) {
            return "海信电视";
        } else if (model.contains("wasu_")) {
            return "华数盒子";
        } else if (model.contains("i71")) {
            return "爱奇艺盒子";
        } else if (model.contains("diyomate")) {
            return "迪优美特";
        } else if (model.contains("magicbox")) {
            return "天猫魔盒";
        } else if (model.contains("tianyun")) {
            return "天敏盒子";
        } else if (model.contains("10moons")) {
            return "天敏盒子";
        } else if (model.contains("lcd1server")) {
            return "创维电视";
        } else if ((Build.MODEL.toLowerCase().equals("histbandroidv5 hi3716cv200")
                && Build.HOST.toLowerCase().equals("platform"))
                || (model.contains("full aosp on godbox")
                && model.contains("debian-turui"))) {
            return "九州盒子";
        } else if (model.contains("full aosp on godbox")
                || model.contains("hiandroid") || model.contains("himedia")
                || model.contains("histbandroid") ) {
            return "海美迪盒子";
        } else if (model.contains("s1001") && model.contains("ubuntu")) {
            return "飞看盒子";
        } else if (model.contains("geeya_ott_v")) {
           return "金亚智能盒";
        } else if (model.contains("b-200")) {
           return "百度影棒";
        } else if (model.contains("led50k600x3d")) {
           return "海信电视";
        } else if (model.contains("softwinerevb")) {
           return "糖豆盒子";
        } else if (model.contains("tp mini")) {
           return "TPmini";
        } else if (model.contains("aftb")) {
           return "FireTV";
        } else if (model.contains("mbx reference board")) {
           return "完美星空";
        } else if (model.contains("excheer b602")) {
           return "边锋盒子";
        } else if (model.contains("root-desktop")) {
           return "红富士盒子";
        } else if (model.contains("mbx reference board")) {
           return "杰科盒子";
        } else if ((model.contains("inphic"))  || (model.contains("ninss"))) {
           return "英菲克";
        } else if (model.contains("ubuntu-bsw")) {
           return "迪优美特";
        } else if (model.contains("dm100")) {
           return "大麦盒子";
        } else if(model.contains("px2700")){
           return "海信盒子";
        } else if(model.contains("pbfa3211a")){
           return "PPBOX";
        } else if(model.contains("mibox_mini")){
          return "小米小盒子";
        } else if(model.contains("we20s")){
          return "泰捷盒子";
        }else if(model.contains("m321")){
          return "荣耀盒子";
        }else if(model.contains("m330")){
          return "华为盒子";
        }else {
          return defaultBrand;
        }
    }

    /**
     * getPackageInfo already turns errors into null. A null result and any exception here both
     * give 0.
     */
    public synchronized static int getPackageVersionCode(Context context, String pkg) {
        try {
            PackageInfo pInfo = getPackageInfo(context, pkg);
            if (null != pInfo) {
                return pInfo.versionCode;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Errors give an empty string instead of propagating.
     */
    public synchronized static String getPackageVersionName(Context context, String pkg) {
        try {
            return ApkInfoReader.getInstance().getVersionName(context,pkg);
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return ApkInfoReader.getInstance().getPackageInfo(context, pkg);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * availMem in bytes from ActivityManager.MemoryInfo. Any Throwable, including a missing
     * service, gives 0.
     */
    public static long getAvailableMemory(Context context) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        } catch (Throwable e) {
            return 0;
        }
    }

    @SuppressLint("NewApi")
    public static long getTotalMemory(Context context) {
        // MemoryInfo.totalMem exists only from API 16, which explains the version gate and the
        // NewApi suppression. Older systems parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                return memoryInfo.totalMem;
            } catch (Throwable e) {
                return 0;
            }
        } else {
            long totalMemory = 0;
            try {
                FileReader fileReader = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(fileReader, 8192);
                String firstLine = reader.readLine();
                String[] fields = firstLine.split("\\s+");
                // The first line is the kB total. For example, 'MemTotal: 2048000 kB' splits so
                // fields[1] is 2048000, and times 1024L gives 2097152000 bytes, computed in long.
                // An IOException leaves 0.
                totalMemory = Integer.valueOf(fields[1]) * 1024L;
                reader.close();
            } catch (IOException e) {
            }
            return totalMemory;
        }
    }

    /**
     * Takes one of two paths. When the active controller has the named module name and is a
     * SystemProcessController, clearing is handed to its remote service and the method returns,
     * even if that service is unbound or null, so the local kill loop does not run. Otherwise
     * packages are killed locally.
     */
    public static void clearBackgroundProcesses(Context context) {
        if (ControllerManager.getCurrentName().equals("OEMControlModule")) {
            Controller controller = AppContext.getInstance().controllerManager.controller;
            if (controller instanceof SystemProcessController) {
                SystemProcessController systemProcessController = (SystemProcessController) controller;
                // The remote call needs both the bound flag and a non-null remoteService. A
                // RemoteException is only logged.
                if (systemProcessController.bound) {
                    if (systemProcessController.remoteService != null) {
                        try {
                            systemProcessController.remoteService.clearMemory();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        }
        // Packages listed in the clear_memory_white_list array resource are skipped by the kill
        // loop.
        List<String> whites = Arrays.asList(context.getResources().getStringArray(
                R.array.clear_memory_white_list));
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> rs = am.getRunningAppProcesses();
        if (rs != null) {
            for (ActivityManager.RunningAppProcessInfo r : rs) {
                String[] pkgList = r.pkgList;
                if (pkgList != null) {
                    // Larger importance values mean less important processes. Only processes
                    // ranked below perceptible, such as service, cached or background ones, are
                    // touched; foreground, visible and perceptible ones are left alone.
                    if (r.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                        for(String pkg : pkgList) {
                            if (!whites.contains(pkg)) {
                                // Every package of a multi-package process is killed separately,
                                // unless it is whitelisted.
                                am.killBackgroundProcesses(pkg);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address of the interface whose display name is eth0, as
     * text. It returns an empty string when that interface is absent, has no IPv4 address, or
     * enumeration throws.
     */
    public static String getEth0Ip() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                List<InetAddress> mInetAddresses = Collections.list(iface.getInetAddresses());
                if ("eth0".equals(iface.getDisplayName())) {
                    for (InetAddress inetAddress : mInetAddresses) {
                        if (!inetAddress.isLoopbackAddress()) {
                            String sAddr = inetAddress.getHostAddress().toUpperCase();
                            if (inetAddress instanceof Inet4Address) {
                                return sAddr;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {}
        return "";
    }

    /**
     * Returns the first non-loopback IPv4 address across all interfaces in enumeration order. With
     * several active interfaces, the choice depends on that order. Returns null when none is found
     * or on error.
     */
    private static InetAddress getLocalIpv4Address() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                List<InetAddress> mInetAddresses = Collections.list(iface.getInetAddresses());
                for (InetAddress inetAddress : mInetAddresses) {
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {}
        return null;
    }

    /**
     * Finds the interface that owns getLocalIpv4Address()'s address and returns the first non-null
     * broadcast among its interface addresses; entries without a broadcast are passed over.
     * Returns null when there is no local IPv4 address or no broadcast.
     */
    public static InetAddress getBroadcastAddress() {
        InetAddress inetAddress = getLocalIpv4Address();
        if (inetAddress == null) {
            return null;
        }
        try {
            NetworkInterface iface = NetworkInterface.getByInetAddress(inetAddress);
            List<InterfaceAddress> addresses = iface.getInterfaceAddresses();
            for (InterfaceAddress address : addresses) {
                InetAddress broadcast = address.getBroadcast();
                if (broadcast != null) {
                    return broadcast;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when at least one installed service resolves the intent.
     */
    public synchronized static boolean isServiceResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = packageManager.resolveService(intent, PackageManager.GET_SERVICES);
        return info != null;
    }

    /**
     * The guards check, in turn: a network is present, the active network is Wi-Fi, the system
     * services exist, and connection info exists. Each failed guard returns an empty string.
     */
    public static String getWifiSsid(Context context) {
        if (!isNetworkAvailable(context)) {
            return "";
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || ConnectivityManager.TYPE_WIFI != info.getType()) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        // The platform wraps UTF-8 SSIDs in double quotes; for example "HomeNet" becomes HomeNet.
        // Every quote is removed, including any inside the name.
        if (ssid.contains("\"")) {
            ssid = ssid.replaceAll("\"", "");
        }
        return ssid;
    }

    /**
     * True only when an active network exists and reports isAvailable(). A missing service or no
     * active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null != activeNetwork) {
                return activeNetwork.isAvailable();
            }
        }
        return false;
    }

    /**
     * Paths containing the data directory path use the internal data size; any other path uses the
     * external size. The shift by 20 divides bytes by 1048576, so 3221225472 bytes gives 3072 MB
     * and any remainder is dropped.
     */
    public static long getAvailableStorageMb(String path) {
        if (path.contains(Environment.getDataDirectory().getPath())) {
            return StorageUtils.getDataAvailableSize() >> 20;
        } else {
            return StorageUtils.getExternalAvailableSize() >> 20;
        }
    }

    /**
     * Checks the default IME id for either of two substrings. A null or empty id, or any error,
     * gives false.
     */
    public static boolean isCurrentImeWukong(Context context) {
        try {
            String ime = getDefaultInputMethod(context);
            if (!TextUtils.isEmpty(ime)) {
                return ime.contains("com.app.wkinput") || ime.contains("torvizo");
            }
            else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exact match against one IME component id. The constant is on the left, so a null setting
     * gives false instead of throwing.
     */
    public static boolean isPinyinImeActive(Context context) {
        return "com.torvizo.wkhelper/.ime.PinyinIME".equals(
                getDefaultInputMethod(context));
    }

    /**
     * Reads the default IME id from secure settings. Errors give an empty string.
     */
    public static String getDefaultInputMethod(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Cache for isSettingsReachable: the value, and whether it has been computed yet.
     */
    private static boolean settingsIntentAvailable;
    private static boolean settingsIntentChecked;

    /**
     * Get the Settings Intent for the device, if available
     *
     * @param context Used for package lookups and preferences
     * @return Intent for the settings app, or null if not available
     */
    public synchronized static Intent getSettingsIntent(Context context) {

        // Resolves in this order: exact model/host pairs mapped to device settings packages, then
        // the settingPkg preference, and finally a one-time upload of device data before returning
        // null. Values are trimmed before each comparison.
        String model = Build.MODEL.toLowerCase();
        String host = Build.HOST.toLowerCase();
        Intent intent=null;
        if(model.trim().equals("yk-k1") && host.trim().equals("redmoon")){
            intent = new Intent();
            intent.setPackage("com.tvbox.setting");
            intent.setAction(Intent.ACTION_MAIN);
            return intent;
        }else if (model.trim().equals("magicbox1s_pro") && host.trim().equals("ubuntu")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.android.settings");
        } else if (model.trim().equals("pbfa3211a") && host.trim().equals("ott-poweredge-r610")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.android.settings");
        } else if (model.trim().equals("magicbox") && host.trim().equals("ubuntu")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.android.settings");
        } else if (model.trim().equals("himedia_hd600aii") && host.trim().equals("ubuntu")) {
            PackageManager pm = context.getPackageManager();
            intent = pm.getLaunchIntentForPackage("com.android.settings");
            return intent;
        } else if (model.trim().equals("k220") && host.trim().equals("ubuntu-27-71")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.hisense.tvset");
        } else if ((model.trim().equals("amlogic8726mx") && (host.trim().equals("letv.localhost") || host.trim().equals("letv")))
                || (model.trim().equals("android tv on mstar amber3") && host.trim().equals("server.puppet.com"))
                || (model.trim().equals("letvx60") && host.trim().equals("letv-00"))
                || model.trim().contains("letv new c1s")
                || model.trim().equals("letv s40 air")) {
            // For this device group, the method returns early only when one of the two
            // global-setting packages is installed. Otherwise it falls through to the preference
            // lookup below instead of returning null.
            if (!isPackageAbsent(context, "com.stv.t2.globalsetting")) {
                intent = new Intent();
                intent.setClassName("com.stv.t2.globalsetting","com.stv.t2.globalsetting.GlobalSettingActivity");
                return intent;
            } else if (!isPackageAbsent(context, "com.letv.t2.globalsetting")) {
                intent = new Intent();
                intent.setClassName("com.letv.t2.globalsetting","com.letv.t2.globalsetting.GlobalSettingActivity");
                return intent;
            }
        } else if (model.trim().equals("amlogic8726mx") && host.trim().equals("janedoe-vostro-270")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.letv.t1.setting");
        } else if (model.trim().equals("mibox2") && host.trim().equals("sysserver3")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.xiaomi.mitv.settings");
        } else if (model.trim().equals("mitv") && host.trim().equals("sysserver2")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.xiaomi.mitv.settings");
        } else if (model.trim().equals("softwinner") && host.trim().equals("uniview-199")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.uniview.isettings");
        } else if (model.trim().replace(" ","").equals("konkaandroidtv2992") && host.trim().equals("ubuntu")) {
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.konka.systemsetting");
        } else if ( model.trim().toLowerCase().contains("mitv") || model.trim().toLowerCase().contains("mibox")) {
            // This broad substring rule comes after the exact model/host pairs, so those pairs win
            // for any device they match.
            return ApkInfoReader.getInstance().getLaunchIntent(context, "com.xiaomi.mitv.settings");
        }
        // The settingPkg preference holds either a bare package or 'package/activity'. For
        // example, 'a.b/a.b.Main' splits into two parts and becomes an explicit component. A value
        // with more than one slash falls back to the package's launch intent.
        String pkg = PrefsUtils.getString(context, "settingPkg");
        if (!TextUtils.isEmpty(pkg)) {
            if (pkg.contains("/")) {
                String[] data = pkg.split("/");
                if (data.length == 2) {
                    intent = new Intent();
                    intent.setClassName(data[0], data[1]);
                    return intent;
                }
            }
            return ApkInfoReader.getInstance().getLaunchIntent(context, pkg);
        } else {
            // The flag is stored right after post() is called and does not depend on the callback.
            // Later calls therefore skip the upload whatever the request's outcome.
            boolean uploaded = PrefsUtils.getBoolean(context, "UPLOADED_SETTING_PKG", false);
            if (!uploaded) {
                JsonParams params = new JsonParams();
                params.put("jsons", ActionChecker.collect(context));
                HttpClient2.getInstance().post(buildSettingPkgUploadUrl(), params.json.build(), BaseApi.EMPTY_CALLBACK);
                PrefsUtils.putBoolean(context, "UPLOADED_SETTING_PKG", true);
            }
        }
        return null;
    }

    /**
     * Generic platform settings action, used as the fallback and as the reachability probe.
     */
    public synchronized static Intent getSystemSettingsIntent() {
        return new Intent(android.provider.Settings.ACTION_SETTINGS);
    }

    public synchronized static Intent getSettingsIntentOrDefault(Context context) {
        Intent intent = getSettingsIntent(context);
        if (intent != null) {
            return intent;
        }
        return getSystemSettingsIntent();
    }

    /**
     * Computed once per process: it needs an activity for the generic settings action and a
     * non-null device-specific intent. The first call can trigger getSettingsIntent's one-time
     * upload, and later preference changes do not refresh the cached answer.
     */
    public synchronized static boolean isSettingsReachable(Context context) {
        if (!settingsIntentChecked) {
            settingsIntentAvailable = canHandleIntent(context, getSystemSettingsIntent())
                    && getSettingsIntent(context) != null;
            settingsIntentChecked = true;
        }
        return settingsIntentAvailable;
    }

    public static boolean isAdbPortClosed() throws Exception{
        Socket s = null;
        try {
            s = new Socket("127.0.0.1",5555);
            return false;
        } catch (IOException e) {
            return true;
        }finally{
            try {
                if(s!=null)
                    s.close();
            } catch (IOException e) {
                throw new Exception("You should handle this error.",e);
            }
        }
    }

    /**
     * Adds URL-encoded MODEL and HOST as parameters m and h to the configured upload endpoint. If
     * encoding throws, any value not yet encoded stays empty.
     */
    private static String buildSettingPkgUploadUrl() {
        String model = "";
        String host = "";
        HttpParams2 params = new HttpParams2();
        try {
            model = URLEncoder.encode(Build.MODEL, "utf-8");
            host = URLEncoder.encode(Build.HOST, "utf-8");
        } catch (Throwable e) {}
        params.put("m", model);
        params.put("h", host);
        return BaseApi.appendParams(ServerUrls.getApiUrl("API_SETTING_PKG_UPLOAD"), params);
    }

    /**
     * Same scan as getEth0Ip, but for the interface whose display name is wlan0. Addresses are
     * listed only for that interface.
     */
    public static String getWlanIp() {
      try {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            if ("wlan0".equals(iface.getDisplayName())) {
              List<InetAddress> mInetAddresses = Collections.list(iface.getInetAddresses());
              for (InetAddress inetAddress : mInetAddresses) {
                if (!inetAddress.isLoopbackAddress()) {
                  String sAddr = inetAddress.getHostAddress().toUpperCase();
                  if (inetAddress instanceof Inet4Address) {
                    return sAddr;
                  }
                }
              }
            }
        }
      } catch (Exception ex) {
      }
      return "";
    }

    /**
     * A null context or empty pkg returns an empty string without a lookup. A lookup exception
     * also leaves the empty string.
     */
    public static String getAppLabel(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) return "";

        String label = "";
        try {
            label = ApkInfoReader.getInstance().getPackageExtra(context, pkg);
        }catch (Exception ex) {
        }
        return label;
    }

    /**
     * MATCH_DEFAULT_ONLY limits matches to activities declaring CATEGORY_DEFAULT, which is what an
     * implicit startActivity resolves against.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> list = ApkInfoReader.getInstance().queryIntentActivities(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /** 距上次记录是否已超过4小时，超过则更新记录时间 */
    public static boolean isIntervalExpired(Context context, String prefKey) {
        // A null context returns false and leaves the stored time unchanged.
        if (context == null) return false;
        long lastTime = PrefsUtils.getLong(context, prefKey);
        // INTERVAL_HOUR * 4 is 14400000 ms. For example, a stored 1000000 against now 15500000
        // differs by 14500000, so the time is rewritten and true is returned. A difference of
        // exactly 14400000 is not yet expired.
        if(System.currentTimeMillis() - lastTime > AlarmManager.INTERVAL_HOUR * 4) {
            PrefsUtils.putLong(context, prefKey, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
