/*
 * Runs the home screen of the floating touch app. On creation it loads settings into the shared
 * EasyTouchApplication, requests the overlay permission when needed, and starts EasyTouchService
 * whatever that request returns. Tapping a row either opens a dialog whose selection callback
 * stores a value on the application object and re-sends the start command, or opens another
 * screen, the store page, or a feedback mail. The uninstall row leads through a confirmation popup
 * that stops the service, clears the switch and removes the device-admin grant. One interstitial
 * ad and one AdRequest are shared by every screen path that loads or shows an ad.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralvodex.model.ColorSelectListener;
import com.ralvodex.model.IconSelectListener;
import com.ralvodex.util.MiuiOverlayHelper;
import com.ralvodex.service.EasyTouchDeviceAdminReceiver;
import com.ralvodex.service.EasyTouchService;
import com.ralvodex.view.dialog.ColorDialog;
import com.ralvodex.view.dialog.IconDialog;
import com.ralvodex.view.dialog.RateDialog;
import com.ralvodex.view.dialog.UninstallDialog;
import com.ralvodex.view.animation.TransitionUtils;

import java.lang.reflect.Field;

public class MainActivity extends Activity implements OnClickListener {

    private RelativeLayout backgroundLayout;
    private RelativeLayout themeLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout rateLayout;
    private RelativeLayout rel1Layout;
    private RelativeLayout uninstallLayout;
    /**
     * Public so other code can set its state. Its change listener turns the service on and off, so
     * setting it in code also sends the matching command.
     */
    public SwitchButton assistiveTouchSwitch;
    private TextView feedbackText;
    private TextView rateText;
    private TextView assistiveTouchText;
    private TextView uninstallText;
    private TextView titleText;

    int selectedIndex = -1;
    int counter = 0;

    /**
     * Holds the request built last in onCreate. Later interstitial loads reuse this same object.
     */
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    public static String premiumKey = "is_premium";
    private boolean firstLaunch = true;
    public static boolean isPremium = true;
    public static boolean serviceEnabled = true;
    public static boolean overlayEnabled;
    /**
     * Records only the last start or stop command sent from this activity, not whether the service
     * is actually running.
     */
    private boolean serviceRunning = false;

    private EasyTouchApplication app;
    private boolean dialogShown = false;

    private void showUpgradeDialog(Context ctx) {
        try {
            // Starts loading a fresh interstitial so that one may be ready by the time the upgrade
            // button is pressed.
            interstitialAd.loadAd(adRequest);

            Rect displayRectangle = new Rect();
            // The context must be an Activity, because the visible frame of its window sets the
            // popup width below.
            Window window = ((Activity) ctx).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View v = inflater.inflate(R.layout.upgrade_account_popup, null);
            TextView title = (TextView) v.findViewById(R.id.tv_upgrade_account);
            TextView cancel = (TextView) v.findViewById(R.id.btn_cancel);
            TextView upgrade = (TextView) v.findViewById(R.id.btn_upgrade);
            LinearLayout buttonsLayout = (LinearLayout) v.findViewById(R.id.buttons_layout);
            buttonsLayout.setPadding(20, 0, 20, 25);

            cancel.setTypeface(buttonTypeface);
            upgrade.setTypeface(buttonTypeface);
            title.setTypeface(bodyTypeface);

            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            upgrade.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }

                    // stopService ends the service directly, while stopFloatService only sends a
                    // stop action. Unchecking the switch then also runs its listener, which sends
                    // that stop action and clears serviceRunning.
                    Intent stopIntent = new Intent(MainActivity.this, EasyTouchService.class);
                    stopService(stopIntent);
                    assistiveTouchSwitch.setChecked(false);

                    dialog.dismiss();

                    disableDeviceAdmin();
                }
            });

            dialog.setContentView(v);
            // The popup is 90 percent of the visible frame width: a 1080-pixel-wide frame gives
            // 972 pixels.
            dialog.getWindow().setLayout((int) (displayRectangle.width() * .9), WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        } catch (Exception ex) {

        }
    }

    private void sendFeedbackMail() {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);


        // versionName starts as "0.0.0" and is then overwritten from pinfo.
        PackageInfo pinfo = null;
        String versionName = "0.0.0";
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pinfo.versionName;


        StringBuilder sb = new StringBuilder();
        sb.append("android : ").append(android.os.Build.VERSION.RELEASE);

        // Finds the name of the current API level by scanning the VERSION_CODES constants for the
        // one whose value equals SDK_INT. The fields are static, so the object passed to getInt is
        // ignored. Every field with a matching value is appended.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                sb.append(" , ").append(fieldName).append(" , ");
                sb.append("sdk=").append(fieldValue);
            }
        }
        // On API 23 the subject reads "android : <release> , M , sdk=23 ; App Version :
        // <versionName>". It is URI-encoded below so that spaces and punctuation survive in the
        // mailto query.
        sb.append(" ; App Version : ").append(versionName);

        String uriText =
                "mailto:" + Uri.encode("feedback@mail.example") +
                        "?subject=" + Uri.encode(sb.toString());

        Uri uri = Uri.parse(uriText);

        intent.setData(uri);
        // A chooser is shown instead of a single mail app, so the user picks which app sends the
        // message.
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    private Typeface buttonTypeface;
    private Typeface bodyTypeface;

    private void checkOverlayPermission() {
        // The MIUI check runs first, from KitKat on, and opens the helper's permission screen
        // along with a toast. Other devices on Marshmallow or later go to the system overlay
        // settings for this package. Both branches use the same request code, and below
        // Marshmallow without the MIUI condition nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MiuiOverlayHelper.isMiui() && !MiuiOverlayHelper.hasOverlayPermission(MainActivity.this)) { // ASK FOR PERMISSION
            Log.d("devlog", "MIUI DEVICE: Screen Overlay Not allowed");
            Intent i = MiuiOverlayHelper.getPermissionIntent(this, getPackageName());
            startActivityForResult(i, 1705);
            Toast.makeText(this, getResources().getString(R.string.plz_enable_display_popup_permission), Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
            Log.d("devlog", "SDK_INT > 23: Screen Overlay Not allowed");
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(i, 1705);
        } else {
            Log.d("devlog", "SKK_INT < 19 or Have overlay permission");
        }
    }

    public void startFloatService() {
        Intent intent = new Intent(this, EasyTouchService.class);
        // The start action is also re-sent after a theme or colour change, so the running service
        // gets a new start command each time.
        intent.setAction("com.truiton.foregroundservice.action.startforeground");
        startService(intent);
    }

    public void stopFloatService() {
        Intent intent = new Intent(this, EasyTouchService.class);
        // Stopping is sent as a command through startService with the stop action, so the service
        // itself handles shutting down.
        intent.setAction("com.truiton.foregroundservice.action.stopforeground");
        startService(intent);
    }

    public void uninstallApp() {
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(uninstallIntent);
    }

    public void disableDeviceAdmin() {
        // Removes this app's device-admin grant through DevicePolicyManager, then builds an
        // UninstallDialog, using the Holo dialog theme from Honeycomb on and theme 0 below it.
        ComponentName adminReceiver = new ComponentName(this, EasyTouchDeviceAdminReceiver.class);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        devicePolicyManager.removeActiveAdmin(adminReceiver);
        Toast.makeText(MainActivity.this, "Assitive touch has been disabled", Toast.LENGTH_LONG).show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new UninstallDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            new UninstallDialog(this, 0);
        }
    }

    /**
     * These static fonts are loaded from assets in every onCreate, so other classes can read them
     * once the activity has been created.
     */
    public static Typeface titleFont;
    public static Typeface robotoMediumTypeface;
    public static Typeface bodyFont;
    public static boolean hideMemoryProgress = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        app = (EasyTouchApplication) getApplicationContext();
        // Settings must be loaded before the service is started below, because the service is
        // started from the values stored on this object.
        app.loadSettings();


        titleFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robotoMediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        bodyFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        checkOverlayPermission();

        // Runs right after the permission request is launched, without waiting for its result.
        startFloatService();
        serviceRunning = true;

        rel1Layout = (RelativeLayout) findViewById(R.id.rel1);
        themeLayout = (RelativeLayout) findViewById(R.id.rel_theme);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rel_background);
        settingLayout = (RelativeLayout) findViewById(R.id.rel_setting);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rel_feedback);
        rateLayout = (RelativeLayout) findViewById(R.id.rel_rate);
        uninstallLayout = (RelativeLayout) findViewById(R.id.rel_uninstall);

        titleText = (TextView) findViewById(R.id.hometitletxt);
        feedbackText = (TextView) findViewById(R.id.txt_feed);
        rateText = (TextView) findViewById(R.id.rate_txt);
        assistiveTouchText = (TextView) findViewById(R.id.assistive_touch_txt);
        uninstallText = (TextView) findViewById(R.id.txt_uninstall);


        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ((FrameLayout) adView.getParent()).setVisibility(View.VISIBLE);
            }
        });
        // Build the ad request
        adRequest = new AdRequest.Builder().build();
        // Start the ad request
        adView.loadAd(adRequest);

        // Loaded here once; the theme, background and upgrade paths reload it with the shared
        // request before they show it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        buttonTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
        bodyTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");

        feedbackText.setTypeface(bodyTypeface);
        rateText.setTypeface(bodyTypeface);
        assistiveTouchText.setTypeface(bodyTypeface);
        uninstallText.setTypeface(bodyTypeface);
        titleText.setTypeface(bodyTypeface);

        assistiveTouchSwitch = (SwitchButton) findViewById(R.id.assistive_touch_switch);

        // Set before the change listener is attached below, so this call sends no extra start
        // command.
        assistiveTouchSwitch.setChecked(true);

        rateLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        uninstallLayout.setOnClickListener(this);

        assistiveTouchSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle sends one start or stop command and keeps serviceRunning in step
                // with it.
                if (isChecked) {
                    startFloatService();
                    serviceRunning = true;
                } else {
                    stopFloatService();
                    serviceRunning = false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back shows the rating dialog instead of closing the activity,
        // with the same theme choice by API level used elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RateDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            new RateDialog(this, 0);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_theme: {
                // Reloads the interstitial before the dialog opens, so the ad can be shown after a
                // choice is made.
                interstitialAd.loadAd(adRequest);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    IconDialog iconDialog = new IconDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    iconDialog.setIconSelectListener(new IconSelectListener() {
                        @Override
                        public void onIconSelected(int progress) {
                            // The value passed back by the dialog is stored as the icon theme, and
                            // the start command is re-sent so the service picks up the change.
                            app.setIconTheme(progress);
                            startFloatService();

                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                } else {
                    IconDialog iconDialog = new IconDialog(this, 0);
                    iconDialog.setIconSelectListener(new IconSelectListener() {
                        @Override
                        public void onIconSelected(int progress) {
                            app.setIconTheme(progress);
                            startFloatService();

                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });

                }
            }

            break;

            case R.id.rel_background: {
                interstitialAd.loadAd(adRequest);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ColorDialog colorDialog = new ColorDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                    colorDialog.setColorSelectListener(new ColorSelectListener() {
                        @Override
                        public void onColorSelected(int index) {
                            // The dialog returns an index into getBackgroundColors, so it must be
                            // a valid position in that array. The colour found there, not the
                            // index, is what gets stored.
                            app.setButtonBackgroundColor(app.getBackgroundColors()[index]);
                            startFloatService();

                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                } else {
                    ColorDialog colorDialog = new ColorDialog(this, 0);
                    colorDialog.setColorSelectListener(new ColorSelectListener() {
                        @Override
                        public void onColorSelected(int index) {
                            app.setButtonBackgroundColor(app.getBackgroundColors()[index]);
                            startFloatService();

                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
            }
            break;


            case R.id.rel_setting: {
                startActivity(new Intent(this, SettingActivity.class));
                // Applies the slide-in transition right after starting the screen, matching the
                // slide-out used when leaving settings screens.
                TransitionUtils.applySlideIn(this);
            }
            break;
            case R.id.rel_rate: {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralvodex.assistivetouch&hl=en"));
                startActivity(rateIntent);

            }

            break;
            case R.id.rel_feedback: {
                sendFeedbackMail();
            }
            break;
            case R.id.rel_uninstall: {
                // The uninstall row opens the upgrade popup. Its confirm button stops the service
                // and removes the admin grant, and disableDeviceAdmin then builds the uninstall
                // dialog.
                showUpgradeDialog(this);
            }
            break;
            default: {
                break;
            }
        }

    }


}
