/*
 * Scans running apps for memory use, shows them as a checkable list with a running total, and
 * kills the checked ones on request. onCreate goes straight to PhoneBoostDoneActivity when a clean
 * happened in the last 30 seconds. Otherwise it starts MemoryScanTask, which fills the static
 * items list in the background and publishes the checked sum to updateSummary on the UI thread.
 * onPostExecute sorts the list and switches to either the result list or the used-percent view.
 * The clean button kills checked, killable packages and records lastCleanTime, which
 * isRecentlyCleaned reads.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodex.service.EasyTouchService;
import com.ralvodex.util.AppUtils;
import com.ralvodex.util.PreferenceHelper;
import com.ralvodex.view.fragment.ProcessListAdapter;
import com.ralvodex.view.model.ProcessItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BoostPhoneActivity extends Activity implements View.OnClickListener {

	private TextView totalSizeText, usedRamText, typeText, descriptionText, loadingText, itemCountText;
	private ProgressBar progressBar;
	ListView listView;
	private LinearLayout scanLayout, goodLayout;
	private Button stopButton, cleanButton, doneButton;
	/**
	 * These are static and are assigned in onCreate before applyTypefaces reads them.
	 */
	public static Typeface typefaceCondensed, typefaceMedium, typefaceRegular;
	private ImageView upButton;
	/**
	 * Holds the last sum in bytes passed to updateSummary, and feeds both the clean-button label
	 * and the size extra sent to the done screen.
	 */
	private long totalSize = 0;
	private MemoryScanTask scanTask;
	private ProcessListAdapter listAdapter;
	private PreferenceHelper prefs;
	private String whitelist = "";
	/**
	 * Milliseconds since the epoch of the last clean, where 0 means no clean yet in this process.
	 * Being static, it outlives each activity instance.
	 */
	public static long lastCleanTime = 0;
	/**
	 * Replaced with a new list in each onCreate, filled by scanRunningApps on the background
	 * thread, and read by the adapter and the summing helpers.
	 */
	private static ArrayList<ProcessItem> items;
	/**
	 * Packages already killed during the current clean, so killProcess issues at most one kill
	 * call per package. It is cleared when a clean starts.
	 */
	private static ArrayList<String> killedPackages = new ArrayList<String>();
	/**
	 * On the service-based scan path this records process names already counted, so a process
	 * hosting several services adds its memory only once.
	 */
	private static ArrayList<String> killedProcesses = new ArrayList<String>();
	private boolean fromIntent = false;

	/**
	 * Builds items from running processes on Lollipop and below, and from running services on
	 * later versions. Each kept process has its PSS read and is either merged into the row for its
	 * package or added as a new row. A progress report with the current checked sum follows each
	 * new row.
	 */
	private void scanRunningApps(Context context, MemoryScanTask task) throws PackageManager.NameNotFoundException {
		// Up to Lollipop running processes can be listed directly; later versions only expose running services
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

			ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			PackageManager packageManager = context.getPackageManager();

			ProcessItem pi;
			PackageInfo p;

			ApplicationInfo ai;

			Map<Integer, String> pidMap = new TreeMap<Integer, String>();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : manager.getRunningAppProcesses()) {
				// A cancelled scan empties the shared lists before stopping, so no partial result
				// is left behind.
				if (task.isCancelled()) {
					items.clear();
					killedPackages.clear();
					killedProcesses.clear();
					break;
				}
				// Processes with no package are skipped, and only the first package listed is
				// credited with the process's memory.
				if (runningAppProcessInfo.pkgList.length != 0) {
					try {
						p = packageManager.getPackageInfo(runningAppProcessInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
					// Skips this app's own package and any package AppUtils.isProtectedPackage
					// reports.
					if (!p.packageName.equals(context.getPackageName()) && !AppUtils.isProtectedPackage(p)) {

						try {
							ai = packageManager.getApplicationInfo(p.packageName, PackageManager.GET_META_DATA);
						} catch (PackageManager.NameNotFoundException e) {
							ai = null;
							e.printStackTrace();
						}
						pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
						int[] pids = new int[] { runningAppProcessInfo.pid };
						for (Debug.MemoryInfo memoryInfo : manager.getProcessMemoryInfo(pids)) {
							try {
								if (runningAppProcessInfo.processName.equals(pidMap.get(pids[0]))) {
									// getTotalPss is in kilobytes, so only processes above 12 MB
									// are listed, and sizes are stored in bytes. For example, a
									// PSS of 20000 KB becomes 20,480,000 bytes.
									if (memoryInfo.getTotalPss() > 12 * 1024) {
										// Processes of one package merge into one row. Two
										// processes of 15000 KB and 20000 KB give 35,840,000
										// bytes. Merges publish no progress, so onPostExecute
										// recomputes the sum.
										int index = indexOfProcess(p.packageName);
										if (index != -1) {
											items.get(index).setSize(
													items.get(index).getSize() + (memoryInfo.getTotalPss() * 1024));
										} else {
											Log.d("ky.nd",
													packageManager.getApplicationLabel(ai).toString() + "");
											// New rows start checked, and are marked killable only
											// when AppUtils does not classify the package as a
											// system package.
											pi = new ProcessItem(packageManager.getApplicationLabel(ai).toString(),
													packageManager.getApplicationIcon(p.packageName),
													((memoryInfo.getTotalPss() * 1024)), true,
													p.packageName, !AppUtils.isSystemPackage(p));

											// Packages named in the stored whitelist string start
											// unchecked, so they stay out of the cleanable sum and
											// are not killed.
											if (whitelist != null && whitelist.contains(p.packageName)) {
												pi.setChecked(false);
											}

											items.add(pi);
											task.reportProgress(sumCleanableSize());
										}
									}
								}
							} catch (PackageManager.NameNotFoundException e) {
							}
						}
					}
				}
			}
		} else {
			// Cleared here because this path reuses the list as the set of processes already
			// counted in this scan.
			killedProcesses.clear();
			ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			PackageManager packageManager = context.getPackageManager();

			ProcessItem pi;
			PackageInfo p;
			ApplicationInfo ai;

			Map<Integer, String> pidMap = new TreeMap<Integer, String>();
			// Integer.MAX_VALUE asks for every running service rather than a capped number.
			List<ActivityManager.RunningServiceInfo> infoList = manager.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo runningServiceInfo : infoList) {
				if (task.isCancelled()) {
					items.clear();
					killedPackages.clear();
					killedProcesses.clear();
					break;
				}

				try {
					p = packageManager.getPackageInfo(runningServiceInfo.service.getPackageName(),
							PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				if (!p.packageName.equals(context.getPackageName()) && !AppUtils.isProtectedPackage(p)) {

					try {
						ai = packageManager.getApplicationInfo(p.packageName, PackageManager.GET_META_DATA);
					} catch (PackageManager.NameNotFoundException e) {
						ai = null;
						e.printStackTrace();
					}
					pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
					int[] pids = new int[] { runningServiceInfo.pid };
					for (Debug.MemoryInfo memoryInfo : manager.getProcessMemoryInfo(pids)) {
						try {
							if (runningServiceInfo.process.equals(pidMap.get(pids[0]))) {
								if (memoryInfo.getTotalPss() > 12 * 1024) {
									int index = indexOfProcess(p.packageName);
									if (index != -1) {
										// A process is counted only the first time one of its
										// services is seen, so a process with two services does
										// not have its PSS added twice.
										if (!killedProcesses.contains(runningServiceInfo.process)) {
											killedProcesses.add(runningServiceInfo.process);
											items.get(index).setSize(
													items.get(index).getSize() + (memoryInfo.getTotalPss() * 1024));
										}
									} else {
										pi = new ProcessItem(packageManager.getApplicationLabel(ai).toString(),
												packageManager.getApplicationIcon(p.packageName),
												((memoryInfo.getTotalPss() * 1024)), true, p.packageName,
												!AppUtils.isSystemPackage(p));

										if (whitelist != null && whitelist.contains(p.packageName)) {
											pi.setChecked(false);
										}

										// The same seen-process check guards new rows, so a row is
										// added and reported only for a process not yet counted.
										if (!killedProcesses.contains(runningServiceInfo.process)) {
											killedProcesses.add(runningServiceInfo.process);
											items.add(pi);
											task.reportProgress(sumCleanableSize());
										}
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only within 30,000 ms after lastCleanTime. For example, with a last clean at
	 * 1,000,000 the result is true at 1,020,000 and false at 1,040,000. A zero lastCleanTime or a
	 * negative difference, such as after the clock moves back, also gives false.
	 */
	public static boolean isRecentlyCleaned() {
		long now = System.currentTimeMillis();
		boolean recentlyCleaned = false;
		Log.d("TEST", "Cur: " + now + " Last: " + lastCleanTime);
		if (lastCleanTime == 0 || (now - lastCleanTime) > 30000 || (now - lastCleanTime) < 0) {
			Log.d("TEST", "FF LON: " + (now - lastCleanTime));
			recentlyCleaned = false;
		} else {
			recentlyCleaned = true;
		}
		return recentlyCleaned;
	}

	/**
	 * Linear search matching the argument against each item's package name. Returns the first
	 * index found, or -1 when there is none.
	 */
	private int indexOfProcess(String processName) {
		for (int i = 0; i < items.size(); i++) {
			if (processName.equals(items.get(i).getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Total bytes of checked items only, so whitelisted or unticked rows do not count toward what
	 * a clean would free.
	 */
	private long sumCleanableSize() {
		long sum = 0;
		for (ProcessItem processItem : items) {
			if (processItem.isChecked()) {
				sum += processItem.getSize();
			}
		}
		return sum;
	}

	private int countSelected() {
		int sum = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked()) {
				sum++;
			}
		}
		return sum;
	}

	/**
	 * Called both from scan progress and from onPostExecute. It splits the byte count into a
	 * number and a unit through AppUtils and shows how many rows are checked.
	 */
	public void updateSummary(long sumMem) {
		totalSize = sumMem;
		totalSizeText.setText(AppUtils.formatSizeNumber(sumMem));
		typeText.setText(AppUtils.getSizeUnit(sumMem));
		cleanButton.setText("CLEAR " + AppUtils.formatSize(sumMem));
		itemCountText.setText(countSelected() + "");
	}

	/**
	 * killBackgroundProcesses is called once per package per clean, because killedPackages
	 * remembers packages already handled.
	 */
	public void killProcess(String packageName) {

		if (!killedPackages.contains(packageName)) {
			killedPackages.add(packageName);
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			manager.killBackgroundProcesses(packageName);
			Log.e("KILL", packageName);
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through the overridden finish so a running scan is cancelled as well.
		finish();
		super.onBackPressed();
	}

	public void applyTypefaces() {
		((TextView) findViewById(R.id.activity_phone_boost_tv_title)).setTypeface(BoostPhoneActivity.typefaceMedium);

		((TextView) findViewById(R.id.phone_boost_total_size)).setTypeface(BoostPhoneActivity.typefaceCondensed);

		((TextView) findViewById(R.id.phone_boost_type)).setTypeface(BoostPhoneActivity.typefaceRegular);

		((TextView) findViewById(R.id.phone_boost_des)).setTypeface(BoostPhoneActivity.typefaceRegular);

		((TextView) findViewById(R.id.phone_boost_device_in_good)).setTypeface(BoostPhoneActivity.typefaceRegular);

		((TextView) findViewById(R.id.loading_phone_boost)).setTypeface(BoostPhoneActivity.typefaceRegular);

		((TextView) findViewById(R.id.phone_boost_used_ram)).setTypeface(BoostPhoneActivity.typefaceRegular);

		((Button) findViewById(R.id.activity_main_button_clean)).setTypeface(BoostPhoneActivity.typefaceMedium);

		((Button) findViewById(R.id.activity_main_button_stop)).setTypeface(BoostPhoneActivity.typefaceMedium);

		((Button) findViewById(R.id.activity_main_button_done)).setTypeface(BoostPhoneActivity.typefaceMedium);
	}

	/**
	 * The two branches differ only in that the second also looks up progressBar. Both set up
	 * typefaces, the whitelist, the views and a fresh empty items list bound to a new adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boost_phone);

		if (MainActivity.hideMemoryProgress) {
			typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			applyTypefaces();
			fromIntent = getIntent().getBooleanExtra(EasyTouchService.floatingTag, false);
			prefs = PreferenceHelper.getInstance(this);
			whitelist = prefs.getString(PreferenceHelper.KEY_WHITELIST, "");
			ImageView deviceIconImageView = (ImageView) findViewById(R.id.phone_boost_device_in_good_icon);
			deviceIconImageView.setColorFilter(getResources().getColor(R.color.phoneboost_top_color_blue),
					PorterDuff.Mode.MULTIPLY);
			goodLayout = (LinearLayout) findViewById(R.id.ll_device_in_good);
			scanLayout = (LinearLayout) findViewById(R.id.ll_device_in_scan);
			totalSizeText = (TextView) findViewById(R.id.phone_boost_total_size);

			usedRamText = (TextView) findViewById(R.id.phone_boost_used_ram);

			typeText = (TextView) findViewById(R.id.phone_boost_type);
			descriptionText = (TextView) findViewById(R.id.phone_boost_des);
			itemCountText = (TextView) findViewById(R.id.phone_item_number);
			upButton = (ImageView) findViewById(R.id.activity_phone_boost_bt_up);
			upButton.setOnClickListener(this);
			stopButton = (Button) findViewById(R.id.activity_main_button_stop);
			stopButton.setOnClickListener(this);
			cleanButton = (Button) findViewById(R.id.activity_main_button_clean);
			cleanButton.setOnClickListener(this);
			doneButton = (Button) findViewById(R.id.activity_main_button_done);
			doneButton.setOnClickListener(this);
			items = new ArrayList<ProcessItem>();
			totalSizeText.setText(AppUtils.formatSizeNumber(totalSize));
			typeText.setText(AppUtils.getSizeUnit(totalSize));
			listAdapter = new ProcessListAdapter(this, items);
		} else {
			typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			applyTypefaces();
			fromIntent = getIntent().getBooleanExtra(EasyTouchService.floatingTag, false);
			prefs = PreferenceHelper.getInstance(this);
			whitelist = prefs.getString(PreferenceHelper.KEY_WHITELIST, "");
			ImageView deviceIconImageView = (ImageView) findViewById(R.id.phone_boost_device_in_good_icon);
			deviceIconImageView.setColorFilter(getResources().getColor(R.color.phoneboost_top_color_blue),
					PorterDuff.Mode.MULTIPLY);
			goodLayout = (LinearLayout) findViewById(R.id.ll_device_in_good);
			scanLayout = (LinearLayout) findViewById(R.id.ll_device_in_scan);
			totalSizeText = (TextView) findViewById(R.id.phone_boost_total_size);

			usedRamText = (TextView) findViewById(R.id.phone_boost_used_ram);

			typeText = (TextView) findViewById(R.id.phone_boost_type);
			descriptionText = (TextView) findViewById(R.id.phone_boost_des);
			itemCountText = (TextView) findViewById(R.id.phone_item_number);
			progressBar = (ProgressBar) findViewById(R.id.memory_progressbar);
			upButton = (ImageView) findViewById(R.id.activity_phone_boost_bt_up);
			upButton.setOnClickListener(this);
			stopButton = (Button) findViewById(R.id.activity_main_button_stop);
			stopButton.setOnClickListener(this);
			cleanButton = (Button) findViewById(R.id.activity_main_button_clean);
			cleanButton.setOnClickListener(this);
			doneButton = (Button) findViewById(R.id.activity_main_button_done);
			doneButton.setOnClickListener(this);
			items = new ArrayList<ProcessItem>();
			totalSizeText.setText(AppUtils.formatSizeNumber(totalSize));
			typeText.setText(AppUtils.getSizeUnit(totalSize));
			listAdapter = new ProcessListAdapter(this, items);
		}
		// items was just replaced by an empty list, so this step shows the scan layout.
		if (items.size() < 1) {
			scanLayout.setVisibility(View.VISIBLE);
		} else {
			scanLayout.setVisibility(View.GONE);
		}
		loadingText = (TextView) findViewById(R.id.loading_phone_boost);
		usedRamText.setText(AppUtils.getUsedRamText(this));
		listView = (ListView) findViewById(R.id.phoneboost_listview);
		listView.setAdapter(listAdapter);
		// Within 30 seconds of a clean, no scan starts. The header shows the used-RAM percent, and
		// the done screen opens with the noBoost flag before this activity closes.
		if (isRecentlyCleaned()) {
			totalSizeText.setText("" + AppUtils.getUsedRamPercent(this));
			typeText.setText("%");
			descriptionText.setText(getString(R.string.used));
			itemCountText.setVisibility(View.GONE);
			scanLayout.setVisibility(View.GONE);
			goodLayout.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, PhoneBoostDoneActivity.class);
			intent.putExtra(PreferenceHelper.noBoost, true);
			startActivity(intent);
			finish();
		} else {
			scanLayout.setVisibility(View.VISIBLE);
			goodLayout.setVisibility(View.GONE);
			// scanTask is only assigned on this path, which finish relies on when it cancels the
			// scan.
			scanTask = new MemoryScanTask();
			scanTask.execute();
		}
	}

	/**
	 * Runs scanRunningApps off the UI thread. Each Long progress value is the current checked sum
	 * in bytes.
	 */
	class MemoryScanTask extends AsyncTask<Void, Long, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A NameNotFoundException escaping the scan is only printed, and onPostExecute
				// still runs with whatever items were gathered.
				scanRunningApps(BoostPhoneActivity.this, this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			updateSummary(values[0]);
			super.onProgressUpdate(values);
		}

		/**
		 * publishProgress is protected in AsyncTask, so the outer scan method goes through this
		 * wrapper to reach it.
		 */
		public void reportProgress(long s) {
			publishProgress(s);
		}

		@Override
		protected void onPostExecute(Void result) {

			// Sorts rows by size, largest first, before the adapter is refreshed.
			Collections.sort(items, new Comparator<ProcessItem>() {

				public int compareBySize(ProcessItem o1, ProcessItem o2) {
					return (int) (o2.getSize() - o1.getSize());
				}

				@Override
				public int compare(ProcessItem o1, ProcessItem o2) {
					return compareBySize(o1, o2);
				}
			});
			listAdapter.notifyDataSetChanged();

			scanLayout.setVisibility(View.GONE);

			// With nothing over the threshold, the used-percent view with only the done button
			// replaces the list.
			if (items.size() < 1) {
				totalSizeText.setText("" + AppUtils.getUsedRamPercent(getBaseContext()));
				typeText.setText("%");
				descriptionText.setText(getBaseContext().getString(R.string.used));
				itemCountText.setVisibility(View.GONE);
				scanLayout.setVisibility(View.GONE);
				goodLayout.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.VISIBLE);
			} else {
				// The sum is recomputed from the final list because merges into existing rows
				// during the scan published no progress.
				totalSize = sumCleanableSize();
				updateSummary(totalSize);
				listView.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
				cleanButton.setText("CLEAR " + AppUtils.formatSize(totalSize));
				findViewById(R.id.ll_device_in_good).setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		// The stop, done and up controls all just close the screen, which also cancels any scan
		// through finish.
		switch (v.getId()) {
		case R.id.activity_main_button_stop:
			finish();
			break;
		case R.id.activity_main_button_done:
			finish();
			break;
		case R.id.activity_phone_boost_bt_up:
			finish();
			break;
		case R.id.activity_main_button_clean:
			// lastCleanTime is set before the kills so that isRecentlyCleaned reports true for the
			// next 30 seconds.
			killedPackages.clear();
			lastCleanTime = System.currentTimeMillis();
			for (ProcessItem item : items) {
				if (item.isChecked()) {
					// Only rows that are still checked and were marked killable at scan time are
					// killed.
					if (item.isKillable()) {
						killProcess(item.getPackageName());
					}
				}
			}
			Intent intent = new Intent(this, PhoneBoostDoneActivity.class);
			// Passes the last summarized total, formatted for display, and the floating-launch
			// flag on to the done screen.
			intent.putExtra("size", AppUtils.formatSize(totalSize));
			intent.putExtra(EasyTouchService.floatingTag, fromIntent);
			startActivity(intent);
			finish();
			break;
		default:
			break;

		}

	}

	@Override
	public void finish() {
		try {
			// Cancelling makes scanRunningApps stop at its next isCancelled check. scanTask is
			// still null on the recently-cleaned path, and the catch keeps that from blocking the
			// call to super.finish.
			scanTask.cancel(true);
		} catch (Exception e) {
		}
		super.finish();
	}

}
