/*
 * Wraps the default Bluetooth adapter to read and switch its power state and to open Bluetooth
 * settings.
 */
package com.ralvodex.wifi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothController {
    private BluetoothAdapter adapter;
    private Context context;

    public BluetoothController(Context context) {
        this.context = context;
        // The adapter is null on devices without Bluetooth; in that case setState does nothing and
        // isEnabled returns 0.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only 0 disables the adapter; any other value, such as 1 or 2, enables it.
     */
    public void setState(int enabled) {
        if (adapter == null) {
            return;
        }
        if (enabled == 0) {
            adapter.disable();
        } else {

            adapter.enable();

        }
    }

    public int isEnabled() {
        return adapter != null && adapter.isEnabled() ? 1 : 0;
    }
}
