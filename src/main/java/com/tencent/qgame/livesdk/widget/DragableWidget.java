/*
 * Base class for floating views that are added straight to the window manager and can be dragged
 * around the screen. The constructor prepares non-focusable, toast-type layout params anchored at
 * the top left. onInterceptTouchEvent records where a press starts and takes over moves beyond 20
 * px. onTouch then shifts the window by each move's finger delta, clamped to the screen. A release
 * more than 10 px from the press is consumed, so it does not count as a click. Subclasses
 * implement show and hide and use mWindowManager with mParams to attach and detach themselves.
 */
package com.tencent.qgame.livesdk.widget;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public abstract class DragableWidget extends RelativeLayout implements
        View.OnTouchListener {

    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mParams;

    /**
     * These hold -1 until the first drag, then the window's last clamped position.
     */
    protected int mLastX = -1;
    protected int mLastY = -1;

    // 支持TypeEvaluator类
    protected class ViewInfoEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            DragableWidget.ViewInfo startPoint = (DragableWidget.ViewInfo)startValue;
            DragableWidget.ViewInfo endPoint = (DragableWidget.ViewInfo)endValue;

            // Each field is interpolated linearly and truncated. For example, at fraction 0.5 from
            // (0,0,100,100) to (200,40,300,100) the result is (100,20,200,100).
            int x = (int)(startPoint.x + fraction * (endPoint.x - startPoint.x));
            int y = (int)(startPoint.y + fraction * (endPoint.y - startPoint.y));
            int width = (int)(startPoint.width + fraction * (endPoint.width - startPoint.width));
            int height = (int)(startPoint.height + fraction * (endPoint.height - startPoint.height));
            return new ViewInfo(x, y, width, height);
        }
    }

    /**
     * A mutable position and size pair that ViewInfoEvaluator interpolates between.
     */
    protected static class ViewInfo {
        public int x;
        public int y;
        public int width;
        public int height;

        public ViewInfo(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

    }

    /**
     * mDownX and mDownY are the raw screen point of the press, used on release to tell a drag from
     * a tap. mLastTouchX and mLastTouchY are the previous raw point, which each move's delta is
     * measured from.
     */
    private int mDownX;
    private int mDownY;
    private int mLastTouchX;
    private int mLastTouchY;

    protected Context mContext;

    public DragableWidget(Context context) {
        this(context, null);
    }

    public DragableWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragableWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DragableWidget(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        // The toast window type lets the view appear as its own window. The not-focusable and
        // not-touch-modal flags pass key input and touches outside the view to the windows behind
        // it.
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Top-left gravity makes params.x and params.y absolute offsets from the screen corner,
        // which the drag math and clamping rely on.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            // The press point was already recorded in onInterceptTouchEvent, which sees
            // ACTION_DOWN before this listener.
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                // The window moves by the raw finger delta. For example, a window at x=300 with
                // the last touch at 500 and the new touch at 540 goes to 340 before clamping.
                params.x = params.x + x - mLastTouchX;
                params.y = params.y + y - mLastTouchY;
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                int height = mContext.getResources().getDisplayMetrics().heightPixels;
                params.x = adjustViewParams(params.x, params.width, width);
                params.y = adjustViewParams(params.y, params.height, height);
                mWindowManager.updateViewLayout(this, params);
                // The last touch point is advanced only after the layout update, so the next move
                // measures its delta from this point.
                mLastX = params.x;
                mLastY = params.y;
                mLastTouchX = x;
                mLastTouchY = y;
                break;

            case MotionEvent.ACTION_UP:
                int upX = (int) event.getRawX();
                int upY = (int) event.getRawY();
                // a release after a drag is consumed so it is not taken as a click
                if(Math.abs(upX-mDownX) > 10 || Math.abs(upY-mDownY) > 10) {
                    return true;
                }
                break;

           default:
                break;
        }
        return false;
    }

    /**
     * Keeps a span inside [0, max]. With width 315 and max 1080, x=900 becomes 765, x=0 or -5
     * becomes 0, and an x already in range is returned unchanged.
     */
    private int adjustViewParams(int x, int width, int maxWidth) {
        int nx = x;
        if (x < 1) {
            nx = 0;
        } else if (x + width > maxWidth) {
            nx = maxWidth - width;
        }
        return nx;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getRawX();
                mDownY = (int) ev.getRawY();
                mLastTouchX = (int) ev.getRawX();
                mLastTouchY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                 int moveX = (int) ev.getRawX();
                 int moveY = (int) ev.getRawY();
                // A move of more than 20 px from the last point is taken from the children, which
                // then receive a cancel, so the drag goes to onTouch and the tap click does not
                // fire.
                if(Math.abs(moveX-mLastTouchX) > 20 || Math.abs(moveY-mLastTouchY) > 20) {
                    return true;
                }
            // Smaller moves fall through to the shared break and the default interception result.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Subclasses attach and detach themselves here; CameraPreviewWidget adds and removes itself
     * through mWindowManager.
     */
    protected abstract void show();
    protected abstract void hide();
    protected interface WidgetStatus {
        int CLOSE_UP = 0;
        int FOLDED = 1;
        int UNFOLDED = 2;
    }
}
