/*
 * Shows the charge confirmation layout and exposes a preference key name for a "don't remind"
 * choice.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.os.Bundle;

public class ConfirmChargeActivity extends Activity{
	public static String dontRemindCharge = "dont_remind_charge";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_charge);
	}
}
