/*
 * Main settings menu. Tapping the display or panel row starts DisplaySettingActivity or
 * PanelSettingActivity with a slide-in transition. The gift icon shows a rate message and opens
 * the app's store page, and the up container closes the screen. A native ad is loaded and its
 * FrameLayout parent is shown when the listener's onAdLoaded() runs.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralvodex.view.animation.TransitionUtils;

public class SettingActivity extends Activity {
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i;
			// The navigation cases return right after applySlideIn, so they skip the applySlideOut
			// at the end. Only the gift and up cases break out and reach it, and unknown ids
			// return with no transition.
			switch (v.getId()) {
			case R.id.bt_display_setting_container:
				i = new Intent(SettingActivity.this,
						DisplaySettingActivity.class);
				SettingActivity.this.startActivity(i);
				TransitionUtils.applySlideIn(SettingActivity.this);
				return;
			case R.id.bt_panel_setting_container:
				i = new Intent(SettingActivity.this,
						PanelSettingActivity.class);
				SettingActivity.this.startActivity(i);
				TransitionUtils.applySlideIn(SettingActivity.this);
				return;		
			case R.id.ivGift:
				   Toast.makeText(
						   SettingActivity.this,
						   getResources().getString(R.string.rate_content), Toast.LENGTH_SHORT).show();
				   // The package name is fixed here instead of being read from the context, and
				   // the store URL built from it also carries a language parameter.
				   final String appPackageName = "com.ralvodex.assistivetouch";
				   i = new Intent(Intent.ACTION_VIEW);
				    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName+"&hl=en"));
				    startActivity(i);
				break;
			case R.id.container_up:
				finish();
				break;
			default:
				return;
			}
			TransitionUtils.applySlideOut(SettingActivity.this);
		}
	};

	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity before the slide-out transition is applied.
		super.onBackPressed();
		TransitionUtils.applySlideOut(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				FrameLayout container = (FrameLayout) adView.getParent();
				container.setVisibility(View.VISIBLE);
			};
		});
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		((RelativeLayout) findViewById(R.id.bt_panel_setting_container))
				.setOnClickListener(clickListener);
		((RelativeLayout) findViewById(R.id.bt_display_setting_container))
				.setOnClickListener(clickListener);
		((LinearLayout) findViewById(R.id.container_up))
		.setOnClickListener(clickListener);
		((ImageView) findViewById(R.id.ivGift))
		.setOnClickListener(clickListener);
		}

}
