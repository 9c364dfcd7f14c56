package com.ralvodex.service;

import android.app.admin.DeviceAdminReceiver;

/** Device admin (force-lock) that lets the Lock action lock the screen. */
public class EasyTouchDeviceAdminReceiver extends DeviceAdminReceiver {
}
