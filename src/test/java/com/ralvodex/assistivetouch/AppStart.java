/*
 * Robolectric test run in native graphics mode, so drawing produces real pixels. It resolves the
 * launcher class from the package's launch intent and drives that activity through setup. It then
 * builds whatever service the activity started, runs its create and start command, and draws the
 * last window the service added.
 */
package com.ralvodex.assistivetouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;


import com.ralvodex.service.EasyTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android would: the manifest's launcher activity through its lifecycle, then the
 * service it asks for. Writes PNGs of the main screen and the floating icon under target/.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked; the test assumes the manifest's launcher is an Activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Activity running: " + activity.getClass().getName());
        write(activity.getWindow().getDecorView(), "target/main-screen.png");

        // This is null if the activity started no service, and the test then fails on the next
        // line.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Class<? extends EasyTouchService> serviceClass =
                (Class<? extends EasyTouchService>) Class.forName(serviceIntent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        EasyTouchService service = Robolectric.buildService(serviceClass, serviceIntent).create().startCommand(0, 1).get();
        System.out.println("Service running: " + service.getClass().getName());
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                service.getSystemService(WindowManager.class));
        // The last added view is the newest window, and it is taken as the floating icon.
        List<View> views = windows.getViews();
        write(views.get(views.size() - 1), "target/floating-icon.png");
    }

    private static void write(View view, String path) throws Exception {
        // A width of 0 means the view was never laid out, as with windows held by the shadow
        // window manager. It is then measured within 1080 × 1920 and laid out at its measured
        // size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height, so a view that measures to nothing stops
        // the test here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
