/*
 * Robolectric tests of the boost screen on a device faked by RunningAppsShadow. device resets the
 * static lastCleanTime, routes AsyncTask work to a paused executor and boots the shadow. scan
 * opens the screen, runs the queued background work and idles the main looper so the results reach
 * the views. open only builds the activity.
 */
package com.ralvodex.assistivetouch;

import static com.ralvodex.support.RunningAppsShadow.KILLED;
import static com.ralvodex.support.RunningAppsShadow.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodex.support.AppTestSupport;
import com.ralvodex.support.RunningAppsShadow;
import com.ralvodex.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsShadow.class)
public class BoostPhoneActivityTest {
    /**
     * Paused, so background work runs only when runAll is called.
     */
    final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void device() {
        // Reset before each test: a value left by an earlier clean makes a new screen finish at
        // once, as the end of the first test shows.
        BoostPhoneActivity.lastCleanTime = 0;
        ShadowPausedAsyncTask.overrideExecutor(background);
        RunningAppsShadow.boot();
    }

    private BoostPhoneActivity scan() {
        BoostPhoneActivity activity = open();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BoostPhoneActivity open() {
        return Robolectric.buildActivity(BoostPhoneActivity.class).setup().get();
    }

    /**
     * Joins the texts of the given views with single spaces; trim drops the leading one.
     */
    private static String text(View root, int... ids) {
        String text = "";
        for (int id : ids) {
            text += " " + ((TextView) root.findViewById(id)).getText();
        }
        return text.trim();
    }

    @Test
    public void scanListsTheBigAppsAndClearKillsTheTickedKillableOnes() {
        run("com.maps", 0, 11, 100);
        run("com.maps", 0, 11, 100);  // 2 services, 1 process
        run("com.chat", 0, 12, 30);
        run("com.clock", ApplicationInfo.FLAG_SYSTEM, 13, 50);
        run("com.tiny", 0, 14, 12);
        // Of these six runs, tiny (12) and the persistent phone app are expected to be left out,
        // and maps to appear only once.
        run("com.phone", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT, 15, 80);
        BoostPhoneActivity activity = scan();
        View screen = activity.getWindow().getDecorView();
        ListView list = activity.findViewById(R.id.phoneboost_listview);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += text(list.getChildAt(i), R.id.item_phone_booost_name_app, R.id.item_phone_booost_size_app) + ",";
        }
        // Rows are sorted by size, largest first, and the total is 100 + 50 + 30 = 180.
        assertEquals("maps 100 MB,clock 50 MB,chat 30 MB,", rows);
        int[] totals = {R.id.phone_boost_total_size, R.id.phone_boost_type, R.id.activity_main_button_clean, R.id.phone_item_number};
        assertEquals("180 MB CLEAR 180 MB 3", text(screen, totals));

        int box = R.id.item_phone_booost_checkbox;
        // Unticks chat's box (row 2), then taps maps' row and then its box, which are expected to
        // cancel out: 180 − 30 = 150 over 2 apps.
        for (int[] tap : new int[][]{{2, box}, {0, R.id.item_phone_booost_container}, {0, box}}) {
            list.getChildAt(tap[0]).findViewById(tap[1]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("150 MB CLEAR 150 MB 2", text(screen, totals));
        screen.findViewById(R.id.activity_main_button_clean).performClick();
        assertTrue(activity.isFinishing());
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals("150 MB", done.getStringExtra("size"));
        // KILLED is checked only after the done screen is set up; the ticked system app clock
        // counts in the 150 MB, yet only maps is expected to be killed.
        Robolectric.buildActivity(PhoneBoostDoneActivity.class, done).setup();
        assertEquals(Arrays.asList("com.maps"), KILLED);

        // lastCleanTime is now set, so a new screen finishes at once and forwards the noBoost
        // extra set to true.
        activity = open();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(PreferenceHelper.noBoost, false));
    }

    @Test
    public void nothingToFreeShowsTheUsedRamAndEveryButtonCloses() {
        BoostPhoneActivity activity = scan();
        // With no apps run, nothing is listed and the screen shows the used RAM instead.
        assertEquals("75 % Used", text(activity.getWindow().getDecorView(), R.id.phone_boost_total_size, R.id.phone_boost_type, R.id.phone_boost_des));
        // The done button, the stop button and the up button each finish the screen; the up
        // button's text must also equal the back string.
        activity.findViewById(R.id.activity_main_button_done).performClick();
        assertTrue(activity.isFinishing());
        activity = open();
        activity.findViewById(R.id.activity_main_button_stop).performClick();
        assertTrue(activity.isFinishing());
        activity = open();
        assertEquals(activity.getString(R.string.back), AppTestSupport.tapWordOn(activity, R.id.activity_phone_boost_bt_up));
        assertTrue(activity.isFinishing());
    }
}
