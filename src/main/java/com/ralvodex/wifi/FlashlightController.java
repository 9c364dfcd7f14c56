/*
 * Switches the camera flash torch on and off through the legacy Camera API. setOn updates the
 * flashOn flag at once and then starts an AsyncTask. The on task opens the camera in the
 * background and enables torch mode in onPostExecute on the main thread. The off task disables
 * torch mode and then releases the camera, so the camera is held only while the torch is on.
 */
package com.ralvodex.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

public class FlashlightController {

    /**
     * Reflects the last requested state, not confirmed hardware state; it is set before the camera
     * is opened.
     */
    private boolean flashOn = false;
    private Camera camera;
    private Parameters parameters;


    /**
     * Opens the camera only when none is held, so repeated "on" requests reuse it. If opening
     * fails, camera stays null, flashOn is reset to false, and turnOn later does nothing.
     */
    private void openCamera() {

        if (camera == null) {

            try {
                camera = Camera.open();
                parameters = camera.getParameters();
                camera.startPreview();
            } catch (RuntimeException e) {
                flashOn = false;
            }
        }
    }


    public void setFlashOn(boolean isOn) {
        flashOn = isOn;


    }

    public void setOn(boolean isOn, Context context) {
        // On devices without a flash feature only a toast is shown, and neither the flag nor the
        // camera changes.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(context, "The device's camera don't supports flash", Toast.LENGTH_SHORT).show();

        } else {

            if (isOn) {

                setFlashOn(true);
                new TorchOnTask().execute();

            } else {

                setFlashOn(false);
                new TorchOffTask().execute();

            }
        }

    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Swallows stopPreview failures so that release and nulling still happen, which lets
     * openCamera open the camera again later.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();

            } catch (Exception e) {
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Does nothing unless openCamera succeeded, since both camera and parameters come from it.
     */
    public void turnOff() {

        if (camera != null) {
            if (parameters != null) {

                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);

            }
        }

    }

    public void turnOn() {
        if (camera != null) {
            if (parameters != null) {

                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }

        }

    }

    private class TorchOnTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... args) {

            Log.d("TEST", "Task ON Flashlight");
            openCamera();
            return null;
        }

        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            turnOn();

        }

    }

    private class TorchOffTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... args) {
            Log.d("TEST", "Task OFF Flashlight");
            return null;
        }

        /**
         * turnOff must run before releaseCamera, because releaseCamera nulls the camera reference
         * that turnOff needs.
         */
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            turnOff();
            releaseCamera();

        }

    }
}
