/*
 * Stands in for ActivityManager with a fixed set of running apps. boot clears the lists, sets
 * device memory and registers this app. Each run then installs a package when asked and adds a
 * service and, for a new pid, a process, and it pushes both lists to the shadow again.
 * getProcessMemoryInfo answers from the pid-to-PSS map, and killBackgroundProcesses only records
 * the name. The state is static and shared across tests, so a test calls boot before run.
 */
package com.ralvodex.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Running apps and their memory as a device reports them (Robolectric has none); every package killed. */
@Implements(ActivityManager.class)
public class RunningAppsShadow extends ShadowActivityManager {
    /**
     * Names in call order, duplicates kept.
     */
    public static final List<String> KILLED = new ArrayList<>();
    /**
     * Pid to PSS in KB.
     */
    private static final Map<Integer, Integer> PSS = new HashMap<>();
    private static final List<ActivityManager.RunningServiceInfo> SERVICES = new ArrayList<>();
    private static final List<ActivityManager.RunningAppProcessInfo> PROCESSES = new ArrayList<>();

    /** 3 GB of 4 used; only this app (20 MB) runs. */
    public static void boot() {
        KILLED.clear();
        SERVICES.clear();
        PROCESSES.clear();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 << 30 bytes is 4 GB total; with 1 GB available, 3 GB counts as used.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(AppTestSupport.app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Flags -1 skips installing a package record for this app: pid 10, 20 MB.
        run(AppTestSupport.app().getPackageName(), -1, 10, 20);
    }

    /** A service in that process of its package (installed with those flags unless -1) using that many MB. */
    public static void run(String process, int flags, int pid, int megabytes) {
        // The package is the part before any colon, e.g. "com.ln.flashalert:flashremote" gives
        // "com.ln.flashalert".
        String pkg = process.split(":")[0];
        if (flags >= 0) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.flags = flags;
            // Drops the first four characters, e.g. "com.maps" is labelled "maps"; a shorter name
            // throws.
            p.applicationInfo.nonLocalizedLabel = pkg.substring(4);
            shadowOf(AppTestSupport.app().getPackageManager()).installPackage(p);
            shadowOf(AppTestSupport.app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        }
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, "Sync");
        service.process = process;
        service.pid = pid;
        SERVICES.add(service);
        // put returns null only for a pid not seen before, so a second service in the same pid
        // adds no duplicate process but replaces its PSS.
        if (PSS.put(pid, megabytes * 1024) == null) {
            PROCESSES.add(new ActivityManager.RunningAppProcessInfo(process, pid, new String[]{pkg}));
        }
        ShadowActivityManager manager = shadowOf(AppTestSupport.app().getSystemService(ActivityManager.class));
        // The whole lists are handed over again after each addition.
        manager.setServices(SERVICES);
        manager.setProcesses(PROCESSES);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        // Answers only the first pid, in KB, in a one-element array; an unknown pid yields null,
        // which unboxing turns into a NullPointerException.
        info.dalvikPss = PSS.get(pids[0]);
        return new Debug.MemoryInfo[]{info};
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        // Records only; nothing is removed from the process or service lists.
        KILLED.add(packageName);
    }
}
