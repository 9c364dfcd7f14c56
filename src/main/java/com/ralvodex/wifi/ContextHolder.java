package com.ralvodex.wifi;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralvodex.service.GlobalPerformService;

/** The keys the popup presses: home, recents, and the notification shade. */
public class ContextHolder {

	private Context context;

	public ContextHolder(Context context) {
		this.context = context;

	}

	public void pressHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void pressRecents() {
		performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
	}

	public void openNotifications() {
		performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
	}

	// Recents and the shade need the accessibility service; while it is off its settings open.
	private void performGlobalAction(int action) {
		if (GlobalPerformService.instance != null) {
			GlobalPerformService.instance.performGlobalAction(action);
		} else {
			Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Toast.makeText(context, "Turn on accessibility for Assistive Touch  to use this function", Toast.LENGTH_LONG).show();
		}
	}

}
