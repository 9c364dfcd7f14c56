/*
 * Asks for screen-capture consent in onCreate and does the capture in onActivityResult. There it
 * sizes an ImageReader to the display's real pixel size, then creates a mirroring virtual display
 * that renders into the reader's surface. The first frame to arrive goes to save, which copies it,
 * releases the display, stops the projection, writes the PNG and finishes. The width and height
 * fields carry the size between the two steps.
 */
package com.ralvodex.assistivetouch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the system for screen capture; on consent captures one frame of the screen through a
 * virtual display into an ImageReader, saves it as a PNG in the app's pictures folder and says
 * where. It shows nothing of its own and finishes either way.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TakeScreenShotActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal, another request code or missing data ends the activity without a capture.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the capture covers the whole screen.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Room for a single image, since only one frame is ever taken.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // The Handler is created on the main thread, so the callback and save run there.
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                // acquireLatestImage can return null when no new frame is ready; the listener then
                // waits for the next callback.
                Image image = r.acquireLatestImage();
                if (image != null) {
                    save(image);
                    r.close();
                }
            }
        }, new Handler());
        // The listener is set before the virtual display exists, so the first frame cannot arrive
        // unheard.
        projection = projectionManager.getMediaProjection(resultCode, data);
        virtualDisplay = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    private void save(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        // Rows can be padded: with width 1080, pixel stride 4 and row stride 4352, each row holds
        // 1088 pixels, so the bitmap is made that wide to match the buffer layout.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        Bitmap frame = Bitmap.createBitmap(rowPixels, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(plane.getBuffer());
        image.close();
        // Capture stops after one frame: the display and the projection are torn down as soon as
        // the pixels are copied.
        virtualDisplay.release();
        projection.stop();

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Cropping to width × height drops the padding columns, 8 in the example above.
            Bitmap.createBitmap(frame, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, "Screenshot saved: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Screenshot failed", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
