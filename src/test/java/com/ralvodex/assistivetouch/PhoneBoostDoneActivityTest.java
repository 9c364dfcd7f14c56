/*
 * Covers the boost-result screen and the two charge screens. With a size extra the result text
 * stays hidden until the rocket animation has played, then shows the released amount; back is
 * ignored, and only the done control closes the screen. With the noBoost flag the text is visible
 * with its already-boosted message right after create. The charge screens need only to inflate
 * their layouts with the expected titles.
 */
package com.ralvodex.assistivetouch;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodex.support.AppTestSupport;
import com.ralvodex.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostDoneActivityTest {
    @Test
    public void theRocketFliesThenTheReleasedMemoryShowsAndDoneCloses() {
        // The size extra is shown as given, without parsing or reformatting.
        Intent intent = new Intent(AppTestSupport.app(), PhoneBoostDoneActivity.class).putExtra("size", "150 MB");
        ActivityController<PhoneBoostDoneActivity> done = Robolectric.buildActivity(PhoneBoostDoneActivity.class, intent).create();
        TextView result = done.get().findViewById(R.id.clean_up_done_tv_result);
        // Right after create, before any animation has run, the result text exists but is
        // INVISIBLE.
        assertEquals(View.INVISIBLE, result.getVisibility());
        done.start().resume().visible();
        // 1600 ms of idling lets the animation finish and reveal the text.
        AppTestSupport.idle(1600);
        assertEquals("Memory released: 150 MB true", result.getText() + " " + result.isShown());
        PhoneBoostDoneActivity screen = done.get();
        // Back on this screen is swallowed and does not finish the activity.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.clean_up_tv_done).performClick();
        assertTrue(screen.isFinishing());

        // The same intent is reused with the noBoost flag added, so the size extra is still
        // present but the already-boosted message wins.
        intent.putExtra(PreferenceHelper.noBoost, true);
        PhoneBoostDoneActivity boosted = Robolectric.buildActivity(PhoneBoostDoneActivity.class, intent).create().get();
        result = boosted.findViewById(R.id.clean_up_done_tv_result);
        // The trailing 0 is View.VISIBLE, shown without any idling.
        assertEquals("Already Boosted! 0", result.getText() + " " + result.getVisibility());
        boosted.findViewById(R.id.clean_up_done_icon_container).performClick();
        assertTrue(boosted.isFinishing());
    }

    @Test
    public void theChargeScreensShowTheirLayouts() {
        ArrayList<View> found = new ArrayList<>();
        Robolectric.buildActivity(ConfirmChargeActivity.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(found, "Fast charge", View.FIND_VIEWS_WITH_TEXT);
        Robolectric.buildActivity(SettingChargeActivity.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(found, "Charge boost settings", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitively on contained text, so the two screens
        // together must hold exactly two views with these phrases.
        assertEquals(2, found.size());
    }
}
