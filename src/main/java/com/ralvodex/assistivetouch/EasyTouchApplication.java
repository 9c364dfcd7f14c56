/*
 * Keeps the popup's three action lists and the floating button's settings in the default shared
 * preferences. onCreate runs loadSettings, which rebuilds each list from a saved JSON string and
 * falls back to the given defaults when the key is missing or unreadable. saveActions writes a
 * list back in that same format. The getters hand out the live lists, so callers edit them in
 * place and then save. The single-value settings are read from the preferences on every call, each
 * with its own default.
 */
package com.ralvodex.assistivetouch;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvodex.action.ActionRepository;
import com.ralvodex.model.ActionItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the popup's three action lists and the floating button's look, all saved in the default
 * preferences. List entries are ActionRepository's own items, so a state set on one shows in
 * every list; a favourite app (2000) keeps its label and package name.
 */
public class EasyTouchApplication extends Application {
    /**
     * Opaque ARGB colours (alpha 0xFF); the first is what getBackgroundColor returns before a
     * colour is stored.
     */
    private static final Integer[] BACKGROUND_COLORS = {0xFF424242, 0xFF3F51B5, 0xFF4CAF50, 0xFFF44336,
            0xFF607D8B, 0xFF795548, 0xFFFFB74D, 0xFFAB47BC, 0xFF4DB6AC};
    /**
     * getIconResources returns this same list object on every call, so a change any caller makes
     * to it is seen by all others.
     */
    private static final ArrayList<Integer> ICON_RESOURCES = new ArrayList<Integer>(Arrays.asList(
            R.drawable.theme_blue, R.drawable.theme_red, R.drawable.theme_green, R.drawable.theme_orange,
            R.drawable.theme_purple, R.drawable.theme_grey));

    private SharedPreferences prefs;
    private ArrayList mainActions;
    private ArrayList settingActions;
    private ArrayList favorActions;

    @Override
    public void onCreate() {
        super.onCreate();
        loadSettings();
    }

