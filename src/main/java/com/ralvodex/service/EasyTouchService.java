/*
 * Keeps a draggable floating icon on screen through the WindowManager and opens a popup dialog of
 * actions when the icon is tapped. The popup has three views: a six-slot main menu and two grids,
 * one for settings and one for favorites. Each tapped item is dispatched by its ActionItem id to
 * ActionManager controllers, system screens, activities or an accessibility service. onCreate
 * builds the notifications, the ActionManager, the icon and its touch handling. A start-foreground
 * command then loads settings and action lists from the application object, resizes the icon,
 * builds the popup and enters the foreground. iconParams is shared by dragging, snapping, rotation
 * and the fade timer. currentActions mirrors whichever list is on screen, so createPopup and
 * switchTab must run before the grids are used.
 */
package com.ralvodex.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodex.assistivetouch.AllAppActivity;
import com.ralvodex.assistivetouch.BoostPhoneActivity;
import com.ralvodex.assistivetouch.EasyTouchApplication;
import com.ralvodex.assistivetouch.MainActivity;
import com.ralvodex.assistivetouch.R;
import com.ralvodex.assistivetouch.ShowIconActivity;
import com.ralvodex.assistivetouch.TakeScreenShotActivity;
import com.ralvodex.action.ActionRepository;
import com.ralvodex.model.ActionItem;
import com.ralvodex.model.AppInfo;
import com.ralvodex.view.animation.ViewAnimationHelper;
import com.ralvodex.view.fragment.ActionGridAdapter;
import com.ralvodex.wifi.ActionManager;
import com.ralvodex.wifi.DisplayUtils;
import com.ralvodex.wifi.QuickActionLauncher;

import java.util.ArrayList;

public class EasyTouchService extends Service {
	public static String floatingTag = "floating";
    /**
     * Both flags are read from the application object on a start-foreground command.
     */
    private boolean snapEdges;
    private boolean hapticFeedback;
    /**
     * Set only by a start-foreground command, so it stays null before one arrives; onDestroy
     * checks for that.
     */
    EasyTouchApplication application;

    private boolean autoStart;
    private WindowManager windowManager;
    /**
     * The running notification is shown while the icon is on screen. The hidden notification
     * replaces it, under the same id, after a long press removes the icon.
     */
    private Notification runningNotification;
    private Notification hiddenNotification;

    /**
     * Layout of the floating icon window. Because gravity is TOP|LEFT, x and y are pixel offsets
     * of its top-left corner. Dragging, snapping, rotation and the fade timer all change it, and
     * then updateViewLayout applies it.
     */
    private WindowManager.LayoutParams iconParams;
    private WindowManager.LayoutParams popupParams;
    private ImageView floatingIcon;

    /**
     * Plays on a booster cell or slot when it is tapped.
     */
    Animation scaleAnimation;

    /**
     * Display size in pixels, read in onCreate and again on each configuration change. snapToEdge
     * uses it to pick an edge.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Percentage of chathead_size used for the icon; it is the size setting plus 50, so a setting
     * of 50 gives 100%.
     */
    int iconScalePercent;
    int backgroundColor;

    /**
     * Opacity the icon falls back to once the fade timer fires; it is computed from the opacity
     * setting in onStartCommand.
     */
    float iconAlpha;
	/**
	 * Created in onCreate; its runnable sets iconParams.alpha to iconAlpha and applies it.
	 */
	private Handler autoHideHandler;
	private Runnable autoHideRunnable;
	
	/**
	 * Created when the service is constructed and used only to delay and cancel longPressRunnable.
	 */
	final Handler mainHandler = new Handler();
	Runnable longPressRunnable;

    /**
     * Six slot views, filled in createPopup from the ids menu_sub_N_container, menu_sub_N and
     * menu_tv_N for N from 1 to 6. Index i of each array pairs with mainActions index i.
     */
    private LinearLayout[] subMenuContainers = new LinearLayout[6];
    private ImageView[] subMenuIcons = new ImageView[6];
    private TextView[] subMenuLabels = new TextView[6];
    
    private ActionManager actionManager;
    GridView favorGrid, settingGrid, backgroundGrid;
    private ActionGridAdapter favorAdapter, settingAdapter;
    /**
     * Holds the six main-menu slots and is shown for tab 1. settingGrid is tab 2 and favorGrid is
     * tab 3.
     */
    RelativeLayout popupMainContainer;
    private Dialog popupDialog;

    /**
     * Cached icon size, kept equal to iconParams width and height. Dragging and snapping use it to
     * find the icon's center.
     */
    int iconWidth;
    int iconHeight;

    /**
     * A second inflation of main_popup, attached hidden inside overlayFrame. The dialog inflates
     * its own copy.
     */
    private ViewGroup popupView;
    int menuAnimDuration;
    private ViewGroup overlayFrame = null;

    /**
     * 1 is the main menu, 2 is settings and 3 is favorites. switchTab reads the old value to
     * decide which grid to hide when going back to tab 1.
     */
    private int currentTab = 1;
    /**
     * Copy of the list on screen. Both grid listeners index into it by position, so switchTab must
     * refill it every time a tab changes.
     */
    private ArrayList currentActions = new ArrayList(9);
    /**
     * Replaced by the application's lists in onStartCommand. Until then these are empty lists, and
     * the capacities are only initial sizes.
     */
    private ArrayList mainActions = new ArrayList(6);
    private ArrayList settingActions = new ArrayList(9);
    private ArrayList favorActions = new ArrayList(9);
    
