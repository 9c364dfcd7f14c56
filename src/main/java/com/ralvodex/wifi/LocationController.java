/*
 * Reports whether the GPS location provider is enabled and opens the location-source settings
 * screen.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController {
	private LocationManager locationManager;
	private Context context;

	public LocationController(Context context) {
		this.context = context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

	}

	public void openLocationSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public int isGpsEnabled() {
		// Returns 1 or 0 rather than a boolean so the value can go straight into an ActionItem
		// state; network-based location is not considered.
		return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 0 : 1;
	}

}
