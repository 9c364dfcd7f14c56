/*
 * A CheckBox that swaps its box image between two tinted drawables so the picture follows the
 * checked state. Every constructor runs init, which loads and tints both images. The setChecked
 * override picks the image before passing the state on, so taps and toggle calls, which reach
 * setChecked, update the picture too.
 */
package com.ralvodex.view.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ralvodex.assistivetouch.R;

public class ExtendCheckBox extends CheckBox {

    private Drawable checkedDrawable;
    private Drawable unCheckedDrawable;

    public ExtendCheckBox(Context context) {
        super(context);
        init(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_white_24dp);
        unCheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_outline_blank_white_24dp);

        // SRC_ATOP paints the color over the drawable's opaque pixels and keeps its shape; the
        // checked and unchecked images get separate colors.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        unCheckedDrawable.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);

        setButtonDrawable(checkedDrawable);
        // Leaves every new box unchecked with the outline image, which replaces the image set on
        // the line above.
        setChecked(false);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked)
            setButtonDrawable(checkedDrawable);
        else
            setButtonDrawable(unCheckedDrawable);

        super.setChecked(checked);
    }
}
