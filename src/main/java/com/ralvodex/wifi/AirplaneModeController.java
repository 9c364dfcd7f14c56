/*
 * Reads the airplane-mode flag from system settings and opens the airplane-mode settings screen
 * from a non-Activity context.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirplaneModeController {
	private Context context;

	public AirplaneModeController(Context context) {
		this.context = context;
	}
	
	public void openSettings() {
		Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);	
	}
	
	public boolean isAirplaneModeOn() {
		// A missing setting defaults to 0, so it reads as off; any nonzero value counts as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
}
