/*
 * Draws a spinning loading indicator: two opposite arcs on the outer rectangle in the set color,
 * with a faint dark copy on an inner rectangle shifted by offset as a shadow. init reads the
 * attributes, sets up the stroke paint and calls start, which scales the view in from zero and
 * turns animating on. onSizeChanged has to run before the first draw, because it builds both
 * rectangles and resets the sweep. Each onDraw advances the angles and asks for another frame, so
 * the spin keeps going as a loop of redraws.
 */
package com.ralvodex.view.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralvodex.assistivetouch.R;

public class RotateLoading extends View {

    // paint
    private Paint paint;
    private int color;
    private int strokeWidth;

    // angles
    private float sweepAngle;
    private int startAngle = 10;
    /**
     * Kept 180 degrees ahead of startAngle so the two arcs sit on opposite sides; both step and
     * wrap together in onDraw.
     */
    private int oppositeAngle = startAngle + 180;
    private boolean increasing = true;

    // rect
    private RectF outerRect;
    private RectF innerRect;

    // loading dimensions
    private int offset;

    // animation state
    private boolean animating = false;

    public RotateLoading(Context context) {
        super(context);
        init(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // default value
        color = 0xffdfe4ea;
        strokeWidth = dpToPx(context, 6);
        offset = dpToPx(getContext(), 0);

        // load custom params
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading);
            color = typedArray.getColor(R.styleable.RotateLoading_loading_color, 0xffffffff);
            strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RotateLoading_loading_width,
                    dpToPx(context, 6));
            // Read as a plain integer, so the shadow shift is in pixels and not scaled by density.
            offset = typedArray.getInt(R.styleable.RotateLoading_shadow_offset, 0);
            typedArray.recycle();
        }

        // init paint
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        start();
    }

    /**
     * Grows the view from zero to full size on both axes at once, over 300 ms at a linear rate.
     */
    private void startScaleAnimation() {

        ObjectAnimator sx = ObjectAnimator.ofFloat(this, "scaleX", 0, 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(this, "scaleY", 0, 1f);

        sx.setDuration(300);
        sx.setInterpolator(new LinearInterpolator());

        sy.setDuration(300);
        sy.setInterpolator(new LinearInterpolator());

        AnimatorSet as = new AnimatorSet();
        as.playTogether(sx, sy);
        as.start();
    }

    public int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

        // The cast drops the fraction: 6 dp at a density of 1.5 gives 9 px, and 1 dp at 1.5 gives
        // 1 px.
        return (int) fpx;
    }

    public void start() {
        startScaleAnimation();
        animating = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            // draw shadow
            paint.setColor(Color.parseColor("#1a000000"));
            canvas.drawArc(innerRect, startAngle, sweepAngle, false, paint);
            canvas.drawArc(innerRect, oppositeAngle, sweepAngle, false, paint);

            // draw progress
            paint.setColor(color);
            canvas.drawArc(outerRect, startAngle, sweepAngle, false, paint);
            canvas.drawArc(outerRect, oppositeAngle, sweepAngle, false, paint);

            // update angle
            startAngle += 10;
            oppositeAngle += 10;
            // Wraps after passing 360: startAngle runs 20, 30, up to 360, and the next step turns
            // 370 into 10.
            if(startAngle > 360){
                startAngle -= 360;
            }

            if(oppositeAngle > 360){
                oppositeAngle -= 360;
            }

            // update sweep angle
            if (increasing) {
                // At 2.5 per frame the sweep climbs from 10 to exactly 160 in 60 frames, and at 5
                // per frame it falls back to 10 in 30. Both steps are exact in float, so the
                // equality test below matches.
                if (sweepAngle < 160) {
                    sweepAngle += 2.5f;
                    invalidate();
                }
            } else {
                if (sweepAngle > 10) {
                    sweepAngle -= 5f;
                    invalidate();
                }
            }
            if (sweepAngle == 160 || sweepAngle == 10) {
                increasing = !increasing;
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        sweepAngle = 10;
        // Insets each side by twice the stroke width so the round-capped stroke stays inside the
        // view; the inner rectangle has the same size, moved right and down by offset.
        outerRect = new RectF(strokeWidth * 2, strokeWidth * 2, w - strokeWidth * 2, h - strokeWidth * 2);
        innerRect = new RectF(strokeWidth * 2 + offset, strokeWidth * 2 + offset, w - strokeWidth * 2 + offset, h
                - strokeWidth * 2 + offset);
    }
}
