/*
 * Shows the result screen after a memory boost. onCreate loads a native ad whose FrameLayout parent
 * is revealed when the listener's onAdLoaded() runs, then reads preference flags and the intent. If
 * memory was released, a rocket animation plays and leads into showResults; if not, "Already
 * Boosted!" is shown and showResults runs at once. showResults hides the charge-boost prompt and
 * animates the done icon and texts in with one shared animation. Tapping the done icon or text
 * finishes the activity, tapping the prompt stores the fast-charge flag and animates the prompt
 * away, and the back key is ignored.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralvodex.util.AppUtils;
import com.ralvodex.util.PreferenceHelper;

public class PhoneBoostDoneActivity extends Activity implements View.OnClickListener{

	private TextView doneText;
	private TextView resultText;
	private TextView noticeText;
	private Animation doneAnimation;
	private Animation goneAnimation;
	private FrameLayout doneIconContainer;
	private ImageView  doneIcon;
	private ImageView rocketView;
	private AnimationDrawable rocketAnimation;
	private LinearLayout chargeBoostContainer;
	private boolean closeOnDone;
	private PreferenceHelper preferences;
	/**
	 * Read from the preference under MainActivity.premiumKey with a default of false; together
	 * with MainActivity.serviceEnabled it decides whether the first setup block in onCreate runs.
	 */
	private boolean boostEnabled;
	/**
	 * True unless the intent carries the PreferenceHelper.noBoost extra set to true; a missing
	 * extra reads as false, so by default the memory-released branch is taken.
	 */
	private boolean memoryReleased;
	
	/**
	 * Left empty, so the back key does nothing here and the user leaves by tapping the done icon
	 * or text.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clean_up_done_icon_container:
		case R.id.clean_up_tv_done:
			// Both branches call finish(), so the screen closes whatever closeOnDone holds.
			if(closeOnDone){
				finish();
			}else{
				finish();
			}
			break;
		case R.id.charge_boost_setting_container:
			// goneAnimation's end listener, set in onCreate, hides the container. The flag is
			// written true under the same key that onCreate reads it from.
			chargeBoostContainer.startAnimation(goneAnimation);
			PreferenceHelper.getInstance(this).putBoolean(SettingChargeActivity.fastChargeKey, true);
			break;
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_boost_done);
		NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				FrameLayout container = (FrameLayout) adView
						.getParent();
				container.setVisibility(View.VISIBLE);
			};
		});
		 AdRequest request = new AdRequest.Builder().build();
		 adView.loadAd(request);
		chargeBoostContainer = (LinearLayout) findViewById(R.id.charge_boost_setting_container);
		chargeBoostContainer.setOnClickListener(this);
		preferences = PreferenceHelper.getInstance(this);
		// fastChargeEnabled defaults to true and noCharge to false, so with neither preference
		// saved the check below leaves the prompt as it is.
		boolean fastChargeEnabled = preferences.getBoolean(SettingChargeActivity.fastChargeKey, true);
		boolean noCharge = preferences.getBoolean(ConfirmChargeActivity.dontRemindCharge, false);
		boostEnabled = preferences.getBoolean(MainActivity.premiumKey, false);
		memoryReleased = !getIntent().getBooleanExtra(PreferenceHelper.noBoost, false);
		// Runs when the service flag is set or the premium flag is false. It hides the prompt only
		// if fast charge is off and the charge reminder was dismissed, then looks up views, loads
		// animations and wires listeners. The same setup follows unconditionally below, and its
		// assignments replace the fields set here.
		if (MainActivity.serviceEnabled || !boostEnabled) {
			if(!fastChargeEnabled && noCharge){
				chargeBoostContainer.setVisibility(View.GONE);
			}

			String cleanSize = getIntent().getStringExtra("size");
			final Animation delayAnimation = AnimationUtils.loadAnimation(this,R.anim.delay_anim);
			rocketView = (ImageView)findViewById(R.id.clean_up_rocket);
			rocketView.setBackgroundResource(R.drawable.anim_boost_done);
			doneIconContainer = (FrameLayout)findViewById(R.id.clean_up_done_icon_container);
			doneText = (TextView)findViewById(R.id.clean_up_tv_done);
			doneText.setOnClickListener(this);
			doneIconContainer.setOnClickListener(this);
			noticeText = (TextView)findViewById(R.id.clean_up_done_tv_notice);
			resultText = (TextView)findViewById(R.id.clean_up_done_tv_result);
			doneIcon = (ImageView)findViewById(R.id.clean_done_iv_done);
			doneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
			goneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);
			getIntent().getBooleanExtra(PreferenceHelper.extraClean,false);

			if(memoryReleased){
				resultText.setText("Memory released: "+cleanSize);
				rocketView.startAnimation(delayAnimation);
				rocketAnimation = (AnimationDrawable) rocketView.getBackground();
				rocketAnimation.start();
				delayAnimation.start();
			}else {
				resultText.setText("Already Boosted!");
				showResults();
			}
			delayAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					showResults();	
				}
			});
			
			
			goneAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					chargeBoostContainer.setVisibility(View.GONE);
					
				}
			});
			doneAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				
				}
			});
		}
		// Runs on every path, so the charge-boost prompt ends up hidden regardless of the
		// preference check above.
		chargeBoostContainer.setVisibility(View.GONE);
		
		String cleanSize = getIntent().getStringExtra("size");
		final Animation delayAnimation = AnimationUtils.loadAnimation(this,R.anim.delay_anim);
		rocketView = (ImageView)findViewById(R.id.clean_up_rocket);
		rocketView.setBackgroundResource(R.drawable.anim_boost_done);
		doneIconContainer = (FrameLayout)findViewById(R.id.clean_up_done_icon_container);
		doneText = (TextView)findViewById(R.id.clean_up_tv_done);
		doneText.setOnClickListener(this);
		doneIconContainer.setOnClickListener(this);
		noticeText = (TextView)findViewById(R.id.clean_up_done_tv_notice);
		resultText = (TextView)findViewById(R.id.clean_up_done_tv_result);
		doneIcon = (ImageView)findViewById(R.id.clean_done_iv_done);
		doneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_done_anim);
		goneAnimation = AnimationUtils.loadAnimation(this, R.anim.ic_gone_anim);
		getIntent().getBooleanExtra(PreferenceHelper.extraClean,false);

		if(memoryReleased){
			// The "size" extra is the text shown after "Memory released: ". When it is absent,
			// AppUtils.cleanMemory(this, false) is called and its result plus " MB" is used, so a
			// return of 120 gives "Memory released: 120 MB".
			if(cleanSize == null){
				cleanSize = AppUtils.cleanMemory(this, false)+" MB";
			}
			resultText.setText("Memory released: "+cleanSize);
			// The delay_anim view animation and the frame-by-frame rocket drawable run together.
			// The drawable is the background set from anim_boost_done, and showResults waits for
			// delayAnimation to end through the listener below.
			rocketView.startAnimation(delayAnimation);
			rocketAnimation = (AnimationDrawable) rocketView.getBackground();
			rocketAnimation.start();
			delayAnimation.start();
		}else {
			resultText.setText("Already Boosted!");
			showResults();
		}
		// Setting the listener after the start still takes effect, because the animation reports
		// its end during a later draw.
		delayAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				showResults();	
			}
		});
		
		
		goneAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				chargeBoostContainer.setVisibility(View.GONE);
				
			}
		});
		// This listener has no actions; doneAnimation is the single instance shared by all four
		// views in showResults.
		doneAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			
			}
		});
	}
	
	/**
	 * Hides the charge-boost prompt, then makes the done icon, result, notice and done text
	 * visible and starts the same doneAnimation on each so they move in step. It is called
	 * directly in the already-boosted case and from delayAnimation's end otherwise.
	 */
	public void showResults(){
		chargeBoostContainer.setVisibility(View.GONE);
		doneIcon.setVisibility(View.VISIBLE);
		doneIcon.startAnimation(doneAnimation);
		resultText.setVisibility(View.VISIBLE);
		resultText.startAnimation(doneAnimation);
		noticeText.setVisibility(View.VISIBLE);
		noticeText.startAnimation(doneAnimation);
		doneText.setVisibility(View.VISIBLE);
		doneText.startAnimation(doneAnimation);
	}
	
	
}