    /**
     * ON CLICK LISTENER
     */
    View.OnClickListener subMenuClickListener = new View.OnClickListener() {
        // Finds which of the six slots was clicked by comparing the view id with each slot id
        // looked up by name. It passes the matching mainActions entry and slot index to
        // handleSubMenuAction. A view whose id matches no slot is ignored.
        @Override
        public void onClick(View view) {
            for (int i = 0; i < subMenuContainers.length; i++) {
                if (view.getId() == getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getPackageName())) {
                    handleSubMenuAction(view, (ActionItem) mainActions.get(i), i);
                    break;
                }
            }
        }
    };
    
    /**
     * ON LONG CLICK LISTENER
     */
    View.OnLongClickListener subMenuLongClickListener = new View.OnLongClickListener() {

        // Uses the same slot lookup as the click listener. Returning true consumes the long press,
        // so the slot's click action does not also run when the finger lifts.
        @Override
        public boolean onLongClick(View v) {
            for (int i = 0; i < subMenuContainers.length; i++) {
                if (v.getId() == getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getPackageName())) {
                    handleSubMenuLongPress(v, (ActionItem) mainActions.get(i), i);
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Shared by the settings and favorites grids. Ids that hand off to the home screen, settings,
     * another activity or an app dismiss the dialog first. Toggles, volume steps and tab switches
     * leave it open, so the grid shows the new state.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapter, View view, int position, long id) {
            // position comes from the grid, and the item is read from currentActions, not from the
            // adapter's list. A null slot does nothing.
            ActionItem a = (ActionItem) currentActions.get(position);
            if (a != null) {
                switch (a.getId()) {
                    case 1000:
                        popupDialog.dismiss();
                        actionManager.getKeyController().pressHome();
                        break;
                    case 1001:
                        switchTab(2,false);
                        break;
                    case 1002:
                        popupDialog.dismiss();
                        new QuickActionLauncher(EasyTouchService.this).lockDevice();
                        break;
                    case 1003:
                        switchTab(3,false);
                        break;
                    case 1004:
                        popupDialog.dismiss();
                        actionManager.getLocation().openLocationSettings();
                        break;
                    case 1005:
                        // setState reads the item's state after updateWifiItem has run, so the
                        // controller gets whatever state the update leaves. The same order is used
                        // for Bluetooth and rotation below.
                        actionManager.updateWifiItem(a, false);
                        actionManager.getWifiController().setState(a.getState());
                        break;
                    case 1006:
                        popupDialog.dismiss();
                        actionManager.getAirplane().openSettings();
                        break;
                    case 1007:
                        actionManager.updateBluetoothItem(a, false);
                        actionManager.getBluetoothController().setState(a.getState());
                        break;
                    case 1008:
                        actionManager.updateRotationItem(a, false);
                        actionManager.getRotationController().setState(a.getState());
                        break;
                    case 1009:
                        // The boost runs either way. If a boost happened recently the dialog
                        // closes; otherwise the tapped cell plays the scale animation and the
                        // dialog stays open.
                        if(DisplayUtils.wasBoostedRecently()){
                            popupDialog.dismiss();
                         } else {
                            view.startAnimation(scaleAnimation);
                        }
                        actionManager.getBooster().boost(false);
                        break;

                    case 1010:
                        // Sets the flashlight to the opposite of its current state, then refreshes
                        // the item so its icon level matches.
                        if(!actionManager.getFlashlight().isFlashOn()){
                            actionManager.getFlashlight().setOn(true,EasyTouchService.this);
                        } else{
                            actionManager.getFlashlight().setOn(false,EasyTouchService.this);
                        }
                        actionManager.updateFlashlightItem(a, false);
                        break;
                    case 1011:
                    // Both ids return to the main menu with an animation.
                    case 1014:
                        switchTab(1,false);
                        break;
                    case 1012:
                        // Cycles the ringer mode first, so the refreshed item shows the new mode.
                        actionManager.getSoundController().cycleRingerMode();
                        actionManager.updateRingerItem(a);
                        break;

                    case 1013:
                        popupDialog.dismiss();
                        Intent intent = new Intent(EasyTouchService.this, AllAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The grid position is passed along as the "pos" extra. When the picker
                        // sends an app back, onStartCommand reads "pos" to choose which favorites
                        // slot to fill.
                        intent.putExtra("pos",position);
                        startActivity(intent);
                        break;

                    case 1015:
                        actionManager.getSoundController().volumeUp();
                        break;
                    case 1016:
                        actionManager.getSoundController().volumeDown();
                        break;

                    case 1017:
                        popupDialog.dismiss();
                        actionManager.openDataUsageSettings();
                        break;

                    case 1019:
                        popupDialog.dismiss();
                        actionManager.getKeyController().pressRecents();
                        break;
                    case 1020:
                        popupDialog.dismiss();

                        actionManager.getKeyController().openNotifications();
                        break;
                    case 1021:
                        popupDialog.dismiss();
                        // Goes through the local performGlobalAction, which needs the
                        // accessibility service to be enabled.
                        performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                        break;
                    case 1022:
                        popupDialog.dismiss();
                        takeScreenshot();
                        break;
                    case 2000:
                        popupDialog.dismiss();
                        // Favorite app items carry a package name, which is launched here.
                        actionManager.getAppLauncher().launch(a.getPackageName());
                        break;
                }
            }
        }
    };
    AdapterView.OnItemLongClickListener gridItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
            // Long presses handle only a few ids; every other id does nothing but still consumes
            // the event.
            ActionItem a = (ActionItem) currentActions.get(position);

            switch (a.getId()) {
                case 1000:
                    // A long press on the home item shows a toast and then opens recents.
                    Toast.makeText(EasyTouchService.this, "home key", Toast.LENGTH_LONG).show();
                    popupDialog.dismiss();
                    actionManager.getKeyController().pressRecents();
                    break;
       
                    case 1005:
                        popupDialog.dismiss();
                        actionManager.getWifiController().openSettings();
                        break;

                    case 1007:
                        popupDialog.dismiss();
                        actionManager.getBluetoothController().openSettings();
                        break;
                    case 2000:
                        // Replace the favorite with an empty slot
                        favorActions.remove(position);
                        // Putting the empty action back at the same index keeps every other
                        // favorite at its position. After notifying the adapter, switchTab(3,
                        // true) copies the changed list into currentActions, and the list is saved
                        // under the same key that onDestroy and onStartCommand use.
                        favorActions.add(position, ActionRepository.EMPTY_ACTION);
                        favorAdapter.notifyDataSetChanged();
                        switchTab(3,true);
                        application.saveActions("list_favor", favorActions);
                        break;
            }

            // Returning true stops a normal item click from also firing after the long press.
            return true;
        }
    };

    /**
     * Builds only the long-press runnable here. It uses windowManager and hiddenNotification,
     * which are set in onCreate, and it is posted only by a touch on the icon, after onCreate has
     * run.
     */
    public EasyTouchService() {
    	longPressRunnable = new Runnable() {
	        @Override
	        public void run() {
	        	Log.i("TEST", "Long press!");
	        	try
	        	{
	        	// removeView throws IllegalArgumentException when the icon is not attached, for
	        	// example when it was already removed; that case is ignored.
	        	windowManager.removeView(floatingIcon);
	        	} catch (IllegalArgumentException e)
	        	{
	        		
	        	}
	        	// Reuses notification id 101, so the hidden notification replaces the running one.
	        	// Tapping it opens ShowIconActivity.
	        	EasyTouchService.this.startForeground(101, hiddenNotification);
	        }
	    };
    	
    }
    
    /**
     * With open true, builds the running notification, whose body opens MainActivity. With open
     * false, builds the hidden one, whose body opens ShowIconActivity. Both share a boost button
     * that opens BoostPhoneActivity.
     */
    private Notification buildNotification(boolean open)
    {
    	//Tạo intent mở activity chính của app
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
		notificationIntent, 0);
		
		//Tạo intent cho màn thu gọn button
		Intent hideIntent = new Intent(this, ShowIconActivity.class);
		
		//Tạo intent cho chức năng give more memory to phone
		Intent launchIntent = new Intent(this, BoostPhoneActivity.class);
		// All three PendingIntents use request code 0. A time-based action makes this intent
		// differ from the others under Intent.filterEquals, so its PendingIntent is not shared
		// with theirs, and FLAG_UPDATE_CURRENT refreshes its extras.
		launchIntent.setAction(Long.toString( System.currentTimeMillis() ));
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent recentPendingIntent = PendingIntent.getActivity(this, 0, hideIntent, 0);
		PendingIntent boostPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//Tạo builder
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_small_noti_circle)
		.setPriority(NotificationCompat.PRIORITY_MIN)
		.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_laucher), (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false))
		.setShowWhen(true);
		
		// The title, ticker and text differ between the running and the hidden state.
		if (open)
		{
			builder.setContentTitle(getResources().getString(R.string.app_name) + " is running");
			builder.setTicker(getResources().getString(R.string.app_name) + " is running");
			builder.setContentText("Notification keeps app always run properly");
		}
		else
		{
			builder.setContentTitle(getResources().getString(R.string.app_name) + " in here");
			builder.setTicker("Click here back to screen");
			builder.setContentText(getResources().getString(R.string.app_name) + " in here");
		}
		
		//Tạo RemoveViews
		RemoteViews expandView = new RemoteViews(getPackageName(), R.layout.custom_notification);
		
		//Thay đổi các item trong notification bằng code
		
		//Thay đổi text của notification
		if (open)
		{
			expandView.setTextViewText(R.id.notification_layout_tv_first,getResources().getString(R.string.app_name));
			expandView.setTextViewText(R.id.notification_layout_tv_second,getResources().getString(R.string.service_is_running));
		}
		else
		{
			expandView.setTextViewText(R.id.notification_layout_tv_first,getResources().getString(R.string.app_name) + " in here");
			expandView.setTextViewText(R.id.notification_layout_tv_second,getResources().getString(R.string.tap_here_to_back_screen));
		}
		
		
		//Set sự kiện cho các view của notification
		
		if (open)
		{
			// The body's tap target depends on the state; the boost container below gets the same
			// target in both states.
			expandView.setOnClickPendingIntent(R.id.notification_layout_main_container, pendingIntent);
		}
		else
		{
			expandView.setOnClickPendingIntent(R.id.notification_layout_main_container, recentPendingIntent);
		}
		expandView.setOnClickPendingIntent(R.id.notification_layout_boost_container, boostPendingIntent);
		
		//Set các thuộc tính để có thể hiển thị expand view
		Notification notification = builder.build();
		
		// Replacing contentView makes the collapsed notification draw the custom layout instead of
		// the builder's default layout.
		notification.contentView = expandView;
		
		return notification;
    }

    /**
     * The action only reaches the accessibility service when getAccessibilityState reports it
     * enabled and its static instance exists. Otherwise accessibility settings open with a hint
     * toast, and any exception from the service shows a "Not support" toast.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void performGlobalAction(int action) {
        if (getAccessibilityState() == 0) {
            openAccessibilitySettings();
        } else if(GlobalPerformService.instance == null){
            openAccessibilitySettings();
        }else{
        	try
        	{
        		GlobalPerformService.instance.performGlobalAction(action);
        	} catch (Exception e)
        	{
        		Toast.makeText(this, "Not support", Toast.LENGTH_SHORT).show();
        	}
        }
    }

    /**
     * Uses the same ids as the grid click listener, with two differences. The booster always
     * animates the slot. For the app picker, pos is the slot index from 0 to 5, which is sent as
     * the "pos" extra.
     */
    private void handleSubMenuAction(View view, ActionItem a, int pos) {
        if (a != null) {
            switch (a.getId()) {
                case 1000:
                    popupDialog.dismiss();

                    actionManager.getKeyController().pressHome();
                    break;
                case 1001:
                    switchTab(2,false);
                    break;
                case 1002:
                    popupDialog.dismiss();
                    new QuickActionLauncher(this).lockDevice();
                    break;
                case 1003:
                switchTab(3,false);
                    break;
                case 1004:
                    popupDialog.dismiss();

                    actionManager.getLocation().openLocationSettings();
                    break;
                case 1005:
                    actionManager.updateWifiItem(a, false);
                    actionManager.getWifiController().setState(a.getState());
                    break;
                case 1006:
                    popupDialog.dismiss();
                    actionManager.getAirplane().openSettings();
                    break;
                case 1007:
                    actionManager.updateBluetoothItem(a, false);
                    actionManager.getBluetoothController().setState(a.getState());
                    break;
                case 1008:
                    actionManager.updateRotationItem(a, false);
                    actionManager.getRotationController().setState(a.getState());
                    break;
                case 1009:
                    // Unlike the grid, the slot animates whether or not a boost happened recently.
                    view.startAnimation(scaleAnimation);
                    actionManager.getBooster().boost(false);
                    break;

                case 1010:
                    if(!actionManager.getFlashlight().isFlashOn()){
                        actionManager.getFlashlight().setOn(true,this);
                    } else{
                        actionManager.getFlashlight().setOn(false,this);
                    }
                    actionManager.updateFlashlightItem(a, false);
                    break;
                case 1011:
                case 1014:
                    switchTab(1,false);
                    break;
                case 1012:
                    actionManager.getSoundController().cycleRingerMode();
                    actionManager.updateRingerItem(a);
                    break;

                case 1013:
                    popupDialog.dismiss();
                    Intent intent = new Intent(this, AllAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("pos", pos);
                    startActivity(intent);
                    break;

                case 1015:
                    actionManager.getSoundController().volumeUp();
                    break;
                case 1016:
                    actionManager.getSoundController().volumeDown();
                    break;

                case 1017:
                    popupDialog.dismiss();
                    actionManager.openDataUsageSettings();
                    break;

                case 1019:
                    popupDialog.dismiss();
                    actionManager.getKeyController().pressRecents();
                    break;
                case 1020:
                    popupDialog.dismiss();

                    actionManager.getKeyController().openNotifications();
                    break;
                case 1021:
                    popupDialog.dismiss();
                    performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    break;
                case 1022:
                    popupDialog.dismiss();
                    takeScreenshot();
                    break;

                //Favorites actions

                case 2000:
                    popupDialog.dismiss();
                    actionManager.getAppLauncher().launch(a.getPackageName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows an item in one slot. The title is hidden when it is empty, and the icon is found by
     * drawable name. For stateful ids, setImageLevel picks the image from a level-list by state,
     * and alpha is full when the state is 1 and 0.5 otherwise. Rotation and ringer items also
     * replace the title with a label for their state.
     */
    private void bindSubMenuItem(TextView text, ImageView image, ActionItem a) {
        if (a != null) {
            if (text != null) {
                text.setText(a.getTitle());
                if (a.getTitle().equals("")) {
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);
                }
            }
            image.setVisibility(View.VISIBLE);
            image.setImageResource(getResources().getIdentifier(a.getIconName(), "drawable", getPackageName()));

            switch (a.getId()){
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    image.setImageLevel(a.getState());

                    if(a.getState() == 1){
                        image.setAlpha(1.0f);
                    } else{
                        image.setAlpha(0.5f);
                    }
                    break;
                case 1008:
                    image.setImageLevel(a.getState());

                    if(a.getState() == 1){
                        // Rotation state 1 is labelled "Auto-rotate"; any other state gets the
                        // locked label and a dimmed icon.
                        text.setText("Auto-rotate");
                        image.setAlpha(1.0f);
                    } else{
                        text.setText("Potrait");
                        image.setAlpha(0.5f);
                    }
                    break;
                case 1012:
                    image.setImageLevel(a.getState());

                    // Maps AudioManager ringer constants to labels; anything that is neither
                    // silent nor vibrate is shown as normal.
                    if(a.getState() == AudioManager.RINGER_MODE_SILENT){
                        text.setText("Silent");
                    } else if(a.getState() == AudioManager.RINGER_MODE_VIBRATE){
                        text.setText("Vibrate");
                    } else{
                        text.setText("Normal");
                    }
                    break;
                default:
                    // Resets alpha so a slot that earlier showed a dimmed toggle does not stay
                    // dimmed.
                    image.setAlpha(1.0f);
            }
        }
    }
    
    /**
     * Handles long presses on the main-menu slots for the same home, Wi-Fi and Bluetooth ids as
     * the grid, but without the toast and without clearing favorites.
     */
    private void handleSubMenuLongPress(View view, ActionItem a, int pos) {
        switch (a.getId()) {
            case 1000:
                popupDialog.dismiss();
                actionManager.getKeyController().pressRecents();
                break;
            case 1005:
                popupDialog.dismiss();
                actionManager.getWifiController().openSettings();
                break;

            case 1007:
                popupDialog.dismiss();
                actionManager.getBluetoothController().openSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Loops over the six slot arrays, so mainActions must hold at least six entries or get throws
     * IndexOutOfBoundsException.
     */
    private void refreshSubMenus() {
        for (int i = 0; i < subMenuIcons.length; i++) {
            ActionItem a = (ActionItem) mainActions.get(i);
            bindSubMenuItem(subMenuLabels[i], subMenuIcons[i], a);
        }
    }
    
    /**
     * Both notifications are built once in onCreate and then swapped by startForeground under id
     * 101.
     */
    private void buildNotifications() {
        runningNotification = buildNotification(true);
        hiddenNotification = buildNotification(false);
	}

	private void takeScreenshot() {
        // Earlier versions only get a toast; from Lollipop on, the capture is left to
        // TakeScreenShotActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent screenshotIntent = new Intent(this, TakeScreenShotActivity.class);
            screenshotIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(screenshotIntent);

        } else {
            Toast.makeText(this, "No support for Android versions lower than 5.0(Lollipop).", Toast.LENGTH_SHORT).show();
        }
    }

    private void openAccessibilitySettings() {
        // The string equals Settings.ACTION_ACCESSIBILITY_SETTINGS. FLAG_ACTIVITY_NEW_TASK is
        // required to start an activity from a Service context.
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(this, "Turn on accessibility for Assistive Touch  to use this function", Toast.LENGTH_LONG).show();
    }

    
    
    
    
    /**
     * Loops to mainActions.size() rather than to six, so it expects at most six entries. Only the
     * settings adapter is told to redraw; the favorites grid is not refreshed here.
     */
    public void refreshMenus() {
        for (int i = 0; i < mainActions.size(); i++) {
            ActionItem a = (ActionItem) mainActions.get(i);
            bindSubMenuItem(subMenuLabels[i], subMenuIcons[i], a);
        }
        settingAdapter.notifyDataSetChanged();
    }
    
    /**
     * Copies the tab's list into currentActions and then changes visibility. With immediate true,
     * all three views are set directly, which is how showPopup resets the dialog. Otherwise the
     * new view is animated in; for tab 1 the grid that was shown before, as recorded in
     * currentTab, is animated out. Tabs 2 and 3 hide only the main container, since they are
     * opened from it. Any other tab value changes nothing.
     */
    public void switchTab(int tab, boolean immediate) {
        switch (tab) {
            case 1:
                currentActions.clear();
                currentActions.addAll(mainActions);
                if (immediate) {
                    popupMainContainer.setVisibility(View.VISIBLE);
                    favorGrid.setVisibility(View.GONE);
                    settingGrid.setVisibility(View.GONE);
                } else {
                    ViewAnimationHelper.show(popupMainContainer, menuAnimDuration);
                    // Example: on the favorites tab (3), a return-to-main item calls switchTab(1,
                    // false), which shows the main container, hides favorGrid and sets currentTab
                    // to 1.
                    if(currentTab == 3){
                        ViewAnimationHelper.hide(favorGrid, menuAnimDuration);
                    } else if (currentTab == 2){
                        ViewAnimationHelper.hide(settingGrid, menuAnimDuration);
                    }

                }
                currentTab = 1;
                break;
            case 2:
                currentActions.clear();
                currentActions.addAll(settingActions);
                if (immediate) {
                    popupMainContainer.setVisibility(View.GONE);
                    favorGrid.setVisibility(View.GONE);
                    settingGrid.setVisibility(View.VISIBLE);
                } else {


                    ViewAnimationHelper.show(settingGrid, menuAnimDuration);
                    ViewAnimationHelper.hide(popupMainContainer, menuAnimDuration);

                }
                currentTab = 2;
                break;
            case 3:
                currentActions.clear();
                currentActions.addAll(favorActions);
                if (immediate) {
                    popupMainContainer.setVisibility(View.GONE);
                    favorGrid.setVisibility(View.VISIBLE);
                    settingGrid.setVisibility(View.GONE);
                } else {
                    ViewAnimationHelper.show(favorGrid, menuAnimDuration);
                    ViewAnimationHelper.hide(popupMainContainer, menuAnimDuration);
                }
                currentTab = 3;
                break;
        }
    }

    /**
     * Copies the state of a into every matching entry of the settings and main lists, where
     * matching is decided by ActionItem.equals and null entries are skipped. It then redraws the
     * slots and the settings grid. Favorites are not updated.
     */
    public void updateAction(ActionItem a) {
        for (ActionItem b : (ArrayList<ActionItem>) settingActions) {
            if (b != null) {
                if (b.equals(a)) {
                    b.setState(a.getState());
                }
            }
        }

        for (ActionItem b : (ArrayList<ActionItem>) mainActions) {
            if (b != null) {
                if (b.equals(a)) {
                    b.setState(a.getState());
                }
            }
        }
        refreshMenus();
    }

    public void scheduleAutoHide() {
        // Clearing the pending run first means repeated calls restart one 2000 ms timer instead of
        // queuing several fades. autoHideHandler must exist, so this only works after onCreate.
        autoHideHandler.removeCallbacks(autoHideRunnable);
        autoHideHandler.postDelayed(autoHideRunnable, 2000);
    }
    
    /**
     * Builds a new dialog and re-binds every popup view, adapter and listener. It runs on each
     * start-foreground command, after the action lists are loaded. TYPE_SYSTEM_ALERT lets a dialog
     * owned by the service appear over other apps.
     */
    public void createPopup() {
        popupDialog = new Dialog(this);
        popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        popupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.main_popup);
        popupDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            final EasyTouchService service = EasyTouchService.this;

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog undoes what showPopup did: full opacity, the fade timer
                // restarts and the icon window is re-added. Any exception from adding, such as
                // when the icon is already attached, is ignored.
                iconParams.alpha = 1.0f;
                scheduleAutoHide();

                try {
                    windowManager.addView(floatingIcon, iconParams);
                } catch (Exception e) {
                }
            }
        });
        backgroundGrid = (GridView) popupDialog.findViewById(R.id.main_popup_gv_background);
        popupMainContainer = (RelativeLayout) popupDialog.findViewById(R.id.popup_main_container);
        settingGrid = (GridView) popupDialog.findViewById(R.id.main_popup_gv_setting);
        favorGrid = (GridView) popupDialog.findViewById(R.id.main_popup_gv_favor);

        // The adapters wrap settingActions and favorActions themselves, so changes to those lists
        // appear after notifyDataSetChanged. The lists must be loaded before this runs.
        settingAdapter = new ActionGridAdapter(this, 0, settingActions);
        settingGrid.setAdapter(settingAdapter);
        favorAdapter = new ActionGridAdapter(this, 0, favorActions);
        favorGrid.setAdapter(favorAdapter);
        ((GradientDrawable)backgroundGrid.getBackground()).setColor(backgroundColor - 3158064 - 268435456);
        // Both grids share the listeners, and the listeners read currentActions. The grid on
        // screen therefore has to match whatever switchTab last copied.
        settingGrid.setOnItemClickListener(gridItemClickListener);
        favorGrid.setOnItemClickListener(gridItemClickListener);
        settingGrid.setOnItemLongClickListener(gridItemLongClickListener);
        favorGrid.setOnItemLongClickListener(gridItemLongClickListener);

        for (int i = 0; i < subMenuIcons.length; i++) {
            // Slot ids are looked up by name. If main_popup lacks one of the six, findViewById
            // returns null and setting its listener throws.
            subMenuContainers[i] = (LinearLayout) popupMainContainer.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getPackageName()));
            subMenuIcons[i] = (ImageView) popupMainContainer.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1), "id", getPackageName()));
            subMenuLabels[i] = (TextView) popupMainContainer.findViewById(getResources().getIdentifier("menu_tv_" + (i + 1), "id", getPackageName()));
            subMenuContainers[i].setOnClickListener(subMenuClickListener);
            subMenuContainers[i].setOnLongClickListener(subMenuLongClickListener);
        }

        for (int i = 0; i < subMenuIcons.length; i++) {
            ActionItem a = (ActionItem) mainActions.get(i);
            bindSubMenuItem(subMenuLabels[i], subMenuIcons[i], a);
        }
    }
    
    /**
     * Refreshes items at fixed positions from system state before each display. It uses index 5 of
     * the main list for the ringer, and indexes 0 to 3, 5 and 6 of the settings list for Wi-Fi,
     * Bluetooth, rotation, location, flashlight and airplane. Both lists must keep that order and
     * length. refreshSubMenus then redraws the six slots.
     */
    public void applyDefaultSettings() {
    	actionManager.updateRingerItem((ActionItem) mainActions.get(5));
    	
    	actionManager.updateWifiItem((ActionItem) settingActions.get(0), true);
    	actionManager.updateBluetoothItem((ActionItem) settingActions.get(1), true);
    	actionManager.updateRotationItem((ActionItem) settingActions.get(2), true);
    	actionManager.updateLocationItem((ActionItem) settingActions.get(3), true);

        actionManager.updateFlashlightItem((ActionItem) settingActions.get(5), true);
        actionManager.toggleAirplane((ActionItem) settingActions.get(6), true);
    	
    	refreshSubMenus();
    }
    
    /**
     * Does nothing before createPopup has run or while the dialog is already up. Settings are
     * refreshed and the main tab is reset before showing. The icon window is then removed, and the
     * dismiss listener re-adds it.
     */
    public void showPopup() {
        if ((popupDialog != null) && (!popupDialog.isShowing())) {
            applyDefaultSettings();
            switchTab(1,true);
            popupDialog.show();

            if (floatingIcon != null) {
                windowManager.removeView(floatingIcon);
            }
        }
    }
    
    /**
     * Uses the icon's center to find the screen quadrant, then snaps to whichever of that
     * quadrant's two edges is nearer. Example on a 1080x1920 screen with a 120 px icon at (100,
     * 300): the center is (160, 360), which is top-left, and 160 <= 360, so x becomes 0. At (900,
     * 1500) the center is (960, 1560), which is bottom-right; the bottom gap is 360 and the right
     * gap is 120, so x becomes screenWidth. A center exactly on the midline counts as left or top.
     */
    public void snapToEdge() {
        int xCenter = iconParams.x + iconWidth/2;
        int yCenter = iconParams.y + iconHeight/2;

        if ((xCenter <= screenWidth / 2) && (yCenter <= screenHeight / 2)) {
            if (xCenter <= yCenter) {
                iconParams.x = 0;
            } else {
                iconParams.y = 0;
            }
        } else if ((xCenter > screenWidth / 2) && (yCenter <= screenHeight / 2)) {
            if (screenWidth - xCenter <= yCenter) {
                iconParams.x = screenWidth;
            } else {
                iconParams.y = 0;
            }
        } else if ((xCenter > screenWidth / 2) && (yCenter > screenHeight / 2)) {
            if (screenHeight - yCenter <= screenWidth - xCenter) {
                iconParams.y = screenHeight;
            } else {
                iconParams.x = screenWidth;
            }
        } else if ((xCenter <= screenWidth / 2) && (yCenter > screenHeight / 2)) {
            if (screenHeight - yCenter <= xCenter) {
                iconParams.y = screenHeight;
            } else {
                iconParams.x = 0;
            }
        }
        // Failures to update are only logged, for example while the icon is detached because the
        // popup is open.
        try {
            windowManager.updateViewLayout(floatingIcon, iconParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    

    /**
     * Returns 1 only when accessibility is on globally and the colon-separated list of enabled
     * services contains this package's GlobalPerformService entry, compared without case. It
     * returns 0 in every other case, including when the setting is missing or the list is null.
     */
    public int getAccessibilityState() {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/com.ralvodex.service.GlobalPerformService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessibilityService = colonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return accessibilityEnabled;
                    }
                }
            }
        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }

        return 0;
    }
    /**
     * Returns null, so the service cannot be bound and runs only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
    	return null;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	int oldH = screenHeight;
    	int oldW = screenWidth;
    	screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        
        // The position is rescaled by the ratio of new to old size, multiplying before dividing to
        // keep integer precision. Example from 1080x1920 to 1920x1080 with the icon at (960, 900):
        // x becomes 960*1920/1080 = 1706 and y becomes 900*1080/1920 = 506. snapToEdge then moves
        // it to an edge.
        Log.d("TEST", "OLD: " + oldH + " " + oldW + " " + iconParams.x + " " + iconParams.y);
        
        //Tính toán để duy trì tỷ lệ vị trí hiện tại của floating button
        //Nếu có sự thay đổi về kích thước màn hình đã xảy ra (Ví dụ lật xoay màn hình),
        //vị trí của floating button được tính toán lại để duy trì tỷ lệ vị trí tương đối
        
        iconParams.x = iconParams.x * screenWidth / oldW;
        iconParams.y = iconParams.y * screenHeight / oldH;
        
        Log.d("TEST", "NEW: " + screenHeight + " " + screenWidth + " " + iconParams.x + " " + iconParams.y);
        
        //Kiểm tra để dock view vào cạnh của màn hình
        snapToEdge();
        
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("on Create service", "onCreate Service");
        buildNotifications();
        // Built before any start command, so the item-click and destroy paths can always use it.
        actionManager = new ActionManager(this);
            for (ActionItem a : (ArrayList<ActionItem>) mainActions) {
            	if (a == null)
            	{
            		Log.d("TEST", "Get action NULL");
            	}
            	else
            	{
            		Log.d("TEST", "Get action " + a.getTitle());
            	}
            }

            scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.scale_action);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            //KHỞI TẠO FLOATING ICON
            floatingIcon = new ImageView(this);
            // A default image until a start-foreground command picks the themed icon.
            floatingIcon.setImageResource(R.drawable.theme_blue);
            floatingIcon.setClickable(true);

            screenHeight = windowManager.getDefaultDisplay().getHeight();
            screenWidth = windowManager.getDefaultDisplay().getWidth();

            //Khởi tạo LayoutParams, thuộc tính cho floating button
            iconParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            //Chiều cao, chiều rộng của floating button bằng với cấu hình trong resources
            iconParams.height = (int) getResources().getDimension(R.dimen.chathead_size);
            // This is the default size; onStartCommand scales it by iconScalePercent.
            iconParams.width = (int) getResources().getDimension(R.dimen.chathead_size);

            iconWidth = iconParams.width;
            iconHeight = iconParams.height;

            Log.d("TEST", "SIZE: " + iconParams.height + " " + iconParams.width);

            // Used only for overlayFrame.
            popupParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            
            // An overlay frame holding a hidden copy of the popup layout is attached here and
            // removed in onDestroy.
            popupView = (FrameLayout)((LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_popup, null);
            popupParams.windowAnimations = android.R.style.Animation_Dialog;
            
            overlayFrame = new FrameLayout(this);
            windowManager.addView(overlayFrame, popupParams);
            
            overlayFrame.addView(popupView);
            popupView.setVisibility(View.GONE);

            iconParams.gravity = Gravity.TOP | Gravity.LEFT;
            iconParams.x = screenWidth - iconWidth;
            // Starts at the right edge and just above the vertical center. For a 1920 px height
            // and a 120 px icon, y = 960 - 60 - 50 = 850.
            iconParams.y = (screenHeight / 2) - (iconHeight / 2) - 50;
            iconParams.alpha = 1.0f;
            
            windowManager.addView(floatingIcon, iconParams);
        
            //Set sự kiện onTouch cho floating button
            floatingIcon.setOnTouchListener(new View.OnTouchListener() {
                // On a press, the listener records the start and arms a long press that fires
                // after 800 ms. A move makes the icon follow the finger and cancels the long
                // press. On release, the icon snaps to an edge, and the popup opens only when the
                // finger moved less than 25 px on both axes.
                private int windowX;
                private int windowY;
                private float touchRawX;
                private float touchRawY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    	//Trường hợp người dùng ấn button
                        case MotionEvent.ACTION_DOWN:
                            // The full opacity set here takes effect the next time the layout is
                            // updated, which a move or the snap on release does.
                            iconParams.alpha = 1.0f;
                            autoHideHandler.removeCallbacks(autoHideRunnable);
                            
                            //Tạo một tisk long press cho button, với độ trễ giữa lúc ấn button và
                            //người dùng có thể giữ long press là 0.8s
                            mainHandler.postDelayed(longPressRunnable, 800);

                            // Raw coordinates are screen positions, so they stay valid while the
                            // icon window itself moves.
                            windowX = iconParams.x;
                            windowY = iconParams.y;
                            touchRawX = event.getRawX();
                            touchRawY = event.getRawY();
                            
                            Log.d("TEST", "POS: x = " + windowX + " y = " + windowY + " tx = " + touchRawX + " ty = " + touchRawY);
                            return true;
                            
                        //Trường hợp người dùng bỏ tay ra khỏi button    
                        case MotionEvent.ACTION_UP:
                            // The timer restarts and the long press is cancelled before snapping,
                            // so a release before 800 ms never hides the icon.
                            scheduleAutoHide();
                            //Xóa cung cách long press thực hiện đối với button
                            mainHandler.removeCallbacks(longPressRunnable);
                            //Kiểm tra để dock botton vào các cạnh màn hình
                            snapToEdge();
                            
                            // A release closer than 25 px to the press point counts as a tap
                            if (Math.abs(touchRawX - event.getRawX()) >= 25 ||
                            	Math.abs(touchRawY - event.getRawY()) >= 25 ||
                            	Math.abs(touchRawY - event.getRawY()) >= 25) {
                                 
                                // Treated as a drag: the snapped position stays and no popup
                                // opens.
                                return true;
                            }

                            // Example: a press at (500, 800) released at (510, 820) moved 10 and
                            // 20 px, so it counts as a tap; released at (530, 800) it moved 30 px
                            // and counts as a drag.
                            Log.d("TEST", "CLICKCLICK");
                            showPopup();
                            return true;
                            
                        //Trường hợp button đang được kéo đi
                        case MotionEvent.ACTION_MOVE:
                            // Any move event cancels the long press, even a small one. The icon is
                            // then placed with the finger at its horizontal center and bottom
                            // edge; a touch at (500, 800) with a 120 px icon gives (440, 680).
                            windowX = iconParams.x;
                            windowY = iconParams.y;
                            
                            mainHandler.removeCallbacks(longPressRunnable);
                            iconParams.x = (int) (event.getRawX() - (iconWidth/2));
                            iconParams.y = (int) (event.getRawY() - (iconHeight));
                            try {
                                windowManager.updateViewLayout(floatingIcon, iconParams);
                                return true;
                            } catch (Exception ex) {
                            }
                            return true;
                    }
                    // Other actions, such as a cancel, are not consumed.
                    return false;
                }
            });
            
            //Khởi tạo handler-delay hiển thị của floating button
            autoHideHandler = new Handler();
        
            //Tạo một runnable để set alpha cho floating button
            autoHideRunnable = new Runnable() {
                // Failures are only logged, for example when the icon is detached because the
                // popup is showing.
                @Override
                public void run() {
                    try {
                    	//Set alpha mặc định cho floating button
                        iconParams.alpha = iconAlpha;
                        windowManager.updateViewLayout(floatingIcon, iconParams);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Starts the first fade countdown once the icon is on screen; the handler and runnable
            // above must exist before this call.
            scheduleAutoHide();
    }

    @Override
    public void onDestroy() {
    	// Favorites are saved only if a start command set the application object.
    	if (application != null)
    		application.saveActions("list_favor", favorActions);
    	

    	
        super.onDestroy();
         // The icon may already be detached, in which case removeView throws
         // IllegalArgumentException; this is logged and ignored.
         if (floatingIcon != null) {
             try {
                 windowManager.removeView(floatingIcon);
             } catch (IllegalArgumentException ex) {
                 ex.printStackTrace();
             }
        }
        if (overlayFrame != null)
        {
            windowManager.removeView(overlayFrame);
        }

        // Releases the camera used by the flashlight toggle.
        actionManager.getFlashlight().releaseCamera();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // Only the start-foreground action does setup and enters the foreground; the stop action
        // tears the service down. START_STICKY lets the system restart the service with a null
        // intent, which skips both branches.
        if (intent != null && intent.getAction().equals("com.truiton.foregroundservice.action.startforeground")) {
    	Log.i("TEST", "Received Start Foreground Intent ");
    	application = (EasyTouchApplication) getApplicationContext();

    	snapEdges = application.isSnapEdges();
    	hapticFeedback = application.isHapticFeedback();
    	autoStart = application.isAutoStart();

    	application.loadSettings();
    	
        // These replace the empty initial lists; everything that reads the action lists after this
        // point uses them.
        mainActions = application.getMainActions();
        favorActions = application.getFavorActions();
        settingActions = application.getSettingActions();
        // The icon image is the entry at the chosen index in the application's list of icon
        // resources.
        floatingIcon.setImageResource((Integer) application.getIconResources().get(application.getIconIndex()));

        menuAnimDuration = application.getMenuAnimDuration();

       // A size setting of 50 gives 100%, so a 120 px chathead_size stays 120 px; a setting of 0
       // gives 60 px.
       iconScalePercent = application.getIconSize() + 50;
       // An opacity setting of 40 gives (40 + 10) / 100 = 0.5, and a setting of 90 gives 1.0.
       iconAlpha = (float) (application.getIconOpacity() + 10) / 100.0f;
       backgroundColor = application.getBackgroundColor();

        
       iconParams.alpha = iconAlpha;
       
        // The icon stays square. The cached size is updated with it so that dragging and snapping
        // use the new size.
        iconParams.width = (int) ((getResources().getDimension(R.dimen.chathead_size)) * (iconScalePercent / 100.0f));
        iconParams.height = iconParams.width;
        iconHeight = iconParams.height;
        iconWidth = iconParams.width;


       // Runs after the lists are loaded, so the adapters and slot bindings show the current data.
       createPopup();

       try {
           // Resizes the icon if it is attached. The addView below re-attaches it if a long press
           // or the popup removed it, and each failure is ignored.
           windowManager.updateViewLayout(floatingIcon, iconParams);
       } catch (Exception ex) {
           ex.printStackTrace();
       }


    	
        try {
            windowManager.addView(floatingIcon, iconParams);
        } catch (Exception ex) {
        }
        // The app picker sends back an AppInfo and the slot index; "pos" defaults to 0. The new
        // favorite uses id 2000 with the app's name and an empty icon name. showPopup runs first
        // and resets the dialog to the main tab, and after the slot is replaced, switchTab(3,
        // true) shows the favorites with a fresh copy. The change is then saved.
        AppInfo a = intent.getParcelableExtra("add_app_key");
        int pos = intent.getIntExtra("pos", 0);
        if (a != null) {
            ActionItem favorItem = new ActionItem(2000, a.getName(), "");
            favorItem.setPackageName(a.getPackageName());
            showPopup();

            favorActions.remove(pos);
            favorActions.add(pos, favorItem);
            switchTab(3,true);
            application.saveActions("list_favor", favorActions);
        }



        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent.getActivity(this, 0,
        notificationIntent, 0);

        // Id 101 is shared with the long-press path, so this brings back the running notification
        // in place of the hidden one.
        startForeground(101, runningNotification);
        
        } else if (intent != null
        && intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
        // Removes the notification and stops the service, which leads to onDestroy.
        Log.i("TEST", "Received Stop Foreground Intent");
        stopForeground(true);
        stopSelf();
        }
        return Service.START_STICKY;
    }
}
