/*
 * Gives the tests shared steps for the floating service and its windows, all on the Robolectric
 * application that app() returns. startService builds EasyTouchService from an explicit intent
 * carrying START. runStartedService instead replays a start that the app itself queued. It creates
 * the service only when no controller is passed, so handing back the returned controller sends
 * later commands to the same instance. windowViews lists the views the shadow WindowManager holds,
 * idle advances the main looper's clock, and tapWordOn sends a real down/up pair through the
 * activity's decor view.
 */
package com.ralvodex.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvodex.service.EasyTouchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Shared steps of the tests: start the floating service as its callers do, read the windows. */
public final class AppTestSupport {
    /**
     * Action placed on the intent in startService.
     */
    public static final String START = "com.truiton.foregroundservice.action.startforeground";

    /**
     * Only static helpers; never instantiated.
     */
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the next service start that the app asked for (create on first use, then the command). */
    public static ServiceController<EasyTouchService> runStartedService(ServiceController<EasyTouchService> running) {
        // Takes the oldest start request the app recorded and removes it, so two calls replay two
        // separate starts.
        Intent intent = shadowOf(app()).getNextStartedService();
        // Creates the service only on first use, so later starts reach the running instance as
        // they would on a device.
        if (running == null) {
            running = Robolectric.buildService(EasyTouchService.class, intent).create();
        }
        // Every command goes out with flags 0 and start id 1.
        return running.withIntent(intent).startCommand(0, 1);
    }

    public static ServiceController<EasyTouchService> startService() {
        Intent intent = new Intent(app(), EasyTouchService.class).setAction(START);
        return Robolectric.buildService(EasyTouchService.class, intent).create().startCommand(0, 1);
    }

    public static List<View> windowViews() {
        // The shadow's getViews lists the views added through this window manager.
        ShadowWindowManagerImpl shadow = Shadow.extract(app().getSystemService(WindowManager.class));
        return shadow.getViews();
    }

    public static void idle(long millis) {
        // Runs every main-looper task due within the given time, e.g. idle(3000) runs a task
        // posted with a 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps, as a finger would, the middle of the word laid over an icon-only button; returns the word. */
    public static CharSequence tapWordOn(Activity activity, int buttonId) {
        // Relies on the layout placing the word as the second child (index 1) of the button's
        // parent; any other shape throws a ClassCastException.
        TextView word = (TextView) ((ViewGroup) activity.findViewById(buttonId).getParent()).getChildAt(1);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // Window coordinates plus half the size give the centre, e.g. at (100, 40) with a 60x20
        // word the tap lands at (130, 50).
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Dispatching through the decor view lets hit testing pick the receiver, so the tap
            // reaches whatever view lies on top at that point.
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        // Runs what the UP event posted, such as the click itself, before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return word.getText();
    }
}
