/*
 * Applies activity switch animations right after startActivity or finish; applySlideOut passes 0,
 * so only the leaving screen animates.
 */
package com.ralvodex.view.animation;

import android.app.Activity;

import com.ralvodex.assistivetouch.R;

public class TransitionUtils {
    public static void applySlideIn(Activity context) {
        context.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    }

    public static void applySlideOut(Activity context) {
        context.overridePendingTransition(0, R.anim.slide_out);
    }
}
