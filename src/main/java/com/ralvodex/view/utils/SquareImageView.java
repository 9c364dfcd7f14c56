/*
 * An ImageView that lets the normal measure pass size it, then sets its width equal to the
 * measured height, so it is always square and its size follows its height.
 */
package com.ralvodex.view.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight();
        int w = h;
        setMeasuredDimension(w, h);
    }
}
