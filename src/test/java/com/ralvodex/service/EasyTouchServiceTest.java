/*
 * Drives the floating icon, its popup and the popup's actions through touches and clicks, and
 * checks the system effects through Robolectric shadows. Each test resets static state, makes the
 * app's AsyncTasks run at once and sets the opacity bar, then calls start to run the service and
 * take the last window view as the icon. The tap helper opens the popup and stores it in the popup
 * field; view, click and cell then find and press controls inside it. Button presses and grid
 * clicks each idle the looper so animations and posted work finish before assertions run. The test
 * screen is 320x470 and the icon is 56 px wide.
 */
package com.ralvodex.service;

import static com.ralvodex.support.AppTestSupport.app;
import static com.ralvodex.support.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodex.action.ActionRepository;
import com.ralvodex.assistivetouch.AllAppActivity;
import com.ralvodex.assistivetouch.DeviceAdminActivity;
import com.ralvodex.assistivetouch.EasyTouchApplication;
import com.ralvodex.assistivetouch.MainActivity;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.assistivetouch.ShowIconActivity;
import com.ralvodex.model.ActionItem;
import com.ralvodex.model.AppInfo;
import com.ralvodex.support.AppTestSupport;
import com.ralvodex.wifi.ActionManager;
import com.ralvodex.wifi.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The floating icon, its popup and the popup's actions, driven by touches and clicks. */
@RunWith(RobolectricTestRunner.class)
public class EasyTouchServiceTest {
    /**
     * Package of a fake app, used both as a running background process to boost and as a favourite
     * to launch.
     */
    private static final String MAIL = "org.example.mail";
    private ServiceController<EasyTouchService> service;
    private View icon;
    private Dialog popup;

    @Before
    public void setUp() {
        // Resets static fields a previous test in the same process may have changed.
        DisplayUtils.lastBoostTime = 0;
        GlobalPerformService.instance = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the app's AsyncTasks run at once
        ((EasyTouchApplication) app()).setButtonAlpha(30); // opacity bar: the icon dims to 0.4
    }

    /**
     * Must run before tap or drag, since both act on the icon field it sets.
     */
    private void start() {
        service = AppTestSupport.startService();
        icon = lastWindow();
    }

    private static View lastWindow() {
        List<View> views = AppTestSupport.windowViews();
        return views.get(views.size() - 1);
    }

    /**
     * Sends one event stamped with the current uptime, using the same value for down and event
     * time.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Presses at (160, 235), the screen centre, then moves and lifts at (x, y); snapping happens
     * on UP, so the returned params hold the snapped place.
     */
    private WindowManager.LayoutParams drag(float x, float y) {
        touch(icon, MotionEvent.ACTION_DOWN, 160, 235);
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
        return (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    /**
     * A press and lift at one point count as a tap; 100 ms of idling lets the popup open before it
     * is read.
     */
    private void tap() {
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        touch(icon, MotionEvent.ACTION_UP, 100, 100);
        popup = ShadowDialog.getLatestDialog();
        idle(100);
    }

    /**
     * Looks up an id by its resource name, so numbered ids such as menu_sub_3_container can be
     * built in a loop.
     */
    private View view(String name) {
        return popup.findViewById(app().getResources().getIdentifier(name, "id", app().getPackageName()));
    }

    /**
     * Clicks main slot n and idles 1000 ms so any tab switch or action finishes.
     */
    private void click(int n) {
        view("menu_sub_" + n + "_container").performClick();
        idle(1000);
    }

    private View cell(int grid, int pos) {
        return ((GridView) popup.findViewById(grid)).getChildAt(pos);
    }

    /**
     * A long press calls the grid's long-click listener directly, because performItemClick only
     * covers plain clicks.
     */
    private void click(int grid, int pos, boolean longPress) {
        GridView g = popup.findViewById(grid);
        if (longPress) {
            g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(pos), pos, pos);
        } else {
            g.performItemClick(g.getChildAt(pos), pos, pos);
        }
        idle(1000);
    }

    /**
     * A cell's state shows as its image alpha: 1 for on and 0.5 for off in the checks below.
     */
    private static float alpha(View v) {
        return v.findViewById(R.id.custom_button_layout_img).getAlpha();
    }

    /**
     * Takes the next started activity from the shadow queue, so each call consumes one start.
     */
    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Saves a main list built from repository ids, so a later start shows those actions in the six
     * slots.
     */
    private static void saveMain(int... ids) {
        ArrayList<ActionItem> list = new ArrayList<>();
        for (int id : ids) {
            list.add(ActionRepository.getAction(id));
        }
        ((EasyTouchApplication) app()).saveActions("list_main", list);
    }

    /**
     * Switching off stops the service and destroying it detaches the old icon; switching on
     * creates a new, attached icon view.
     */
    @Test
    public void switchOffRemovesTheIconAndOnBringsItBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = AppTestSupport.runStartedService(null);
        icon = lastWindow();
        View sw = activity.findViewById(R.id.assistive_touch_switch);
        sw.performClick();
        AppTestSupport.runStartedService(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(icon.isAttachedToWindow());
        sw.performClick();
        AppTestSupport.runStartedService(null);
        assertTrue(lastWindow() != icon && lastWindow().isAttachedToWindow());
    }

    @Test
    public void dragSnapsToTheEdgeDimsAndKeepsItsPlaceOnRotation() {
        start();
        // During the move the free x is the touch x less 28, half the icon, so x 100 gives 72.
        touch(icon, MotionEvent.ACTION_DOWN, 300, 200);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 240);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(72, p.x);
        touch(icon, MotionEvent.ACTION_UP, 100, 240);
        // On release the icon snaps to the left edge; y is 240 less 28 for the centre (212), then
        // less 28 again, giving 184.
        assertEquals(0, p.x);
        assertEquals(184, p.y);
        // The icon stays fully opaque until about 2 s after release, then dims to the 0.4 set in
        // setUp.
        idle(1900);
        assertEquals(1.0f, p.alpha, 0.001f);
        idle(200);
        assertEquals(0.4f, p.alpha, 0.001f);
        // A drag opens no popup.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // In landscape, y is scaled by the height ratio, 184 * 320 / 470 = 125 after integer
        // division, and the left edge keeps x at 0.
        RuntimeEnvironment.setQualifiers("land");
        service.get().onConfigurationChanged(app().getResources().getConfiguration());
        assertEquals(0, p.x);
        assertEquals(184 * 320 / 470, p.y);
    }

