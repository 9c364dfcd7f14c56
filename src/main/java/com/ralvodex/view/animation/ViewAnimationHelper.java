/*
 * show makes a view visible and fades it from alpha 0 to 1; hide fades it to 0 and then sets it
 * GONE.
 */
package com.ralvodex.view.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/** Fades the popup's tabs in and out. */
public class ViewAnimationHelper {
    public static void show(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).start();
    }

    public static void hide(final View view, int duration) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Alpha goes back to 1 after hiding, so a view that other code later makes visible
                // is not left transparent.
                view.setAlpha(1f);
            }
        });
        fade.start();
    }
}
