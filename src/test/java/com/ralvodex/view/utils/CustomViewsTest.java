/*
 * Checks how the custom views draw and size themselves inside the app's layouts: RotateLoading's
 * arcs, captured by a recording Canvas, the boost row's icon size, the check box's drawable as it
 * toggles, and the done screen's rocket box.
 */
package com.ralvodex.view.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodex.assistivetouch.BoostPhoneActivity;
import com.ralvodex.assistivetouch.PhoneBoostDoneActivity;
import com.ralvodex.assistivetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    @Test
    public void theCustomViewsDrawAndMeasureWhereTheLayoutsUseThem() {
        // Zero means "never cleaned", so the scan screen does not open as recently cleaned.
        BoostPhoneActivity.lastCleanTime = 0;
        BoostPhoneActivity scan = Robolectric.buildActivity(BoostPhoneActivity.class).setup().get();
        final StringBuilder arcs = new StringBuilder();
        // Records each arc as colour hex, stroke width, oval and start angle; nothing is actually
        // drawn.
        Canvas canvas = new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                arcs.append(Integer.toHexString(paint.getColor()) + " " + paint.getStrokeWidth() + " " + oval.toShortString() + " " + start + ", ");
            }
        };
        ((ViewGroup) scan.findViewById(R.id.ll_device_in_scan)).getChildAt(0).draw(canvas);
        String blue = Integer.toHexString(scan.getColor(R.color.phoneboost_top_color_blue)) + " 4.0 [8.0,8.0][72.0,72.0] ";
        // Two arcs from 10° and 190° on a 4-wide stroke over [10,74], then the same two angles in
        // blue over [8,72].
        assertEquals("1a000000 4.0 [10.0,10.0][74.0,74.0] 10.0, 1a000000 4.0 [10.0,10.0][74.0,74.0] 190.0, "
                + blue + "10.0, " + blue + "190.0, ", arcs.toString());
        arcs.setLength(0);
        RotateLoading plain = new RotateLoading(scan); // made in code, with the default colour
        plain.layout(0, 0, 80, 80);
        plain.draw(canvas);
        // With an 80x80 layout and a 6-wide stroke, the oval is inset 12 on each side, giving
        // [12,68].
        assertTrue(arcs.toString(), arcs.toString().endsWith("ffdfe4ea 6.0 [12.0,12.0][68.0,68.0] 190.0, "));

        View row = LayoutInflater.from(scan).inflate(R.layout.phone_boost_child_item, null);
        // OR builds each measure spec because the sizes fit below the mode bits.
        row.measure(320 | View.MeasureSpec.EXACTLY, 64 | View.MeasureSpec.EXACTLY);
        row.layout(0, 0, 320, 64);
        View icon = row.findViewById(R.id.item_phone_booost_icon_app);
        assertEquals("44x44", icon.getWidth() + "x" + icon.getHeight());
        ExtendCheckBox box = row.findViewById(R.id.item_phone_booost_checkbox);
        int blank = R.drawable.ic_check_box_outline_blank_white_24dp;
        // Asserted before each click: blank, then checked, then blank again, so each click toggles
        // the drawable.
        for (int drawable : new int[]{blank, R.drawable.ic_check_box_white_24dp, blank}) {
            assertEquals(drawable, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
            box.performClick();
        }

        PhoneBoostDoneActivity done = Robolectric.buildActivity(PhoneBoostDoneActivity.class).setup().get();
        // The rocket's grandparent is the box whose size is checked.
        View land = (View) done.findViewById(R.id.clean_up_rocket).getParent().getParent();
        assertEquals("210x200", land.getWidth() + "x" + land.getHeight());
    }
}
