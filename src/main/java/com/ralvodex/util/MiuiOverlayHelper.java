/*
 * isMiui reads a system property through reflection, and hasOverlayPermission checks the
 * draw-over-other-apps grant. getPermissionIntent only builds an intent for the vendor's per-app
 * permission editor; the caller must start it.
 */
package com.ralvodex.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/** MIUI keeps its own switch for drawing over other apps: detects MIUI, reads that switch, opens it. */
public class MiuiOverlayHelper {
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isMiui() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // A missing property comes back as an empty string, which means not MIUI; any
            // reflection failure also yields false.
            return !"".equals(get.invoke(null, "ro.miui.ui.version.name"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        // From API 23 the public check is used; below that, the hidden AppOpsManager.checkOp is
        // called through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(ops, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // If that reflective call fails, the permission is taken as granted.
            return true;
        }
    }

    public static Intent getPermissionIntent(Context context, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", packageName);
        return intent;
    }
}