    /**
     * The icon snaps to whichever edge its centre is nearest; the other coordinate is the centre
     * less 28, e.g. centre y 172 gives 144 on the right edge.
     */
    @Test
    public void snapToEdgePicksTheNearestEdge() {
        start();
        WindowManager.LayoutParams p = drag(100, 78); // centre (100, 50): top
        assertEquals(0, p.y);
        assertEquals(72, p.x);
        p = drag(300, 200); // centre (300, 172): right
        // Snapping right or bottom puts the icon at least one icon width (56) from the far side.
        assertTrue(p.x >= 320 - 56);
        assertEquals(144, p.y);
        p = drag(200, 478); // centre (200, 450): bottom
        assertTrue(p.y >= 470 - 56);
        assertEquals(172, p.x);
        p = drag(30, 350); // centre (30, 322): left
        assertEquals(0, p.x);
        assertEquals(294, p.y);
    }

    @Test
    public void longPressHidesTheIconUntilTheNotificationBringsItBack() {
        start();
        // Holding the press for 800 ms without moving hides the icon and switches the notification
        // to the bring-back text.
        touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
        idle(800);
        assertFalse(icon.isAttachedToWindow());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Click here back to screen", n.tickerText);
        // Applying the RemoteViews inflates real views, so their click handlers can be pressed
        // directly.
        View shown = n.contentView.apply(app(), new FrameLayout(app()));
        shown.findViewById(R.id.notification_layout_boost_container).performClick();
        assertEquals("com.ralvodex.assistivetouch.BoostPhoneActivity", started().getComponent().getClassName());
        shown.findViewById(R.id.notification_layout_main_container).performClick();
        // The main area starts ShowIconActivity, which queues a start for the service; running
        // that start re-attaches the icon.
        Robolectric.buildActivity(ShowIconActivity.class, started()).setup();
        AppTestSupport.runStartedService(service);
        assertTrue(icon.isAttachedToWindow());
        assertEquals("Assistive Touch is running", shadowOf(service.get()).getLastForegroundNotification().tickerText);
    }

