/*
 * Runs the phone boost from the floating popup against the fake running apps. The work runs on a
 * paused executor that the test drains, and then the looper runs the result. Only another
 * installed app's own process is killed, and a "boosted" toast appears. A second tap within 30 s
 * opens the done screen with noBoost instead. A second test traces the 30 s recency window for
 * boosts and cleans.
 */
package com.ralvodex.wifi;

import static com.ralvodex.support.RunningAppsShadow.KILLED;
import static com.ralvodex.support.RunningAppsShadow.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralvodex.assistivetouch.BoostPhoneActivity;
import com.ralvodex.assistivetouch.PhoneBoostDoneActivity;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.support.AppTestSupport;
import com.ralvodex.support.RunningAppsShadow;
import com.ralvodex.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningAppsShadow.class)
public class DisplayUtilsTest {
    @Test
    public void phoneBoostFromThePopupKillsTheOthersThenShowsAlreadyBoosted() {
        // Zero means "never boosted", so the first tap really boosts.
        DisplayUtils.lastBoostTime = 0;
        RunningAppsShadow.boot();
        run("com.maps", 0, 11, 100);
        // Its ":flashremote" process belongs to package com.ln.flashalert, which the boost is
        // expected to spare.
        run("com.ln.flashalert:flashremote", 0, 12, 40);
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now waits until runAll, so the test decides when the background part
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        AppTestSupport.startService().get().showPopup();
        View phoneBoost = ShadowDialog.getLatestDialog().findViewById(R.id.menu_sub_5_container);
        phoneBoost.performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Only com.maps is killed: neither this app nor com.ln.flashalert.
        assertEquals(Arrays.asList("com.maps"), KILLED);
        assertEquals("Phone has been boosted.", ShadowToast.getTextOfLatestToast());

        // Clicked again within 30 s, so it counts as recently boosted and opens the done screen.
        phoneBoost.performClick();
        Intent done = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(PhoneBoostDoneActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra(PreferenceHelper.noBoost, false));
    }

    @Test
    public void aBoostOrACleanCountsAsRecentFor30s() {
        long now = System.currentTimeMillis();
        // Only 29 s ago is recent; zero, 31 s ago and a time ahead of now all fail.
        long[] at = {0, now - 29_000, now - 31_000, now + 60_000};  // never, 29 s ago, 31 s ago, clock put back
        for (int i = 0; i < at.length; i++) {
            DisplayUtils.lastBoostTime = BoostPhoneActivity.lastCleanTime = at[i];
            assertEquals(i == 1, DisplayUtils.wasBoostedRecently());
            assertEquals(i == 1, BoostPhoneActivity.isRecentlyCleaned());
        }
    }
}
