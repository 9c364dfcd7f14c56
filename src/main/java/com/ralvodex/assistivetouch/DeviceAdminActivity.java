package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodex.service.EasyTouchDeviceAdminReceiver;

/** Asks the system to make the app a device admin, so that Lock can lock the screen. */
public class DeviceAdminActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, EasyTouchDeviceAdminReceiver.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Lock the screen from the floating button");
        startActivity(intent);
        finish();
    }
}
