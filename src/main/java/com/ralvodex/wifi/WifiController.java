/*
 * Wraps the system WifiManager to open the Wi-Fi settings screen, switch Wi-Fi on or off, and
 * report whether it is on. The same 0/1 encoding is used in both directions.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class WifiController {
	private WifiManager wifiManager;
	private Context context;

	public WifiController(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public void openSettings() {
		Intent intentOpenWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// The context may not be an activity, so the settings screen is started in a new task.
		intentOpenWifi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentOpenWifi);
	}
	
	// 0 turns wifi off, any other value turns it on
	public void setState(int state){
		
		if(state == 0)
			wifiManager.setWifiEnabled(false);
		else
			wifiManager.setWifiEnabled(true);
		
	}
	
	/**
	 * Returns 1 when Wi-Fi is enabled and 0 otherwise, matching the values setState accepts.
	 */
	public int getWifiState(){
		if(wifiManager.isWifiEnabled())
			return 1;
		else return 0;
	}

}
