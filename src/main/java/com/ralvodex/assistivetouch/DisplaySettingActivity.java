/*
 * Shows the display settings screen for the floating touch button, where the user picks an
 * animation speed, a button size and a button transparency. In onCreate it wires the listeners
 * first, then restores the stored values from the shared EasyTouchApplication object. A value of
 * -1 from the application means nothing is stored, so the screen falls back to the normal
 * animation and to 50 on both bars. Each saved change is written to the application object and
 * followed by launchTouchService, so the running service gets a new start command after every
 * change.
 */
package com.ralvodex.assistivetouch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralvodex.service.EasyTouchService;
import com.ralvodex.view.animation.TransitionUtils;

public class DisplaySettingActivity extends FragmentActivity {

    private RadioGroup animRadioGroup;
    private RadioButton animSmoothButton;
    private RadioButton animNormalButton;
    private RadioButton animQuickButton;
    private EasyTouchApplication app;
    private SeekBar sizeSeekBar;
    private SeekBar alphaSeekBar;

    // Method to launch Easy Touch Service
    public void launchTouchService() {
        Intent intent = new Intent(this, EasyTouchService.class);
        // Uses the same start action as MainActivity.startFloatService. The intent carries no
        // extras, so any new value reaches the service only through what was stored on the
        // application object.
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        startService(intent);
    }

    /**
     * Saves only when the finger is released. onProgressChanged is empty, so neither dragging nor
     * the setProgress calls in onCreate store a value or restart the service.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Both bars share this listener and are told apart by view id. The raw progress is
            // stored as is, so a release at 30 saves 30.
            switch (seekBar.getId()){
                case R.id.display_setting_seekbar_size:
                    app.setButtonSize(seekBar.getProgress());
                    launchTouchService();
                    break;

                case R.id.display_setting_seekbar_alpha:
                    app.setButtonAlpha(seekBar.getProgress());
                    launchTouchService();
                    break;
            }
        }
    };

    /**
     * Attached in onCreate before the stored type is restored. The restoring setChecked call
     * therefore also runs this listener, which saves the same type again and restarts the service
     * each time the screen opens. Codes 1, 2 and 3 mean smooth, normal and quick, matching the
     * restore switch below.
     */
    RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId){
                case R.id.display_setting_rb_anim_smooth:
                    // The group has already checked this button before calling back, so this
                    // setChecked call changes nothing.
                    animSmoothButton.setChecked(true);
                    app.setAnimationType(1);
                    launchTouchService();
                    break;

                case R.id.display_setting_rb_anim_normal:
                    animNormalButton.setChecked(true);
                    app.setAnimationType(2);
                    launchTouchService();
                    break;

                case R.id.display_setting_rb_anim_quick:
                    animQuickButton.setChecked(true);
                    app.setAnimationType(3);
                    launchTouchService();
                    break;
            }

        }
    };


    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.display_setting_layout_back_container:
                    // applySlideOut follows finish here, just as it follows super.onBackPressed
                    // below, so both ways of leaving use the same exit transition.
                    finish();
                    TransitionUtils.applySlideOut(DisplaySettingActivity.this);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionUtils.applySlideOut(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_setting_activity_layout);

        // The ad's parent must be a FrameLayout. It is only made visible once an ad has loaded, so
        // the space stays in its layout state until then.
        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((FrameLayout) adView.getParent()).setVisibility(View.VISIBLE);
            }
        });
        // Build the ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start the ad request
        adView.loadAd(adRequest);

        // The application class must be EasyTouchApplication, or this cast fails.
        app = (EasyTouchApplication)getApplicationContext();

        RelativeLayout layoutBackContainer = (RelativeLayout)findViewById(R.id.display_setting_layout_back_container);
        layoutBackContainer.setOnClickListener(backClickListener);

        animRadioGroup = (RadioGroup)findViewById(R.id.display_setting_rg_anim);
        animSmoothButton = (RadioButton)findViewById(R.id.display_setting_rb_anim_smooth);
        animNormalButton = (RadioButton)findViewById(R.id.display_setting_rb_anim_normal);
        animQuickButton = (RadioButton)findViewById(R.id.display_setting_rb_anim_quick);
        animRadioGroup.setOnCheckedChangeListener(radioGroupListener);

        sizeSeekBar = (SeekBar)findViewById(R.id.display_setting_seekbar_size);
        alphaSeekBar = (SeekBar)findViewById(R.id.display_setting_seekbar_alpha);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Retrieve data for appearance
        int animType = app.getAnimationType();
        int size = app.getButtonSize();
        int alpha = app.getButtonAlpha();

        // -1 selects normal. A stored value other than 1, 2 or 3 matches no case, so no button
        // gets checked.
        if(animType == -1){
            animNormalButton.setChecked(true);
        }
        else{
            switch (animType){
                case 1:
                    animSmoothButton.setChecked(true);
                    break;

                case 2:
                    animNormalButton.setChecked(true);
                    break;

                case 3:
                    animQuickButton.setChecked(true);
                    break;
            }
        }

        // A stored size of 30 restores progress 30, while -1 restores 50. No release event fires
        // here, so nothing is saved back.
        if(size == -1){
            sizeSeekBar.setProgress(50);
        }
        else{
            sizeSeekBar.setProgress(size);
        }

        if(alpha == -1){
            alphaSeekBar.setProgress(50);
        }
        else{
            alphaSeekBar.setProgress(alpha);
        }

    }
}
