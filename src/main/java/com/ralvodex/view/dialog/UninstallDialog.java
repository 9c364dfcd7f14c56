/*
 * Confirms an uninstall request. Cancel only closes the dialog, while OK shows the interstitial ad
 * loaded at construction, asks MainActivity to uninstall the app and then closes. The constructor
 * shows the dialog itself.
 */
package com.ralvodex.view.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvodex.assistivetouch.MainActivity;
import com.ralvodex.assistivetouch.R;

public class UninstallDialog extends Dialog {
    private MainActivity activity;
    public InterstitialAd interstitialAd;

    public UninstallDialog(final MainActivity context, int themeResId) {
        super(context, themeResId);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uninstall_dialog);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial));
        interstitialAd.loadAd(adRequest);

        TextView cancelBtn = (TextView) findViewById(R.id.btCancel);
        TextView okBtn = (TextView) findViewById(R.id.btOK);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The ad is shown without checking that it has loaded, so it appears only if
                // loading has finished since the dialog opened.
                interstitialAd.show();
                activity.uninstallApp();
                dismiss();
            }
        });
        show();
    }
}
