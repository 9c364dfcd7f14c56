/*
 * Stores the given Context in a field and has no other members.
 */
package com.ralvodex.wifi;

import android.content.Context;

public class MobileDataController {
	private Context context;

	public MobileDataController(Context context) {
		this.context = context;
	}
}
