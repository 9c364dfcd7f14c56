package com.ralvodex.wifi;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvodex.assistivetouch.DeviceAdminActivity;
import com.ralvodex.service.EasyTouchDeviceAdminReceiver;

/**
 * Locks the screen through DevicePolicyManager once the app is an active device admin, and
 * otherwise opens DeviceAdminActivity to request admin rights. lockDevice is the entry point: it
 * fetches policyManager and adminComponent, which lockScreen then relies on.
 */
public class QuickActionLauncher {

    private Context context;

    private ComponentName adminComponent;
    private DevicePolicyManager policyManager;

    public QuickActionLauncher(Context context) {

        this.context = context;

    }

    /**
     * Called only from lockDevice after the admin check, so policyManager is already set here.
     */
    private void lockScreen() {

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock(context.getPackageName());

        // On Ice Cream Sandwich and later, with a keyguard lock available, the sequence is:
        // disable the keyguard, lock, lock again, then re-enable the keyguard. Without a lock, or
        // on older versions, it locks once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (keyguardLock != null) {

                keyguardLock.disableKeyguard();
                policyManager.lockNow();

            }

            policyManager.lockNow();

            if (keyguardLock != null) {

                keyguardLock.reenableKeyguard();

            }

        } else {

            policyManager.lockNow();

        }

    }

    /**
     * Lookups run on every call, so the admin state is checked fresh each time, for example after
     * the user grants admin in DeviceAdminActivity.
     */
    public void lockDevice() {

        policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, EasyTouchDeviceAdminReceiver.class);

        if (policyManager.isAdminActive(adminComponent)) {

            lockScreen();

        } else {

            Intent intent = new Intent(context, DeviceAdminActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }

    }
}
