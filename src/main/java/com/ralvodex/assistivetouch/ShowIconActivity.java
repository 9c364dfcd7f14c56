/*
 * Starts EasyTouchService with a fixed start-foreground action and finishes at once without ever
 * setting a layout, so nothing of its own is displayed.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodex.service.EasyTouchService;

public class ShowIconActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent startService = new Intent(this, EasyTouchService.class);
		startService.setAction("com.truiton.foregroundservice.action.startforeground");
		startService(startService);
		finish();
	}
}
