/*
 * Keeps a fixed catalogue of shared ActionItem instances, each built with a numeric id, a label
 * and an icon resource name, and some with an extra int. getActions assembles a fresh ordered list
 * of those instances for a panel, varying it by panel type and platform version. getAction
 * resolves a saved id back to one instance by scanning that list plus the back and add items. The
 * lists hold references to the static fields, so changing an item changes it in every list.
 */
package com.ralvodex.action;

import android.os.Build;

import com.ralvodex.model.ActionItem;

import java.util.ArrayList;
import java.util.Collections;

public class ActionRepository {
    /**
     * Ids run from 1000 upward and must stay unique, since getAction returns the first item whose
     * id matches.
     */
    public static ActionItem homeAction = new ActionItem(1000, "Home", "ic_action_home");
    public static ActionItem deviceAction = new ActionItem(1001, "Device", "ic_action_device");
    public static ActionItem lockAction = new ActionItem(1002, "Lock", "ic_action_lock");
    public static ActionItem favorAction = new ActionItem(1003, "Favor", "ic_action_favor");
    public static ActionItem locationAction = new ActionItem(1004,"Location","ic_action_location", 1);
    public static ActionItem wifiAction = new ActionItem(1005,"Wi-Fi","ic_action_wifi",1);
    public static ActionItem airplaneAction = new ActionItem(1006,"Airplane","ic_action_airplane",1);
    public static ActionItem bluetoothAction = new ActionItem(1007,"Bluetooth","ic_action_bluetooth",1);
    public static ActionItem autoRotateAction = new ActionItem(1008,"Auto Rote","ic_action_rote",1);
    public static ActionItem phoneBoostAction = new ActionItem(1009,"Phone Boost","ic_action_clean_anim");
    public static ActionItem flashlightAction = new ActionItem(1010,"Flashlight","ic_action_flashlight",0);
    /**
     * The back and add items are left out of getActions, so panels never list them, but getAction
     * still resolves their ids; the two back items share an icon and differ only by id.
     */
    public static ActionItem backIconAction = new ActionItem(1011,"","ic_action_back");
    public static ActionItem soundModeAction = new ActionItem(1012,"Sound Mode","ic_action_sound_mode",2);
    public static ActionItem addAction = new ActionItem(1013,"","ic_action_add");
    public static ActionItem backIconAltAction = new ActionItem(1014,"","ic_action_back");
    public static ActionItem volumeUpAction = new ActionItem(1015, "Volume Up", "ic_action_volume_up");
    public static ActionItem volumeDownAction = new ActionItem(1016, "Volume Down", "ic_action_volume_down");


    public static ActionItem recentAction = new ActionItem(1019, "Recent", "ic_action_recent");
    public static ActionItem backKeyAction = new ActionItem(1021, "Back", "ic_action_back_key");
    public static ActionItem dataAction = new ActionItem(1017,"Data", "ic_action_data");
    public static ActionItem notificationAction = new ActionItem(1020, "Notification", "ic_action_notification");
    public static ActionItem screenshotAction = new ActionItem(1022, "Screenshot", "ic_action_screenshot");

    // An empty favourite slot offers to add an app.
    public static final ActionItem EMPTY_ACTION = addAction;


    // Type 0, the main panel, also offers the device and favor actions.
    public static ArrayList getActions (int repoType){
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(homeAction);
        if(repoType == 0)
            actionItems.add(deviceAction);
        actionItems.add(lockAction);
        // Notification and back key are offered only from API 16 on; below that getAction cannot
        // find their ids either and returns EMPTY_ACTION.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionItems.add(notificationAction);
            actionItems.add(backKeyAction);
        }
        if(repoType == 0)
            actionItems.add(favorAction);
        actionItems.add(screenshotAction);
        actionItems.add(locationAction);
        actionItems.add(wifiAction);
        actionItems.add(airplaneAction);
        actionItems.add(bluetoothAction);
        actionItems.add(autoRotateAction);
        actionItems.add(phoneBoostAction);
        actionItems.add(flashlightAction);
        actionItems.add(soundModeAction);
        actionItems.add(volumeUpAction);
        actionItems.add(volumeDownAction);
        actionItems.add(recentAction);
        actionItems.add(dataAction);
        return actionItems;
    }

    // The item with this id, as saved lists name it.
    public static ActionItem getAction(int id) {
        // Passing 0 includes device and favor, so their ids resolve whichever panel saved them.
        ArrayList<ActionItem> actionItems = getActions(0);
        Collections.addAll(actionItems, backIconAction, backIconAltAction, addAction);
        for (ActionItem a : actionItems) {
            if (a.getId() == id)
                return a;
        }
        // Unknown ids, for example 9999, fall back to addAction, while getAction(1002) returns
        // lockAction.
        return EMPTY_ACTION;
    }
}
