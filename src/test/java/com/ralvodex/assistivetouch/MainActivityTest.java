/*
 * Launches MainActivity through its full lifecycle and follows the service start it requests. The
 * queued intent must target EasyTouchService, which AppTestSupport then runs; the last view added
 * to the window is taken as the floating icon. The service's foreground notification must use the
 * custom_notification layout.
 */
package com.ralvodex.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralvodex.service.EasyTouchService;
import com.ralvodex.support.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchStartsTheFloatingServiceWithItsIconAndNotification() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.rel_uninstall).isShown());

        // peekNextStartedService reads the queued start without removing it.
        Intent started = shadowOf(AppTestSupport.app()).peekNextStartedService();
        assertEquals(EasyTouchService.class.getName(), started.getComponent().getClassName());
        ServiceController<EasyTouchService> service = AppTestSupport.runStartedService(null);

        View icon = AppTestSupport.windowViews().get(AppTestSupport.windowViews().size() - 1);
        assertTrue(icon instanceof ImageView);
        assertEquals(R.layout.custom_notification,
                shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());
    }
}
