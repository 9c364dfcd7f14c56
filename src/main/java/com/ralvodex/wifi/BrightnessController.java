/*
 * Keeps the Context passed to its constructor and defines nothing else.
 */
package com.ralvodex.wifi;

import android.content.Context;

public class BrightnessController {
	private Context context;

	public BrightnessController(Context context) {
		this.context = context;
	}
}
