/*
 * Runs the screenshot activity against a stubbed media projection, with native graphics so real
 * pixels can be drawn and decoded. The answer helper builds the activity, takes the permission
 * request it starts for a result, and delivers a chosen result. A refusal finishes with nothing
 * saved. On consent the test draws one green frame into the virtual display's surface, and the
 * activity must write exactly one PNG of the screen size and then finish.
 */
package com.ralvodex.assistivetouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.Surface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeScreenShotActivityTest {
    /**
     * Compat overrides are process-wide, so they are cleared after each test so they do not reach
     * the next one.
     */
    @After
    public void clearOverrides() {
        Compatibility.clearOverrides();
    }

    /**
     * The activity must have started the projection permission activity for a result; that same
     * intent is answered with the given code and data.
     */
    private static TakeScreenShotActivity answer(int result, Intent data) {
        TakeScreenShotActivity activity = Robolectric.buildActivity(TakeScreenShotActivity.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(asked.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity"));
        shadowOf(activity).receiveResult(asked, result, data);
        return activity;
    }

    @Test
    public void consentSavesOneFrameAsAPngAndRefusalNothing() throws Exception {
        // MEDIA_PROJECTION_REQUIRES_CALLBACK is off for an app targeting SDK 23 (Robolectric reads it on).
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
        // Cancelled with no data: the activity finishes and leaves the pictures directory empty.
        TakeScreenShotActivity refused = answer(Activity.RESULT_CANCELED, null);
        File pictures = refused.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(refused.isFinishing() && pictures.listFiles().length == 0);

        // The system's consent: a media projection binder.
        Binder projection = new Binder();
        // A proxy whose methods all return null is attached under the IMediaProjection descriptor,
        // so the binder resolves locally to that interface without a real system service.
        projection.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> null), IMediaProjection.class.getName());
        TakeScreenShotActivity activity = answer(Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection));

        // The compositor mirrors the screen into the virtual display's surface.
        Surface mirror = ((VirtualDisplay) ReflectionHelpers.getField(activity, "virtualDisplay")).getSurface();
        // A hardware canvas is filled with green and posted, standing in for one mirrored screen
        // frame.
        Canvas screen = mirror.lockHardwareCanvas();
        screen.drawColor(Color.GREEN);
        mirror.unlockCanvasAndPost(screen);
        // Idling the main looper delivers the frame to the activity, which encodes and saves it.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = pictures.listFiles();
        assertEquals("Screenshot saved: " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(saved[0].toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Exactly one file, 320x470 like the test screen, with its bottom-right pixel green.
        assertEquals("1 320x470 " + Color.GREEN, saved.length + " " + shot.getWidth() + "x" + shot.getHeight() + " " + shot.getPixel(319, 469));
        assertTrue(activity.isFinishing());
    }
}