    @Test
    public void tapOpensThePopupItsTabsAndAnOutsideTouchClosesIt() {
        start();
        tap();
        assertTrue(popup.isShowing());
        // The icon is detached while the popup is open and re-attached once the popup closes.
        assertFalse(icon.isAttachedToWindow());
        String[] labels = {"Device", "Favor", "Home", "Lock", "Phone Boost", "Normal"};
        for (int n = 1; n <= 6; n++) {
            assertEquals(labels[n - 1], ((TextView) view("menu_tv_" + n)).getText().toString());
        }
        // Slots 1 and 2 open the device and favourite grids; each has nine cells and hides the
        // main tab while shown.
        int[] grids = {R.id.main_popup_gv_setting, R.id.main_popup_gv_favor};
        for (int tab = 1; tab <= 2; tab++) {
            View grid = popup.findViewById(grids[tab - 1]);
            click(tab);
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(View.GONE, popup.findViewById(R.id.popup_main_container).getVisibility());
            assertEquals(9, ((GridView) grid).getChildCount());
            click(grids[tab - 1], 4, false); // the centre cell leads back
            assertEquals(View.GONE, grid.getVisibility());
            assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_main_container).getVisibility());
        }
        View decor = popup.getWindow().getDecorView();
        // A touch at (-50, -50), outside the popup window, dismisses it.
        touch(decor, MotionEvent.ACTION_DOWN, -50, -50);
        touch(decor, MotionEvent.ACTION_UP, -50, -50);
        idle(10);
        assertFalse(popup.isShowing());
        assertTrue(icon.isAttachedToWindow());
    }

    @Test
    public void mainSlotsGoHomeBoostAndAskForTheAccessibilityService() {
        // Two running processes, the fake app and this app; boosting must end in killing the fake
        // app's background process.
        ActivityManager am = app().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(MAIL, 11, null),
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 12, null)));
        start();
        tap();
        click(3); // Home
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(popup.isShowing());
        tap();
        click(5); // Phone Boost
        // Boost shows its toast, and the popup stays open, so the Home slot can still be
        // long-pressed.
        assertEquals(MAIL, shadowOf(am).getBackgroundPackage());
        assertEquals("Phone has been boosted.", ShadowToast.getTextOfLatestToast());
        // Without the accessibility service enabled, the long press opens accessibility settings
        // instead, and the icon stays attached.
        view("menu_sub_3_container").performLongClick(); // Home held: recents, here without accessibility
        idle(100);
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", started().getAction());
        assertTrue(icon.isAttachedToWindow());
    }

    @Test
    public void soundModeCyclesTheRingerAndItsLabel() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        start();
        tap();
        String[] labels = {"Silent", "Vibrate", "Normal"};
        // The ringer starts at normal, so successive presses give silent (0), vibrate (1) and
        // normal (2), with the slot label following.
        for (int mode = 0; mode < 3; mode++) {
            click(6);
            assertEquals(mode, audio.getRingerMode());
            assertEquals(labels[mode], ((TextView) view("menu_tv_6")).getText().toString());
        }
    }

    @Test
    public void deviceGridTogglesAndOpensSettings() {
        // Declaring a flash feature lets the flashlight cell turn the torch on.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Ring volume starts at 3, so one step up gives 4 and two steps down give 2.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        WifiManager wifi = app().getSystemService(WifiManager.class);
        start();
        tap();
        click(1);
        int grid = R.id.main_popup_gv_setting;
        boolean wifiOn = wifi.isWifiEnabled();
        // Wi-Fi's starting state is read rather than assumed, and its cell must flip along with
        // it.
        assertEquals(wifiOn ? 1f : 0.5f, alpha(cell(grid, 0)), 0);
        click(grid, 0, false);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertEquals(wifiOn ? 0.5f : 1f, alpha(cell(grid, 0)), 0);
        assertEquals(0.5f, alpha(cell(grid, 1)), 0);
        click(grid, 1, false);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(1f, alpha(cell(grid, 1)), 0);
        click(grid, 2, false);
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        click(grid, 5, false);
        ActionManager actions = ReflectionHelpers.getField(service.get(), "actionManager");
        assertTrue(actions.getFlashlight().isFlashOn());
        assertEquals(1, ActionRepository.flashlightAction.getState());
        // Cell 7 raises and cell 8 lowers the ring volume; the popup stays open for both.
        click(grid, 7, false);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        click(grid, 8, false);
        click(grid, 8, false);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(popup.isShowing());

        String[] screens = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS};
        // Wi-Fi and Bluetooth open their settings on a long press, while location and airplane do
        // so on a plain click; each opening closes the popup, so it is reopened on the device tab.
        int[] cells = {0, 1, 3, 6};
        for (int i = 0; i < 4; i++) {
            click(grid, cells[i], i < 2);
            assertEquals(screens[i], started().getAction());
            assertFalse(popup.isShowing());
            tap();
            click(1);
        }
    }

    /**
     * Without Bluetooth support, the Bluetooth cell leaves the popup open and throws nothing.
     */
    @Test
    public void bluetoothCellOnADeviceWithoutBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start();
        tap();
        click(1);
        click(R.id.main_popup_gv_setting, 1, false);
        assertTrue(popup.isShowing());
    }

    @Test
    public void keyActionsGoThroughTheAccessibilityService() {
        // Slots hold back, recents, notifications, screenshot, data usage and Wi-Fi, so each key
        // action sits on one main slot.
        saveMain(1021, 1019, 1020, 1022, 1017, 1005);
        start();
        tap();
        click(1); // Back while the accessibility service is off
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", started().getAction());

        // The accessibility service is created and connected, and secure settings mark it enabled,
        // so later key actions go through it.
        GlobalPerformService accessibility = Robolectric.buildService(GlobalPerformService.class).create().get();
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + GlobalPerformService.class.getName());
        for (int n = 1; n <= 5; n++) {
            tap();
            click(n);
        }
        // Slots 1 to 3 perform back, recents and notifications, in that order.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), shadowOf(accessibility).getGlobalActionsPerformed());
        // Slots 4 and 5 start activities; the shadow returns starts newest first, so data usage
        // comes before the screenshot screen.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started().getComponent().getClassName());
        assertEquals("com.ralvodex.assistivetouch.TakeScreenShotActivity", started().getComponent().getClassName());

        // Clicking the Wi-Fi slot toggles it, and the slot's alpha shows the new state.
        tap(); // Wi-Fi on a main slot shows its state too
        boolean wifiOn = app().getSystemService(WifiManager.class).isWifiEnabled();
        click(6);
        assertEquals(wifiOn ? 0.5f : 1f, view("menu_sub_6").getAlpha(), 0);
    }

    @Test
    public void lockAsksForDeviceAdminThenLocks() {
        start();
        tap();
        // Without admin rights, lock starts DeviceAdminActivity, which asks to add the app's admin
        // receiver.
        click(4);
        Robolectric.buildActivity(DeviceAdminActivity.class, started()).setup();
        Intent ask = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(EasyTouchDeviceAdminReceiver.class.getName(), admin.getClassName());

        // Once the receiver is an active admin, lock locks the keyguard.
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        tap();
        click(4);
        assertTrue(app().getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void favouriteIsAddedLaunchedKeptAndEmptied() throws InterruptedException {
        // Registers a launcher activity for the fake app so the app list finds it.
        ComponentName mail = new ComponentName(MAIL, MAIL + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, launcher);
        int grid = R.id.main_popup_gv_favor;
        start();
        tap();
        click(2);
        // An empty favourite slot opens the app picker, passing the slot index as pos.
        click(grid, 2, false); // an empty slot: Add
        Intent add = started();
        assertEquals(2, add.getIntExtra("pos", -1));
        // From here AsyncTask work is only collected, so the app list load can run on a real
        // background thread.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AllAppActivity apps = Robolectric.buildActivity(AllAppActivity.class, add).setup().get();
        GridView list = apps.findViewById(R.id.app_app_gv_icon);
        Thread load = new Thread(loads.get(0)); // the apps load off the main thread
        load.start();
        load.join();
        // After the background load, but before main-thread results are idled in, the grid's count
        // must still match its adapter.
        assertEquals(list.getCount(), list.getAdapter().getCount()); // the grid sees no row it wasn't told of
        idle(10);
        for (int i = 0; i < list.getCount(); i++) {
            if (MAIL.equals(((AppInfo) list.getItemAtPosition(i)).getPackageName())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Picking the app finishes the picker and queues a service start that reopens the popup on
        // the favourite tab.
        assertTrue(apps.isFinishing());
        AppTestSupport.runStartedService(service);
        popup = ShadowDialog.getLatestDialog();
        idle(100);
        assertTrue(popup.isShowing());
        assertFalse(icon.isAttachedToWindow());
        assertEquals(View.VISIBLE, popup.findViewById(grid).getVisibility());
        click(grid, 2, false);
        // The filled slot launches the fake app's activity.
        assertEquals(mail, started().getComponent());

        // A new service shows the slot with the activity's name, proving the favourite was saved.
        service.destroy();
        start();
        tap();
        click(2);
        assertEquals(MAIL + ".Main", ((TextView) cell(grid, 2).findViewById(R.id.custom_button_layout_text)).getText().toString());
        // A long press empties the slot, and a reload shows EMPTY_ACTION saved in it.
        click(grid, 2, true);
        assertEquals("", ((TextView) cell(grid, 2).findViewById(R.id.custom_button_layout_text)).getText().toString());
        ((EasyTouchApplication) app()).loadSettings();
        assertEquals(ActionRepository.EMPTY_ACTION, ((EasyTouchApplication) app()).getFavorActions().get(2));
    }

    @Test
    public void bootStartsTheService() {
        // The boot broadcast queues a service start, which is then run to bring up the icon.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        service = AppTestSupport.runStartedService(null);
        assertTrue(lastWindow().isAttachedToWindow());
    }
}
