/*
 * Hosts a paged settings screen: onCreate inflates the layout, binds a PanelPagerAdapter built
 * from getSupportFragmentManager() to the ViewPager and opens it on page 0, then requests a banner ad. The header's back
 * container and the system back key both close the activity and then call
 * TransitionUtils.applySlideOut, so either way out plays the same exit transition. The ad view is
 * set visible from the listener's onAdLoaded() callback rather than when the load is requested.
 */
package com.ralvodex.assistivetouch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvodex.view.animation.TransitionUtils;
import com.ralvodex.view.fragment.PanelPagerAdapter;

public class PanelSettingActivity extends FragmentActivity {
    private ViewPager viewPager;
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.panel_setting_layout_back_container:
                    finish();
                    TransitionUtils.applySlideOut(PanelSettingActivity.this);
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
        setContentView(R.layout.panel_setting_activity_layout);
        ((RelativeLayout) findViewById(R.id.panel_setting_layout_back_container))
                .setOnClickListener(backClickListener);
        viewPager = (ViewPager) findViewById(R.id.setting_layout_viewpager);
        // The adapter receives the fragment manager from this activity and supplies the pages, and
        // setCurrentItem(0) makes the first one the page shown on entry.
        PanelPagerAdapter adapter = new PanelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = (AdView) findViewById(R.id.adsView2);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("load success", "load success");
                // adView is declared final so this anonymous listener can reach it, and the log
                // line and the visibility change happen together each time onAdLoaded() fires.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
