/*
 * Builds one controller per quick-settings tile or device action and hands them out through
 * getters, using the EasyTouchService as the Context for all of them except the flashlight and
 * placeholder controllers. The update methods share one pattern: they refresh an ActionItem's
 * integer state, either from the real device setting or by flipping the cached value, and then
 * push the item back to the service with updateAction so the UI redraws. A null ActionItem makes
 * each update method return before touching the service.
 */
package com.ralvodex.wifi;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.ralvodex.model.ActionItem;
import com.ralvodex.service.EasyTouchService;

public class ActionManager {

	/**
	 * Acts as the Context for the controllers and as the sink for every refreshed ActionItem.
	 */
	private EasyTouchService service;

	private AirplaneModeController airplane;
	private MobileDataController mobileData;
	private BluetoothController bluetooth;
	private AppLauncher appLauncher;
	private DisplayUtils booster;
	private LocationController location;
	private RotationController rotation;
	private FlashlightController flashlight;
	private BrightnessController brightness;
	private WifiController wifi;
	private RingerController ringer;

	private PlaceholderController placeholder;

	private ContextHolder contextHolder;
	private QuickActionLauncher screenLock;

	public AirplaneModeController getAirplane() {
		return airplane;
	}

	/**
	 * Copies the ringer mode into the item's state and picks its title from that mode; any mode
	 * other than silent or vibrate is shown as "Normal".
	 */
	public void updateRingerItem(ActionItem actionItem) {
		if (actionItem == null) {

			return;

		}
		actionItem.setState(ringer.getRingerMode());

		if (actionItem.getState() == AudioManager.RINGER_MODE_SILENT) {
			actionItem.setTitle("Silent");
		} else if (actionItem.getState() == AudioManager.RINGER_MODE_VIBRATE) {
			actionItem.setTitle("Vibrate");
		} else {
			actionItem.setTitle("Normal");
		}
		service.updateAction(actionItem);
	}

	/**
	 * When isClicked is true the state is read back from the airplane setting; otherwise the
	 * cached state flips between 0 and 1 without reading or changing the setting.
	 */
	public void toggleAirplane(ActionItem actionItem, boolean isClicked) {

		if (actionItem == null) {
			return;
		}

		if (isClicked) {
			actionItem.setState(airplane.isAirplaneModeOn() ? 1 : 0);
		} else {
			actionItem.setState((actionItem.getState() + 1) % 2); // 0,1
		}

		service.updateAction(actionItem);
	}

	public BluetoothController getBluetoothController() {
		return bluetooth;
	}

	/**
	 * Each controller is created once here and reused for the manager's lifetime, so the getters
	 * always return the same instances.
	 */
	public ActionManager(EasyTouchService service) {
		this.service = service;
		airplane = new AirplaneModeController(service);
		bluetooth = new BluetoothController(service);
		booster = new DisplayUtils(service);
		mobileData = new MobileDataController(service);
		flashlight = new FlashlightController();
		brightness = new BrightnessController(service);
		appLauncher = new AppLauncher(service);
		location = new LocationController(service);
		screenLock = new QuickActionLauncher(service);
		placeholder = new PlaceholderController();
		rotation = new RotationController(service);
		ringer = new RingerController(service);
		contextHolder = new ContextHolder(service);
		wifi = new WifiController(service);

	}

	/**
	 * isClicked true takes the adapter's real 0/1 state; false flips the cached value, for example
	 * 1 becomes (1 + 1) % 2 = 0 and 0 becomes 1.
	 */
	public void updateBluetoothItem(ActionItem actionItem, boolean isClicked) {

		if (actionItem == null) {

			return;

		}
		if (isClicked) {
			actionItem.setState(bluetooth.isEnabled());
		} else {
			actionItem.setState((actionItem.getState() + 1) % 2);
		}

		service.updateAction(actionItem);
	}

	public DisplayUtils getBooster() {
		return booster;
	}

	public void updateFlashlightItem(ActionItem actionItem, boolean isClicked) {
		if (actionItem == null) {
			return;
		}

		// The real state comes from the controller's in-memory flag, which setOn updates before
		// the camera work finishes.
		if (isClicked) {

			Log.d("TEST", "start flash " + flashlight.isFlashOn());
			actionItem.setState(flashlight.isFlashOn() ? 1 : 0);

		} else {

			actionItem.setState((actionItem.getState() + 1) % 2);

		}
		service.updateAction(actionItem);

	}

	public MobileDataController getMobileData() {
		return mobileData;
	}

	/**
	 * Opens the system data-usage screen by explicit component name. NEW_TASK is required because
	 * the activity is started from a service rather than from an Activity.
	 */
	public void openDataUsageSettings() {

		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}

	/**
	 * Shows only the GPS provider's state, as 1 or 0, when isClicked is true; otherwise it toggles
	 * the cached 0/1 value.
	 */
	public void updateLocationItem(ActionItem actionItem, boolean isClicked) {
		if (actionItem == null) {
			return;
		}

		if (isClicked) {

			actionItem.setState(location.isGpsEnabled());
		} else {
			actionItem.setState((actionItem.getState() + 1) % 2);
		}
		service.updateAction(actionItem);
	}

	public FlashlightController getFlashlight() {
		return flashlight;
	}

	/**
	 * The real state is the raw accelerometer-rotation setting (0 when it cannot be read).
	 */
	public void updateRotationItem(ActionItem actionItem, boolean isClicked) {
		if (actionItem == null) {
			return;
		}

		if (isClicked) {
			actionItem.setState(rotation.getAutoRotate());
		} else {

			actionItem.setState((actionItem.getState() + 1) % 2);
		}
		service.updateAction(actionItem);
	}

	public BrightnessController getBrightness() {
		return brightness;
	}

	/**
	 * The integer returned by getWifiState is stored as-is, while the unclicked path assumes a 0/1
	 * state and flips it.
	 */
	public void updateWifiItem(ActionItem actionItem, boolean isClicked) {
		if (actionItem == null) {

			return;

		}
		if (isClicked) {
			actionItem.setState(wifi.getWifiState());

		} else {

			actionItem.setState((actionItem.getState() + 1) % 2);
		}

		service.updateAction(actionItem);
	}

	public AppLauncher getAppLauncher() {
		return appLauncher;
	}

	public LocationController getLocation() {
		return location;
	}

	public RotationController getRotationController() {
		return rotation;
	}

	public RingerController getSoundController() {
		return ringer;
	}

	public WifiController getWifiController() {
		return wifi;
	}

	public ContextHolder getKeyController() {
		return contextHolder;
	}

}
