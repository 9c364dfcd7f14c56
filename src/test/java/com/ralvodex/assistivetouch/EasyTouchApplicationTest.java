/*
 * Checks, under Robolectric, the three action lists the application loads from shared preferences:
 * the default id order of each, and how lists written with saveActions come back through
 * loadSettings. When one list's stored text cannot be parsed, that list falls back to its defaults
 * while the others keep their saved entries.
 */
package com.ralvodex.assistivetouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.ralvodex.action.ActionRepository;
import com.ralvodex.model.ActionItem;
import com.ralvodex.support.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchApplicationTest {
    private final EasyTouchApplication app = (EasyTouchApplication) AppTestSupport.app();

    /**
     * Maps each element to its ActionItem id so a whole list compares in one assertArrayEquals;
     * every element must be an ActionItem, or the cast throws.
     */
    private static int[] ids(List<?> actions) {
        int[] ids = new int[actions.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((ActionItem) actions.get(i)).getId();
        }
        return ids;
    }

    @Test
    public void defaultListsFitTheServiceIndices() {
        app.loadSettings();
        // Sound Mode at [5]; Wi-Fi, Bluetooth, Auto-rotate, Location, back, Flashlight, Airplane at [0..6]
        assertArrayEquals(new int[]{1001, 1003, 1000, 1002, 1009, 1012}, ids(app.getMainActions()));
        assertArrayEquals(new int[]{1005, 1007, 1008, 1004, 1011, 1010, 1006, 1015, 1016}, ids(app.getSettingActions()));
        // Eight of the nine favourite slots hold 1013 and slot 4 holds 1014; the next line shows
        // that the 1013 filler is the EMPTY_ACTION instance.
        assertArrayEquals(new int[]{1013, 1013, 1013, 1013, 1014, 1013, 1013, 1013, 1013}, ids(app.getFavorActions()));
        assertEquals(ActionRepository.EMPTY_ACTION, app.getFavorActions().get(0));
    }

    @Test
    public void savedListsComeBackWithTheirFavouritesOrDefaultsWhenUnreadable() {
        app.loadSettings();
        // Raw ArrayList copies let one slot be replaced without touching the app's own list; slot
        // 8 gets a custom item with a package name, to prove that field survives the save and
        // reload.
        ArrayList favor = new ArrayList(app.getFavorActions());
        ActionItem mail = new ActionItem(2000, "Mail", "");
        mail.setPackageName("org.example.mail");
        favor.set(8, mail);
        app.saveActions("list_favor", favor);
        ArrayList main = new ArrayList(app.getMainActions());
        main.set(0, ActionRepository.screenshotAction);
        app.saveActions("list_main", main);
        // A truncated bracket string under list_setting makes only that key unreadable on the next
        // loadSettings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_setting", "[[1005],").commit();

        app.loadSettings();
        ActionItem saved = (ActionItem) app.getFavorActions().get(8);
        assertEquals(2000, saved.getId());
        assertEquals("Mail", saved.getTitle());
        assertEquals("org.example.mail", saved.getPackageName());
        assertEquals(ActionRepository.backIconAltAction, app.getFavorActions().get(4));
        // Only slot 0 of the main list changed, so 1001 is replaced by the screenshot action's id
        // 1022 and the other five defaults stay in place.
        assertArrayEquals(new int[]{1022, 1003, 1000, 1002, 1009, 1012}, ids(app.getMainActions()));
        // The unreadable setting list comes back as its nine defaults, which start with the Wi-Fi
        // action.
        assertEquals(9, app.getSettingActions().size());
        assertEquals(ActionRepository.wifiAction, app.getSettingActions().get(0));
    }
}
