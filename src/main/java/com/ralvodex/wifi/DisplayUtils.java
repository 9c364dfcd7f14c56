/*
 * Runs the "boost", limited to once per 30 seconds through the static lastBoostTime shared by
 * every instance. With showScreen it opens BoostPhoneActivity. Otherwise it runs BoostTask, which
 * kills other apps' background processes and toasts how much memory became available. A boost
 * inside the window still opens a screen but flags it through an extra instead of marking a new
 * boost time.
 */
package com.ralvodex.wifi;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ralvodex.assistivetouch.BoostPhoneActivity;
import com.ralvodex.assistivetouch.PhoneBoostDoneActivity;
import com.ralvodex.util.PreferenceHelper;

import java.util.List;

public class DisplayUtils {

    /**
     * Wall-clock milliseconds of the last accepted boost; 0 means none has happened since the
     * class loaded.
     */
    public static long lastBoostTime = 0;
    private Context context;
    private ActivityManager activityManager;
    /**
     * This field and the two below are written by BoostTask on its background thread.
     */
    private List runningProcesses;
    private MemoryInfo memoryInfo;
    private long initialAvailMem;

    public DisplayUtils(Context context) {

        this.context = context;

        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

    }

    /**
     * Returns false when there has been no boost yet, when more than 30000 ms have passed, or when
     * the clock went backwards (negative difference). For example, last=100000 and now=120000 give
     * 20000, so it returns true.
     */
    public static boolean wasBoostedRecently() {

        long cTime = System.currentTimeMillis();
        Log.d("TEST", "Cur: " + cTime + " Last: " + lastBoostTime);
        if (lastBoostTime == 0 || cTime - lastBoostTime > 30 * 1000 || cTime - lastBoostTime < 0) {

            Log.d("TEST", "FF :" + (cTime - lastBoostTime));
            return false;

        } else {
            return true;
        }

    }

    public static void markBoosted() {

        lastBoostTime = System.currentTimeMillis();

    }

    public void killProcess(String packageName) {

        activityManager.killBackgroundProcesses(packageName);

    }

    @SuppressLint("NewApi")
    public void boost(boolean showScreen) {

        // Screen path: a repeat boost inside the window adds the extraClean extra and leaves
        // lastBoostTime unchanged; a fresh boost records the time first.
        if (showScreen) {

            Intent boostIntent = new Intent(context, BoostPhoneActivity.class);
            boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (wasBoostedRecently()) {
                boostIntent.putExtra(PreferenceHelper.extraClean, true);
            } else {

                markBoosted();

            }
            context.startActivity(boostIntent);

        } else {
            // Silent path: a repeat boost only shows PhoneBoostDoneActivity with noBoost set, and
            // no processes are killed.
            if (wasBoostedRecently()) {

                Intent boostIntent = new Intent(context, PhoneBoostDoneActivity.class);
                boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boostIntent.putExtra(PreferenceHelper.noBoost, true);
                context.startActivity(boostIntent);

            } else {

                markBoosted();

                // From Honeycomb on, the task goes to the thread pool instead of the default
                // serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new BoostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new BoostTask().execute();
                }
            }

        }

    }

    class BoostTask extends AsyncTask<Void, Void, Float> {

        @Override
        protected Float doInBackground(Void... params) {

            memoryInfo = new MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            initialAvailMem = memoryInfo.availMem;

            runningProcesses = activityManager.getRunningAppProcesses();
            // The app's own package and the one listed process name are skipped; every other
            // running process name is passed to killBackgroundProcesses.
            for (int n = 0; n < runningProcesses.size(); n++) {

                String packageName = ((ActivityManager.RunningAppProcessInfo) runningProcesses.get(n)).processName;
                if (!context.getPackageName().equalsIgnoreCase(packageName) && !packageName.equalsIgnoreCase("com.ln.flashalert:flashremote")) {

                    killProcess(packageName);

                }
            }

            activityManager.getMemoryInfo(memoryInfo);

            // The byte difference is divided as a long before the float cast, so fractions are
            // dropped: 75,000,000 bytes / 1048576 gives 71, not 71.5. The result can be negative
            // if available memory shrank.
            return (float) ((memoryInfo.availMem - initialAvailMem) / 1048576L);
        }


        @Override
        protected void onPostExecute(Float result) {

            // Above 50 MB the whole-number figure is printed followed by a literal ".5MB", so 71
            // shows as "Freed RAM: 71.5MB". Any smaller result shows the generic message.
            if (result > 50) {
                Toast.makeText(context, "Freed RAM: " + String.format("%.0f", result) + ".5MB", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(context, "Phone has been boosted.", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }


    }

}
