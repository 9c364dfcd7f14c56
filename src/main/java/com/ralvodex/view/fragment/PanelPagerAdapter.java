package com.ralvodex.view.fragment;

import android.os.Bundle;
import android.support.v4.a.u;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class PanelPagerAdapter extends u {

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int b() {
        return 2;
    }

    @Override
    public Fragment a(int position) {
        Fragment fragment = new PanelFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(View container, int position, Object object) {
        Log.d("TEST", "remove");
        ((ViewPager) container).removeView((View) (View) object);
    }

    @Override
    public int a(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }
}
