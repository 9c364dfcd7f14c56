/*
 * A LinearLayout that is measured as usual and then given a width of 1.05 times its measured
 * height, with the fraction truncated.
 */
package com.ralvodex.view.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutLand extends LinearLayout{
    public SquareLinearLayoutLand(Context context) {
        super(context);
    }

    public SquareLinearLayoutLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight();
        // For example, a height of 200 gives a width of 210; the children keep the sizes they got
        // in the first measure.
        int w = (int) (h*1.05);
        setMeasuredDimension(w, h);
    }
}
