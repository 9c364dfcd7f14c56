/*
 * Shows every launcher app on the device in a grid and passes the tapped app to EasyTouchService.
 * onCreate binds the adapter to the shared apps list and then starts AppLoadTask. That task
 * queries the launcher activities off the UI thread and hands each one back through progress
 * updates, so the grid fills in as apps are found. A tap sends the chosen AppInfo and the caller's
 * "pos" extra to the service with a start-foreground action, then closes the activity.
 */
package com.ralvodex.assistivetouch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvodex.model.AppInfo;
import com.ralvodex.service.EasyTouchService;
import com.ralvodex.view.fragment.AppGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends Activity {

	private GridView gridView;
	/**
	 * The adapter holds this same list, and rows are appended only on the UI thread in
	 * onProgressUpdate.
	 */
	private ArrayList apps = new ArrayList<AppInfo>();
	private AppGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.all_app_layout);
		gridView = (GridView) findViewById(R.id.app_app_gv_icon);
		adapter = new AppGridAdapter(AllAppActivity.this, R.layout.custom_action_layout, this.apps);
		gridView.setAdapter(adapter);
		// The adapter is bound before the task starts, so each app published later appears as soon
		// as it is added.
		new AppLoadTask().execute();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent svc = new Intent(AllAppActivity.this, EasyTouchService.class);
				Bundle bundle = new Bundle();
				// The position indexes apps directly because the adapter shows this same list, and
				// the cast requires each AppInfo to be Parcelable.
				bundle.putParcelable("add_app_key", (Parcelable) apps.get(position));
				svc.putExtras(bundle);
				// Forwards the slot index the launching intent carried, or 0 when it carried none.
				svc.putExtra("pos", getIntent().getIntExtra("pos", 0));
				svc.setAction("com.truiton.foregroundservice.action.startforeground");
				startService(svc);
				finish();

			}
		});
	}

	/**
	 * An asynchronous task for loading the apps from the device in the background.
	 */
	class AppLoadTask extends AsyncTask<Void, AppInfo, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			PackageManager pmg = getApplicationContext().getPackageManager();
			Intent i = new Intent(Intent.ACTION_MAIN, null);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> pkgAppsList = getApplicationContext().getPackageManager()
					.queryIntentActivities(i, 0);

			for (ResolveInfo resolveInfo : pkgAppsList) {
				AppInfo packageApp = new AppInfo();
				packageApp.setName(resolveInfo.loadLabel(pmg)
						.toString());
				packageApp.setIcon(resolveInfo.loadIcon(pmg));
				packageApp.setPackageName(resolveInfo.activityInfo.packageName);
				// Each app goes to the UI thread one at a time instead of being added to apps from
				// this background thread.
				publishProgress(packageApp);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(AppInfo... progress) {
			super.onProgressUpdate(progress);
			apps.add(progress[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
