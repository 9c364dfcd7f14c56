/*
 * Starts another installed app from its package's launcher intent and reports whether the start
 * succeeded.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class AppLauncher {
	PackageManager packageManager;
	Context context;

	public AppLauncher(Context context) {
		this.context = context;
		packageManager = this.context.getPackageManager();

	}

	/**
	 * Returns false without any message when the package has no launch intent. If startActivity
	 * throws, it also returns false and shows a "Not found" toast.
	 */
	public boolean launch(String packageName) {
		boolean launched = false;
		Intent i = packageManager.getLaunchIntentForPackage(packageName);
		if (i != null) {
			try {
				context.startActivity(i);
				launched = true;
			} catch (Exception ex) {
				Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show();
				launched = false;
			}
		}
		return launched;
	}

}
