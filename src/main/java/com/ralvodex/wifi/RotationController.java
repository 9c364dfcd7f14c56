/*
 * Reads and writes the system auto-rotate (accelerometer rotation) setting.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

public class RotationController {
	private Context context;

	public RotationController(Context context) {
		this.context = context;
	}

	/**
	 * Returns the stored setting value, normally 0 or 1, and returns 0 after logging a stack trace
	 * when the setting does not exist.
	 */
	public int getAutoRotate() {
		int rotationIsOn = 0;
		try {
			rotationIsOn = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		}

		catch (SettingNotFoundException e) {

			e.printStackTrace();

		}
		return rotationIsOn;
	}

	/**
	 * Writes val unchanged, so callers must pass 0 or 1.
	 */
	public void setState(int val) {

		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, val);
	}

}
