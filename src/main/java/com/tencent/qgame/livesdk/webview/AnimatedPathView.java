/*
 * Draws a looping loading animation: a regular polygon outline that grows from its top corner
 * around to the full shape, then starts again. animatePath runs a repeating animator whose 0 to 1
 * value is stored in mProgress and triggers a redraw. onDraw rebuilds the polygon for the current
 * view size and draws only the first mProgress share of its length. resetPath cancels the animator
 * and sets mProgress to 0, which makes onDraw draw nothing.
 */
package com.tencent.qgame.livesdk.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;

/**
 * Loading animation: the outline of a regular polygon with {@code type} corners is drawn stroke by
 * stroke, over and over, until resetPath.
 */
public class AnimatedPathView extends View {

    private static final long DURATION = 1200;

    private final int mType;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mSegment = new Path();
    private ValueAnimator mAnimator;
    private float mProgress;

    public AnimatedPathView(Context context, int type) {
        super(context);
        // Fewer than 3 corners would not enclose anything, so a type of 1 or 2 becomes a triangle.
        mType = Math.max(3, type);
        mPaint.setStyle(Paint.Style.STROKE);
        // 4dp converted to pixels, for example 12 px at density 3.
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Starts (or restarts) drawing the outline.
     */
    public void animatePath() {
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(DURATION);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // A running animator is left alone, so repeated calls do not jump back to the start; after
        // resetPath's cancel it starts again from 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    /**
     * Stops the animation and clears the outline.
     */
    public void resetPath() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the full stroke width keeps the half of the stroke that lies outside the
        // path inside the view.
        float r = Math.min(cx, cy) - mPaint.getStrokeWidth();
        if (r <= 0 || mProgress <= 0f) {
            return;
        }
        Path outline = new Path();
        // Running i up to mType adds the first corner again, which closes the outline; the -π/2
        // offset puts the first corner at the top, and for mType 4, i = 1 gives angle 0, the right
        // corner at (cx + r, cy).
        for (int i = 0; i <= mType; i++) {
            double a = 2 * Math.PI * i / mType - Math.PI / 2;
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            if (i == 0) {
                outline.moveTo(x, y);
            } else {
                outline.lineTo(x, y);
            }
        }
        PathMeasure measure = new PathMeasure(outline, false);
        // getSegment appends to its destination, so the reused path must be emptied first; for a
        // square at mProgress 0.5 the drawn segment runs from the top corner through the right
        // corner to the bottom corner.
        mSegment.reset();
        measure.getSegment(0, measure.getLength() * mProgress, mSegment, true);
        canvas.drawPath(mSegment, mPaint);
    }
}
