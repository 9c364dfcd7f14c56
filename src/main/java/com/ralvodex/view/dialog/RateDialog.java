/*
 * Offers three buttons that cancel, exit or rate the app, and shows an interstitial ad on cancel
 * or exit. The ad starts loading as soon as the dialog is built, and the constructor shows the
 * dialog itself. Exit and Rate both finish the owning MainActivity. Rate first opens the app's
 * store page with the slide-in transition.
 */
package com.ralvodex.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvodex.assistivetouch.MainActivity;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.view.animation.TransitionUtils;

public class RateDialog extends Dialog {
    private MainActivity activity;
    /**
     * Public, so callers can reach the ad. It is only loaded here, and the button handlers call
     * show() without checking isLoaded, so an ad appears only if loading has already finished.
     */
    public InterstitialAd interstitialAd;

    public RateDialog(final MainActivity context, int themeResId) {
        super(context, themeResId);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial));
        interstitialAd.loadAd(adRequest);

        // Taps outside don't close the dialog, so it closes through a button or the back key.
        setCanceledOnTouchOutside(false);
        TextView btCancle = (TextView) findViewById(R.id.btCancle);
        TextView btExit = (TextView) findViewById(R.id.btExit);
        TextView btRate = (TextView) findViewById(R.id.btRate);

        btCancle.setTypeface(MainActivity.titleFont);
        btExit.setTypeface(MainActivity.titleFont);
        btRate.setTypeface(MainActivity.titleFont);

        TextView tv_rate_title = (TextView) findViewById(R.id.tvRateTitle);
        tv_rate_title.setTypeface(MainActivity.titleFont);

        TextView tv_rate_content = (TextView) findViewById(R.id.tvRateContent);
        tv_rate_content.setTypeface(MainActivity.bodyFont);

        btCancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                interstitialAd.show();
                dismiss();
            }
        });
        btExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                interstitialAd.show();
                dismiss();
                // Dismisses the dialog first and then ends the owning MainActivity.
                activity.finish();
            }
        });
        btRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String appPackageName = activity.getPackageName();
                // The store address is built from this app's own package name.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                activity.startActivity(rateIntent);
                // Called right after startActivity so that the slide-in animation applies to the
                // store page being opened.
                TransitionUtils.applySlideIn(activity);
                Toast.makeText(activity, "Please give us a 5 star rating and comment. Thank you!", Toast.LENGTH_LONG).show();
                dismiss();
                activity.finish();
            }
        });
        show();
    }
}
