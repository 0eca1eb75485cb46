package com.torvizo.wkhelper.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.torvizo.http.HttpCallback;
import com.torvizo.http.HttpParams2;
import com.torvizo.http.HttpClient2;
import com.torvizo.util.ChannelUtils;
import com.torvizo.util.ApkInfoReader;
import com.torvizo.wkhelper.api.BaseApi;
import com.torvizo.wkhelper.common.flags.CommonFlags;
import com.torvizo.wkhelper.util.ActionChecker;
import com.torvizo.wkhelper.util.ChannelStore;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class StatManager {
    public Handler handler;
    private Context appContext;
    private StatParams statParams;

    private static StatManager instance;

    public static StatManager getInstance() {
        if (instance == null) {
            synchronized (StatManager.class) {
                if (instance == null) {
                    instance = new StatManager();
                }
            }
        }

        return instance;
    }

    private StatManager() {}

    public final void init(Context context) {
        if (statParams != null) {
            return;
        }
        this.appContext = context.getApplicationContext();
        handler = new Handler();

        statParams = new StatParams();
        statParams.versionCode = getVersionCode(appContext);
        statParams.versionName = getVersionName(appContext);

        CommonFlags.init();

        statParams.model = Build.MODEL;
        statParams.product = Build.PRODUCT;
        statParams.host = Build.HOST;
        statParams.sdkVersion = Build.VERSION.SDK_INT;
        statParams.deviceId = DeviceIds.getHashedDeviceId(context);
        statParams.channel = ChannelUtils.getChannel(context);
        statParams.countryCode = ChannelUtils.getCountryCode(context);
    }

    public final void reportAppMarketItem(Context context, String appMarketItem, boolean isSelf) {
        HttpParams2 params = new HttpParams2();
        params.put("bm", appMarketItem);
        params.put("s", isSelf ? 0 : 1);
        params.put("pc", ChannelStore.getKnownValue(appMarketItem));
        sendRequest("https://stats.tvhelper.example/tvclient/appmarket/i", params, context);

    }

    public final void reportOpenApp(Context context, String packageName, String searchKw) {
        HttpParams2 params = new HttpParams2();
        params.put("bm", packageName);
        params.put("from", searchKw);
        params.put("pc", ChannelStore.getUnknownValue(packageName));
        sendRequest("https://stats.tvhelper.example/tvclient/openapp", params, context);
    }

    public final void reportScreensaver(Context context, String func) {
        HttpParams2 params = new HttpParams2();
        params.put("func", func);
        sendRequest("https://stats.tvhelper.example/tvclient/func/screensaver", params, context);
    }

    public final void reportTvUpdate(Context context, String func) {
        HttpParams2 params = new HttpParams2();
        params.put("func", func);
        sendRequest("https://stats.tvhelper.example/tvclient/func/tvUpdate", params, context);
    }

    public final void reportFunc(Context context, String action) {
        if(context != null && !TextUtils.isEmpty(action)) {
            HttpParams2 params = new HttpParams2();
            params.put("action", action);
            sendRequest("https://stats.tvhelper.example/funcreport", params, context);
        }
    }

    public final void sendRequest(String url, HttpParams2 params, Context context) {
        if (statParams == null) {
            if (context == null) {
                return;
            } else {
                init(context);
            }
        }
        HttpClient2.getInstance().request(url, statParams.toParams(params), BaseApi.EMPTY_CALLBACK);
    }
    public Runnable periodicTask = new Runnable() {
        @Override
        public final void run() {
            HttpParams2 params;
            long lastSentTime = PrefsUtils.getLong(appContext, "statmanagerlastsenttime");
            if (lastSentTime == 0) {
                boolean isUpdate = PrefsUtils.getBoolean(appContext, "installaction", false);
                if (isUpdate) {
                    params = new HttpParams2();
                    params.put("f", "1");
                    params.put("a", "update");
                    params = statParams.toParams(params);
                    HttpClient2.getInstance().request("https://stats.tvhelper.example/tvclient/init", params, sendCallback);
                } else {
                    params = new HttpParams2();
                    params.put("f", "1");
                    params.put("a", "new");
                    params = statParams.toParams(params);
                    HttpClient2.getInstance().request("https://stats.tvhelper.example/tvclient/init", params, sendCallback);
                }
            } else if (isNotToday(lastSentTime)) {
                params = new HttpParams2();
                params.put("f", "0");
                params = statParams.toParams(params);
                HttpClient2.getInstance().request("https://stats.tvhelper.example/tvclient/init", params, sendCallback);
            }
            handler.postDelayed(this, 10 * 60 * 1000);

            reportMonthlyInstalledApps();
        }
    };

    public static boolean isNotToday(long timestamp) {
        Calendar calendarA = Calendar.getInstance();
        calendarA.setTimeInMillis(timestamp);

        Calendar calendarB = Calendar.getInstance();
        calendarB.setTimeInMillis(System.currentTimeMillis());

        int yearA = calendarA.get(Calendar.YEAR);
        int yearB = calendarB.get(Calendar.YEAR);

        if (yearB > yearA) {
            return true;
        } else {
            return yearA == yearB && calendarB.get(Calendar.DAY_OF_YEAR) > calendarA.get(Calendar.DAY_OF_YEAR);
        }
    }

    public HttpCallback sendCallback = new HttpCallback() {
        @Override
        public final void onFailure() {

        }

        @Override
        public final void onResponse(int code, String response) {
            long currentTime = System.currentTimeMillis();
            PrefsUtils.putLong(appContext, "statmanagerlastsenttime", currentTime);
        }
    };

    public static void putIfNotEmpty(HttpParams2 params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = ApkInfoReader.getInstance().getVersionCode(context, context.getPackageName());
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = ApkInfoReader.getInstance().getVersionName(context, context.getPackageName());
        } catch (Exception e) {
            versionName = "";
        }
        return versionName;
    }

    public static String buildQueryString(Context context, String url) {
        HttpParams2 p = new HttpParams2();
        p.put("c", ChannelUtils.getChannel(context));
        p.put("v", getVersionCode(context));
        p.put("vn", getVersionName(context));

        try {
            p.put("m", URLEncoder.encode(Build.MODEL, "utf-8"));
            p.put("h", URLEncoder.encode(Build.HOST, "utf-8"));
            p.put("p", URLEncoder.encode(Build.PRODUCT, "utf-8"));
        } catch (Throwable e) {

        }

        p.put("av", Build.VERSION.SDK_INT);
        p.put("id", DeviceIds.getHashedDeviceId(context));
        p.put("t", System.currentTimeMillis());
        return HttpClient2.buildUrl(url, p);
    }

    static final class StatParams {
        int versionCode;
        String versionName;
        String channel;
        String countryCode;
        String model;
        String product;
        String host;
        int sdkVersion;
        String deviceId;

        private StatParams() {
        }

        public final HttpParams2 toParams(HttpParams2 p) {
            if (p == null) {
                p = new HttpParams2();
            }
            p.put("vn", versionName);
            p.put("vc", versionCode);
            p.put("oc", channel);
            p.put("cc", countryCode);
            p.put("m", model);
            p.put("h", host);
            p.put("av", sdkVersion);
            p.put("p", product);
            p.put("id", deviceId);
            p.put("t", System.currentTimeMillis());
            return p;
        }
    }

    public final void reportMonthlyInstalledApps() {
        final Context context = appContext;
        if (context == null) {
            return;
        }
        String lastYearMonth = (String) PrefsUtils.getValue(context, "install_app_send_stat_last_time", "");
        String yearMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
        Log.i("stattrace", "tryFirstInstallApp yearMonth : " + yearMonth);
        if (!lastYearMonth.equals(yearMonth)) {
            Log.i("stattrace", "install time  :true:");
            List<PackageInfo> packages = ApkInfoReader.getInstance().getInstalledPackages(context);
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < packages.size(); i++) {
                PackageInfo info = packages.get(i);
                if (!ActionChecker.isSystemApp(info)) {
                    builder.append(info.packageName);
                    builder.append(",");
                }
            }

            if (builder.length() > 1) {
                String apps = builder.deleteCharAt(builder.length() - 1).toString();
                HttpParams2 params = new HttpParams2();
                params.put("bm", apps);
                sendRequest("https://stats.tvhelper.example/tvclient/existapp", params, context);
                PrefsUtils.putValue(context, "install_app_send_stat_last_time", yearMonth);
            }
        }
    }

    public final void reportInstalledApps(Context context) {
        long time = (long) PrefsUtils.getValue(context, "install_app_send_stat_last_time2", 0L);
        if ((System.currentTimeMillis() - time) > 4 * 60 * 60 * 1000) {
            List<PackageInfo> packages = ApkInfoReader.getInstance().getInstalledPackages(context);
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < packages.size(); i++) {
                PackageInfo info = packages.get(i);
                if (!ActionChecker.isSystemApp(info)) {
                    builder.append(info.packageName);
                    builder.append(",");
                }
            }
            HttpParams2 params = new HttpParams2();
            if (builder.length() > 1) {
            String apps = compressAndEncode(builder.deleteCharAt(builder.length() - 1).toString());
                params.put("bm", apps);
            }

            params.put("mac", DeviceIds.getMacAddress());
            String sign = getSignatureHash(context);

            if (!TextUtils.isEmpty(sign)) {
                params.put("sign", sign);
            }
            String serviceCreate = (String) PrefsUtils.getValue(context, "serviceCreate", "default");
            if (!TextUtils.isEmpty(serviceCreate) && serviceCreate.equals("serviceCreate")) {
                params.add("kill");
            }
            sendRequest("https://stats.tvhelper.example/tvclient/reportApps", params, context);
            PrefsUtils.putValue(context, "install_app_send_stat_last_time2", System.currentTimeMillis());
        }
    }

    private static String getSignatureHash(Context appContext) {
        Signature[] signatures = ApkInfoReader.getInstance().getSignatures(appContext, "com.android.providers.settings");
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signatures[0].toByteArray());
        try {
            return FileUtils.md5(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Gzip at maximum compression, then Base64-encode the result.
    private static String compressAndEncode(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out) {
                {
                    def.setLevel(Deflater.BEST_COMPRESSION);
                }
            };
            gzip.write(text.getBytes());
            gzip.close();
            byte[] buffer = out.toByteArray();
            out.flush();
            out.close();
            return base64Encode(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final class DeviceIds {

        private static String getDeviceKey(Context context) {
            String deviceId = getDeviceId(context);

            String mac = getMacAddress();

            StringBuilder builder = new StringBuilder(64);
            return builder.append(mac).append(deviceId).toString();
        }

        public static String getDeviceId(Context context) {
            String deviceId = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                }
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
            }
            return deviceId;
        }

        public static String getHashedDeviceId(Context context) {
            String deviceId = getDeviceKey(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return md5(deviceId);
            } else {
                return "";
            }
        }

        private static String md5(String string) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(string.getBytes());
                byte[] digest = md.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xFF));
                }
                string = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                string = "";
            }
            return string;
        }

        // Ethernet MAC followed by Wi-Fi MAC; whatever was read before a failure is kept.
        public static String getMacAddress() {
            String ethernet = "";
            String wlan = "";
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    String name = networkInterface.getDisplayName();
                    if (name != null) {
                        if (name.equals("eth0")) {
                            ethernet = formatMac(networkInterface.getHardwareAddress());
                            if (ethernet.startsWith("0:")) {
                                ethernet = "0" + ethernet;
                            }
                        } else if (name.equals("wlan0")) {
                            wlan = formatMac(networkInterface.getHardwareAddress());
                            if (wlan.startsWith("0:")) {
                                wlan = "0" + wlan;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return ethernet + wlan;
        }

        private static String formatMac(byte[] macAddress) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < macAddress.length; i++) {
                int t = macAddress[i];
                if (t >= 0 && t < 0x10) {
                    builder.append("0");
                    builder.append(Integer.toHexString(t));
                } else if (t >= 0x10) {
                    builder.append(Integer.toHexString(t));
                } else {
                    t = 256 + t;
                    builder.append(Integer.toHexString(t));
                }
                if (i != macAddress.length - 1) {
                    builder.append(":");
                }
            }
            return builder.toString();
        }
    }

    private static String base64Encode(byte[] b) {
        char encodingTable[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
                'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
                'w', 'x', 'y', 'z', '0', '1', '2', '3',
                '4', '5', '6', '7', '8', '9', '+', '/'};
        if (b == null) {
            return null;
        }

        boolean margin = true;
        char[] results;
        byte[] bs = new byte[3];
        int tripleCount = b.length / 3;
        int fillCharCount = b.length % 3;

        if (fillCharCount != 0) {
            margin = false;
        }

        if (margin) {
            results = new char[tripleCount * 4];
        } else {
            results = new char[(tripleCount + 1) * 4];
        }

        int k = 0;
        int g = 0;
        int f = 0;

        while (g < tripleCount) {
            bs[0] = b[k++];
            bs[1] = b[k++];
            bs[2] = b[k++];
            results[f++] = encodingTable[(bs[0] >> 2) & 0x3F];
            results[f++] = encodingTable[((bs[0] & 3) << 4) | ((bs[1] >> 4) & 0xF)];
            results[f++] = encodingTable[((bs[1] & 0xF) << 2) | ((bs[2] >> 6) & 3)];
            results[f++] = encodingTable[bs[2] & 0x3F];
            g++;
        }

        if (!margin) {
            switch (fillCharCount) {
                case 1:
                    bs[0] = b[k++];
                    results[f++] = encodingTable[(bs[0] >> 2) & 0x3F];
                    results[f++] = encodingTable[((bs[0] & 3) << 4)];
                    results[f++] = '=';
                    results[f++] = '=';
                    break;
                case 2:
                    bs[0] = b[k++];
                    bs[1] = b[k++];
                    results[f++] = encodingTable[(bs[0] >> 2) & 0x3F];
                    results[f++] = encodingTable[((bs[0] & 3) << 4) | ((bs[1] >> 4) & 0xF)];
                    results[f++] = encodingTable[((bs[1] & 0xF) << 2)];
                    results[f++] = '=';
                    break;
                default:
            }

        }
        return new String(results);
    }
}
