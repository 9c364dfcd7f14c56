/*
 * Static helpers: unitIndex picks a unit by dividing by 1024 up to GB, and formatSizeNumber,
 * getSizeUnit and formatSize build text from it. The memory helpers query
 * ActivityManager.MemoryInfo anew on every call. cleanMemory kills background processes package by
 * package and reports the gain in available memory.
 */
package com.ralvodex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/** Sizes as text, the device's memory, and which packages the boost may list and kill. */
public class AppUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** Persistent apps are kept running by the system: they are never listed. */
    public static boolean isProtectedPackage(PackageInfo p) {
        return p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
    }

    /**
     * Set for apps on the system image; cleanMemory skips these unless includeSystem is true.
     */
    public static boolean isSystemPackage(PackageInfo p) {
        return p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Stops at GB, the last unit, so larger sizes stay in GB: 2 TB gives index 3. Negative values
     * and values under 1024 give 0, which is B.
     */
    private static int unitIndex(long bytes) {
        int i = 0;
        while (bytes >= 1024 && i < UNITS.length - 1) {
            bytes /= 1024;
            i++;
        }
        return i;
    }

    /** The number part of a size: whole numbers up to MB, one decimal for GB. */
    public static String formatSizeNumber(long bytes) {
        int i = unitIndex(bytes);
        // For 1536 bytes the index is 1 and the value 1.5, printed with "%.0f" as 2, so formatSize
        // gives "2 KB"; 3221225472 bytes gives "3.0 GB".
        double value = bytes / Math.pow(1024, i);
        return String.format(Locale.US, i == UNITS.length - 1 ? "%.1f" : "%.0f", value);
    }

    public static String getSizeUnit(long bytes) {
        return UNITS[unitIndex(bytes)];
    }

    public static String formatSize(long bytes) {
        return formatSizeNumber(bytes) + " " + getSizeUnit(bytes);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getUsedRamText(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return formatSize(info.totalMem - info.availMem) + " / " + formatSize(info.totalMem);
    }

    public static int getUsedRamPercent(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        // Returns 0 for a zero total; with 4 GB total and 1 GB available it computes 3 GB × 100 /
        // 4 GB = 75.
        return info.totalMem == 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /** Kills the background processes of the other apps (system ones only when asked); returns the MB freed. */
    public static long cleanMemory(Context context, boolean includeSystem) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        long availableBefore = getMemoryInfo(context).availMem;
        // Every package of every running process is checked, so a package listed under several
        // processes gets a kill call each time; the app's own package is always spared.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                try {
                    PackageInfo p = packageManager.getPackageInfo(packageName, 0);
                    if (!packageName.equals(context.getPackageName()) && (includeSystem || !isSystemPackage(p))) {
                        manager.killBackgroundProcesses(packageName);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // gone already
                }
            }
        }
        // The gain is availMem after minus availMem before, floored at 0 and divided by 1048576,
        // so 3.7 MB comes out as 3.
        return Math.max(0, getMemoryInfo(context).availMem - availableBefore) / 1048576L;
    }
}
