/*
 * Exercises the settings menu, the display settings and panel settings screens, and checks how
 * their saved values reach the floating button and its popup. Each test starts the service first.
 * Changes made on a screen reach the service only as queued start requests, which runAll delivers
 * before the icon or popup is inspected. The static helpers (icon, tapIcon, runAll, slide,
 * pickAction) are also used by MainScreenRowsTest. The last view added to the window is taken as
 * the icon, and the popup as the latest dialog.
 */
package com.ralvodex.assistivetouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvodex.action.ActionRepository;
import com.ralvodex.service.EasyTouchService;
import com.ralvodex.support.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings menu, display and panel settings screens, and the looks the floating button gets. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    ServiceController<EasyTouchService> service;
    EasyTouchApplication app = (EasyTouchApplication) AppTestSupport.app();

    @Before
    public void start() {
        // Each test starts with a running service, so a floating icon is already in the window.
        service = AppTestSupport.startService();
    }

    /**
     * Relies on the icon being the most recent view added to the window; any later overlay would
     * be returned instead.
     */
    static ImageView icon() {
        List<View> views = AppTestSupport.windowViews();
        return (ImageView) views.get(views.size() - 1);
    }

    /** A tap on the floating icon; returns the popup it opens. */
    static Dialog tapIcon() {
        // DOWN and UP at the same point 50 ms apart read as a tap rather than a drag or a long
        // press.
        long t = SystemClock.uptimeMillis();
        icon().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return ShadowDialog.getLatestDialog();
    }

    /** Runs every service start the app asked for. */
    static void runAll(ServiceController<EasyTouchService> service) {
        // Each runStartedService call consumes one queued start, so the loop ends once the queue
        // is empty.
        while (shadowOf(AppTestSupport.app()).peekNextStartedService() != null) {
            AppTestSupport.runStartedService(service);
        }
    }

    /**
     * Maps a fraction to an x inside the padded track, e.g. width 200 with 10 px padding each side
     * and part 0.8 gives 10 + 0.8 * 180 = 154; pressing and lifting there sets the progress.
     */
    static void slide(SeekBar bar, float part) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * The position comes from the repository's list for the mode, and the count check proves the
     * grid shows that whole list, so list and grid positions agree; an action missing from the
     * list gives -1.
     */
    static void pickAction(Object action, int mode) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.select_action_gv_icon);
        int position = ActionRepository.getActions(mode).indexOf(action);
        assertEquals(ActionRepository.getActions(mode).size(), grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Opens the device tab of the popup and tells whether the main tab is still fading after millis. */
    static boolean fadingAfter(long millis) {
        Dialog popup = tapIcon();
        popup.findViewById(R.id.menu_sub_1_container).performClick();
        // Idling in 10 ms steps lets each animation frame run in turn while the Choreographer is
        // paused.
        for (long t = 0; t < millis; t += 10) {
            AppTestSupport.idle(10);
        }
        // The main tab still VISIBLE means its fade-out has not finished in the time given.
        boolean fading = popup.findViewById(R.id.popup_main_container).getVisibility() == View.VISIBLE;
        popup.dismiss();
        return fading;
    }

    @Test
    public void settingMenuRows() {
        Activity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
        menu.findViewById(R.id.bt_display_setting_container).performClick();
        assertEquals(DisplaySettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.bt_panel_setting_container).performClick();
        assertEquals(PanelSettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The gift control shows the rate text, and tapping it both toasts the rate message and
        // opens the store page.
        assertEquals(menu.getString(R.string.rate), AppTestSupport.tapWordOn(menu, R.id.ivGift));
        assertEquals(menu.getString(R.string.rate_content), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(menu).getNextStartedActivity().getData().toString().startsWith(MainScreenRowsTest.STORE));
        menu.findViewById(R.id.container_up).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void displaySettingsSetSpeedSizeAndOpacity() {
        // With the Choreographer paused, frames advance only as the clock is idled, so fade
        // progress depends on the idle time in fadingAfter.
        ShadowChoreographer.setPaused(true);
        Activity display = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        display.findViewById(R.id.display_setting_rb_anim_smooth).performClick();
        runAll(service);
        // The smooth choice is still fading after 500 ms, and the quick one has finished by 250
        // ms.
        assertTrue(fadingAfter(500));
        display.findViewById(R.id.display_setting_rb_anim_quick).performClick();
        runAll(service);
        assertFalse(fadingAfter(250));

        // 0.8 gives size progress 80 and 0.2 gives opacity progress 20, as the reopened screen
        // confirms below.
        slide((SeekBar) display.findViewById(R.id.display_setting_seekbar_size), 0.8f);
        slide((SeekBar) display.findViewById(R.id.display_setting_seekbar_alpha), 0.2f);
        runAll(service);
        // 2100 ms lets the icon reach its idle opacity before its layout params are read.
        AppTestSupport.idle(2100);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon().getLayoutParams();
        // Size scales as 0.5 + progress/100, so 80 gives 1.3 times the chathead size and the
        // default 50 gives 1.0; the (int) cast truncates.
        assertEquals((int) (display.getResources().getDimension(R.dimen.chathead_size) * 1.3f), params.width);
        // Opacity is progress/100 + 0.1, so 20 gives 0.3 and the default 50 gives 0.6.
        assertEquals(0.3f, params.alpha, 0.001f);

        // A new screen reads back the saved speed, size and opacity rather than showing defaults.
        display = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        assertTrue(((CompoundButton) display.findViewById(R.id.display_setting_rb_anim_quick)).isChecked());
        assertEquals(80, ((SeekBar) display.findViewById(R.id.display_setting_seekbar_size)).getProgress());
        assertEquals(20, ((SeekBar) display.findViewById(R.id.display_setting_seekbar_alpha)).getProgress());
    }

    @Test
    public void panelSettingsPicksShowInThePopup() {
        // Fragment 0 is the main popup page and fragment 1 the device grid page.
        PanelSettingActivity panel = Robolectric.buildActivity(PanelSettingActivity.class).setup().get();
        List<?> pages = panel.getSupportFragmentManager().getFragments();
        View main = ((android.support.v4.app.Fragment) pages.get(0)).getView();
        // Slot 2 of the main page is replaced by the lock action chosen from mode 0's list.
        main.findViewById(R.id.menu_sub_2_container).performClick();
        pickAction(ActionRepository.lockAction, 0);
        assertEquals("Lock", ((TextView) main.findViewById(R.id.menu_tv_2)).getText().toString());

        GridView grid = ((android.support.v4.app.Fragment) pages.get(1)).getView().findViewById(R.id.panel_fragment_gv_icon);
        // Cell 7 of the device grid is replaced by the notification action from mode 1's list.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        pickAction(ActionRepository.notificationAction, 1);
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("list_setting", "");
        // The setting list now ends with notification's id 1020 at slot 7, with slot 8 still 1016;
        // the main list holds lock's id 1002 at index 1 in place of 1003.
        assertTrue(saved, saved.endsWith("[1020],[1016]]"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("list_main", "").startsWith("[[1001],[1002]"));

        // The service applies the saved lists only after their queued starts are run.
        runAll(service);
        Dialog popup = tapIcon();
        assertEquals("Lock", ((TextView) popup.findViewById(R.id.menu_tv_2)).getText().toString());
        GridView deviceGrid = popup.findViewById(R.id.main_popup_gv_setting);
        // assertSame requires the very repository instance in the grid, not just an equal item.
        assertSame(ActionRepository.notificationAction, deviceGrid.getAdapter().getItem(7));
    }

    @Test
    public void appearanceDefaultsAndAnimationDurations() {
        // Defaults before any setting: the blue theme, chathead-sized icon, 0.6 opacity and a dark
        // popup fill less the same 0x10303030.
        assertEquals(R.drawable.theme_blue, shadowOf(icon().getDrawable()).getCreatedFromResId());
        AppTestSupport.idle(2100);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon().getLayoutParams();
        assertEquals((int) app.getResources().getDimension(R.dimen.chathead_size), params.width);
        assertEquals(0.6f, params.alpha, 0.001f);
        assertEquals(0xFF424242 - 0x10303030, MainScreenRowsTest.popupColour(tapIcon()));

        Activity display = Robolectric.buildActivity(DisplaySettingActivity.class).setup().get();
        assertTrue(((CompoundButton) display.findViewById(R.id.display_setting_rb_anim_normal)).isChecked());
        assertEquals(50, ((SeekBar) display.findViewById(R.id.display_setting_seekbar_size)).getProgress());
        assertEquals(50, ((SeekBar) display.findViewById(R.id.display_setting_seekbar_alpha)).getProgress());

        // Slot 0 is never set and stays 0; types 1 to 3 give 600, 300 and 150 ms.
        int[] durations = new int[4];
        for (int type = 1; type <= 3; type++) {
            app.setAnimationType(type);
            durations[type] = app.getMenuAnimDuration();
        }
        assertArrayEquals(new int[] {0, 600, 300, 150}, durations);
    }
}
