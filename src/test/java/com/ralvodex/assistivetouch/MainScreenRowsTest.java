/*
 * Drives the main screen's rows by clicks and checks what each one causes: service starts and
 * stops, saved theme and background choices shown on the icon and popup, intents for rating,
 * feedback, uninstall and the overlay permission, and the exit dialog on back. Each test first
 * allows overlays, builds MainActivity and runs the service start it queues, so the floating icon
 * exists before any row is clicked. The pick helper and the helpers imported from
 * SettingScreensTest share that running service. Choices made on the screen reach the service only
 * as queued start requests, which runAll then delivers.
 */
package com.ralvodex.assistivetouch;

import static com.ralvodex.assistivetouch.SettingScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.GridView;

import com.kyleduo.switchbutton.SwitchButton;
import com.ralvodex.service.EasyTouchDeviceAdminReceiver;
import com.ralvodex.service.EasyTouchService;
import com.ralvodex.support.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** The rows of the main screen, clicked as a user would, and what the app then does. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRowsTest {
    /**
     * Prefix of the store page that the rate rows must open; tests compare with startsWith, so
     * extra query parameters after it do not matter.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.ralvodex.assistivetouch";
    MainActivity main;
    ServiceController<EasyTouchService> service;
    ShadowApplication app = shadowOf(AppTestSupport.app());

    @Before
    public void start() {
        // Granting overlays before building the activity keeps it from asking for the permission,
        // which the last test checks through an empty activity queue.
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = AppTestSupport.runStartedService(null);
    }

    /**
     * Clicks a main-screen row, then one cell of the icon grid in the dialog that row opens. The
     * view from getView is passed only as the clicked view. runAll then delivers every queued
     * start, so the running service applies the choice before the caller asserts.
     */
    void pick(int row, int position) {
        main.findViewById(row).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.theme_activity_gv_icon);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        runAll(service);
    }

    @Test
    public void switchOffStopsTheButtonAndOnStartsIt() {
        SwitchButton onOff = main.findViewById(R.id.assistive_touch_switch);
        onOff.performClick();
        // Switching off sends the service a start whose action asks it to leave the foreground;
        // running that start makes the service stop itself.
        assertEquals("com.truiton.foregroundservice.action.stopforeground", app.peekNextStartedService().getAction());
        AppTestSupport.runStartedService(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        onOff.performClick();
        // Switching back on sends the normal start action; a fresh service controller runs it and
        // shows the notification again.
        assertEquals(AppTestSupport.START, app.peekNextStartedService().getAction());
        EasyTouchService again = AppTestSupport.runStartedService(null).get();
        assertFalse(shadowOf(again).isStoppedBySelf());
        assertNotNull(shadowOf(again).getLastForegroundNotification());
    }

    @Test
    public void themePickIsSavedAndShownOnTheIcon() {
        pick(R.id.rel_theme, 2);
        // Position 2 of the theme grid is theme_green and position 4 is theme_purple; the icon's
        // drawable must come from that resource.
        assertEquals(R.drawable.theme_green, shadowOf(icon().getDrawable()).getCreatedFromResId());
        pick(R.id.rel_theme, 4);
        assertEquals(4, ((EasyTouchApplication) AppTestSupport.app()).getIconIndex());
        assertEquals(R.drawable.theme_purple, shadowOf(icon().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backgroundPickColoursThePopup() {
        pick(R.id.rel_background, 3);
        // The popup fill is the picked colour minus 0x10303030; for these colours no channel
        // borrows, so alpha drops by 0x10 and each RGB byte by 0x30, e.g. 0xFF3F51B5 becomes
        // 0xEF0F2185.
        assertEquals(0xFFF44336 - 0x10303030, popupColour(tapIcon()));
        // The first popup is closed before the second pick, so the next tapIcon reads a newly
        // opened popup.
        ShadowDialog.getLatestDialog().dismiss();
        pick(R.id.rel_background, 1);
        assertEquals(0xFF3F51B5, ((EasyTouchApplication) AppTestSupport.app()).getBackgroundColor());
        assertEquals(0xFF3F51B5 - 0x10303030, popupColour(tapIcon()));
    }

    /**
     * Reads the solid colour of the popup background's GradientDrawable; the cast fails if the
     * background is any other drawable type.
     */
    static int popupColour(Dialog popup) {
        return ((GradientDrawable) popup.findViewById(R.id.main_popup_gv_background).getBackground())
                .getColor().getDefaultColor();
    }

    @Test
    public void rateRowOpensTheStorePage() {
        main.findViewById(R.id.rel_rate).performClick();
        assertTrue(app.getNextStartedActivity().getData().toString().startsWith(STORE));
    }

    @Test
    public void feedbackRowOpensAMailChooserWithTheVersions() {
        main.findViewById(R.id.rel_feedback).performClick();
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT, and its mailto URI is
        // percent-encoded, so it is decoded before the pattern match.
        String mail = Uri.decode(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // The subject must carry the platform release and SDK level the test runs on and app
        // version 1.0; \w+ accepts any one-word field between them.
        assertTrue(mail, mail.matches("mailto:.+@.+\\?subject=android : 15 , \\w+ , sdk=35 ; App Version : 1\\.0"));
    }

    @Test
    public void uninstallRowStopsAllAndAsksToDeleteThePackage() {
        // The admin receiver is made active first, so its removal by the uninstall path shows in
        // isAdminActive.
        DevicePolicyManager dpm = main.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(main, EasyTouchDeviceAdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        main.findViewById(R.id.rel_uninstall).performClick();
        // Confirming the first dialog stops the service, unchecks the switch and removes the
        // admin; only the second dialog's OK starts the delete request for the package.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
        assertEquals(EasyTouchService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(main.assistiveTouchSwitch.isChecked());
        assertFalse(dpm.isAdminActive(admin));
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        Intent delete = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.ralvodex.assistivetouch", delete.getData().toString());
    }

    @Test
    public void backShowsTheRateDialog() {
        // Back opens the rate dialog instead of closing the screen. Cancel closes the dialog and
        // keeps the activity.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btCancle).performClick();
        assertFalse(rate.isShowing() || main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btExit).performClick();
        assertTrue(main.isFinishing());
        // Even after Exit, back still opens the dialog; its rate button opens the store page and
        // shows a toast asking for a five-star rating.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        assertTrue(app.getNextStartedActivity().getData().toString().startsWith(STORE));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5 star rating"));
    }

    @Test
    public void withoutOverlayPermissionTheStartAsksForIt() {
        // Confirms that the setup in start() queued no activity while overlays were allowed.
        assertNull(app.getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent ask = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:com.ralvodex.assistivetouch", ask.getData().toString());
        // With a vendor UI version property set, the request switches to that vendor's
        // permission-editor action and passes the package name as an extra.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Robolectric.buildActivity(MainActivity.class).setup();
        ask = app.getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", ask.getAction());
        assertEquals("com.ralvodex.assistivetouch", ask.getStringExtra("extra_pkgname"));
    }
}
