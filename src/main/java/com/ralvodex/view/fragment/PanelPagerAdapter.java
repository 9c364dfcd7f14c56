/*
 * Supplies the two panel pages to a ViewPager, building a new PanelFragment for each position and
 * passing that position as the page argument.
 */
package com.ralvodex.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class PanelPagerAdapter extends FragmentPagerAdapter {

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Page 0 holds the main slots and page 1 the settings grid, matching PanelFragment's page
        // values.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PanelFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.d("TEST", "remove");
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are always recreated
        return POSITION_NONE;
    }
}