    /** Reads the saved lists anew, or their defaults. */
    public void loadSettings() {
        // prefs is set here rather than in onCreate, so loadSettings must run before saveActions
        // or any setting getter; onCreate does this, and a later call re-reads all three lists.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mainActions = loadActions("list_main", ActionRepository.deviceAction, ActionRepository.favorAction,
                ActionRepository.homeAction, ActionRepository.lockAction, ActionRepository.phoneBoostAction,
                ActionRepository.soundModeAction);
        settingActions = loadActions("list_setting", ActionRepository.wifiAction, ActionRepository.bluetoothAction,
                ActionRepository.autoRotateAction, ActionRepository.locationAction, ActionRepository.backIconAction,
                ActionRepository.flashlightAction, ActionRepository.airplaneAction, ActionRepository.volumeUpAction,
                ActionRepository.volumeDownAction);
        ActionItem empty = ActionRepository.EMPTY_ACTION;
        // Nine slots: only the fifth has a default action, and the rest hold the placeholder item.
        favorActions = loadActions("list_favor", empty, empty, empty, empty, ActionRepository.backIconAltAction,
                empty, empty, empty, empty);
    }

    /**
     * Each item is stored as an inner array, [id] for most and [2000, title, package] for a
     * favourite app; for example [[1004],[2000,"Notes","org.example.notes"]] yields the
     * repository's item for 1004, then a new 2000 item titled Notes with package
     * org.example.notes.
     */
    private ArrayList loadActions(String key, ActionItem... defaults) {
        ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        String saved = prefs.getString(key, null);
        // A fresh ArrayList is filled from the defaults, so edits to the returned list never touch
        // the varargs array.
        if (saved == null) {
            actions.addAll(Arrays.asList(defaults));
            return actions;
        }
        try {
            JSONArray list = new JSONArray(saved);
            for (int i = 0; i < list.length(); i++) {
                JSONArray entry = list.getJSONArray(i);
                if (entry.getInt(0) == 2000) {
                    // The icon name stays empty because ActionGridAdapter draws a 2000 item with
                    // the installed app's icon, looked up by its package name.
                    ActionItem app = new ActionItem(2000, entry.getString(1), "");
                    app.setPackageName(entry.getString(2));
                    actions.add(app);
                } else {
                    actions.add(ActionRepository.getAction(entry.getInt(0)));
                }
            }
        } catch (JSONException e) {
            // Any parse error, such as an entry without its title, drops the entries already read,
            // so the whole list reverts to the defaults rather than coming back half parsed.
            actions.clear();
            actions.addAll(Arrays.asList(defaults));
        }
        return actions;
    }

    /**
     * Writes the form loadActions reads; only list_main, list_setting and list_favor are read
     * back. apply() commits in the background, and the in-memory lists are not reloaded.
     */
    public void saveActions(String key, ArrayList actions) {
        JSONArray list = new JSONArray();
        for (Object o : actions) {
            ActionItem a = (ActionItem) o;
            JSONArray entry = new JSONArray().put(a.getId());
            // Other items keep only their id, so their title and state are not saved and come back
            // from ActionRepository on the next load.
            if (a.getId() == 2000) {
                entry.put(a.getTitle()).put(a.getPackageName());
            }
            list.put(entry);
        }
        prefs.edit().putString(key, list.toString()).apply();
    }

    public ArrayList getMainActions() {
        return mainActions;
    }

    public ArrayList getSettingActions() {
        return settingActions;
    }

    public ArrayList getFavorActions() {
        return favorActions;
    }

    public ArrayList getIconResources() {
        return ICON_RESOURCES;
    }

    public void setIconTheme(int index) {
        prefs.edit().putInt("icon_index", index).apply();
    }

    public int getIconIndex() {
        return prefs.getInt("icon_index", 0);
    }

    public Integer[] getBackgroundColors() {
        return BACKGROUND_COLORS;
    }

    public void setButtonBackgroundColor(int color) {
        prefs.edit().putInt("background_color", color).apply();
    }

    public int getBackgroundColor() {
        return prefs.getInt("background_color", BACKGROUND_COLORS[0]);
    }

    public void setButtonSize(int size) {
        prefs.edit().putInt("button_size", size).apply();
    }

    /** The size bar's value, -1 while not set yet. */
    public int getButtonSize() {
        return prefs.getInt("button_size", -1);
    }

    public int getIconSize() {
        // Turns the -1 sentinel into 50, so a size bar that was never moved still gives a usable
        // size.
        return getButtonSize() == -1 ? 50 : getButtonSize();
    }

    public void setButtonAlpha(int alpha) {
        prefs.edit().putInt("button_alpha", alpha).apply();
    }

    /** The opacity bar's value, -1 while not set yet. */
    public int getButtonAlpha() {
        return prefs.getInt("button_alpha", -1);
    }

    public int getIconOpacity() {
        return getButtonAlpha() == -1 ? 50 : getButtonAlpha();
    }

    /** 1 smooth, 2 normal, 3 quick; -1 while not set yet. */
    public void setAnimationType(int type) {
        prefs.edit().putInt("animation_type", type).apply();
    }

    public int getAnimationType() {
        return prefs.getInt("animation_type", -1);
    }

    /** How long the popup's tab change takes, in ms. */
    public int getMenuAnimDuration() {
        // Type 1 gives 600 and type 3 gives 150; type 2, the unset -1 and any other value give
        // 300.
        switch (getAnimationType()) {
            case 1:
                return 600;
            case 3:
                return 150;
            default:
                return 300;
        }
    }

    /**
     * These three flags read as true when their keys were never stored.
     */
    public boolean isSnapEdges() {
        return prefs.getBoolean("snap_edges", true);
    }

    public boolean isHapticFeedback() {
        return prefs.getBoolean("haptic_feedback", true);
    }

    public boolean isAutoStart() {
        return prefs.getBoolean("auto_start", true);
    }
}
