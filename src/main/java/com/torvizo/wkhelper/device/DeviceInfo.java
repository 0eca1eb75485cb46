/*
 * Collects a snapshot of device properties into a JSON string each time toJson is called. The
 * Build values are captured when the object is created. Memory, storage, screen, CPU, kernel and
 * root details are read fresh on every call and also stored in the fields. Most entries come from
 * the util helpers, and two sysfs files supply CPU0's minimum and maximum frequency.
 */
package com.torvizo.wkhelper.device;

import android.content.Context;
import android.os.Build;

import com.torvizo.wkhelper.util.SystemUtils;
import com.torvizo.wkhelper.util.DeviceNameStore;
import com.torvizo.wkhelper.util.DeviceUtils;
import com.torvizo.wkhelper.util.MacAddressUtils;
import com.torvizo.wkhelper.common.StorageUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息采集类.
 * 可以获取设备各种信息.
 */
public final class DeviceInfo {

    /**
     * Used for the memory, storage and screen entries; the Context passed to toJson serves only
     * the three name entries.
     */
    private Context context;
    private String osVersion = Build.VERSION.RELEASE;
    private String deviceModel = Build.MODEL;
    private String brand = Build.BRAND;
    private long availableMemory;
    private long totalMemory;
    private long availableDiskSize;
    private long totalDiskSize;
    private int widthPixels;
    private int heightPixels;
    private int densityDpi;
    private String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    private String cpuArch;
    private int processorCount;
    private String kernelVersion;
    private boolean adbEnabled;
    private boolean rooted;
    private long cpuMinFreq;
    private long cpuMaxFreq;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Reads the first line of the sysfs file, a frequency in kHz. On an IOException the field
     * keeps its previous value, which is 0 before any successful read, and the file is closed
     * whenever it was opened.
     */
    private long readCpuMinFreq() {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq",
                    "r");
            cpuMinFreq = Integer.valueOf(f.readLine());
        } catch (IOException e) {
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (IOException e) {
            }
        }
        return cpuMinFreq;
    }

    /**
     * Uses the same scheme as readCpuMinFreq, applied to the maximum frequency file.
     */
    private long readCpuMaxFreq() {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
                    "r");
            cpuMaxFreq = Integer.valueOf(f.readLine());
        } catch (IOException e) {
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (IOException e) {
            }
        }
        return cpuMaxFreq;
    }

    private boolean isRooted() {
        rooted = DeviceUtils.hasSuBinary();
        return rooted;
    }

    /**
     * The entries are put in a fixed order inside one try; if any put throws JSONException, the
     * remaining entries are skipped and the partial object is still returned.
     */
    public final String toJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceName", deviceModel);
            json.put("brand", brand);
            json.put("osVersion", osVersion);
            availableMemory = SystemUtils.getAvailableMemory(this.context);
            json.put("availableMemory", availableMemory);
            totalMemory = SystemUtils.getTotalMemory(this.context);
            json.put("totalMemory", totalMemory);
            // External storage is reported when it is mounted, otherwise the data partition, for
            // both the available and the total size.
            if (StorageUtils.isExternalStorageMounted()) {
                availableDiskSize = StorageUtils.getExternalAvailableSize();
            } else {
                availableDiskSize = StorageUtils.getDataAvailableSize();
            }
            json.put("availableDiskSize", availableDiskSize);
            if (StorageUtils.isExternalStorageMounted()) {
                totalDiskSize = StorageUtils.getExternalTotalSize();
            } else {
                totalDiskSize = StorageUtils.getDataTotalSize();
            }
            json.put("totalDiskSize", totalDiskSize);
            widthPixels = this.context.getResources().getDisplayMetrics().widthPixels;
            json.put("widthPixels", widthPixels);
            heightPixels = this.context.getResources().getDisplayMetrics().heightPixels;
            json.put("heightPixels", heightPixels);
            densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
            // The "density" key carries densityDpi, such as 320, rather than a scale factor.
            json.put("density", densityDpi);
            json.put("sdkVersion", sdkVersion);
            json.put("mac", MacAddressUtils.getMacAddress(this.context));
            // cpuName holds the JVM's os.arch property, such as aarch64, not a processor model.
            cpuArch = System.getProperty("os.arch");
            json.put("cpuName", cpuArch);
            processorCount = Runtime.getRuntime().availableProcessors();
            json.put("processer", processorCount);
            // The kernel entry joins os.name and os.version with a single space.
            kernelVersion = System.getProperty("os.name") + " "
                    + System.getProperty("os.version");
            json.put("kernel", kernelVersion);
            // The "adb" entry takes its value from hasRootSession.
            adbEnabled = DeviceUtils.hasRootSession();
            json.put("adb", adbEnabled);
            json.put("root", isRooted());
            json.put("cpuMinFreq", readCpuMinFreq());
            json.put("cpuMaxFreq", readCpuMaxFreq());

            // These three name entries use the toJson parameter rather than the stored context.
            json.put("deviceMatchName", DeviceNameStore.getMatchedName(context));
            json.put("deviceUserMakeName", DeviceNameStore.getUserMadeName(context));
            json.put("deviceReportedName", DeviceNameStore.getReportedName(context));

        } catch (JSONException jsonException) {
        }
        return json.toString();
    }
}
