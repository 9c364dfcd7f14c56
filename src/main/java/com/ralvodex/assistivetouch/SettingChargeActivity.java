/*
 * Only shows the charge settings layout; its public fastChargeKey names the preference that other
 * screens use for the fast-charge flag.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.os.Bundle;

public class SettingChargeActivity extends Activity {
	public static String fastChargeKey ="fast_charge";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_charge);
	}
	
	
	
}
