package com.tencent.qgame.live.capture;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qgame.live.util.LiveLog;

import java.nio.ByteBuffer;

/**
 * Screen grabber base class, use for grab screen frame and give outside
 */
public abstract class ScreenGrabber {

    private static final String TAG = "ScreenGrabber";

    /**
     * Describes one grabbed frame. The constructor leaves pts at 0 and produced at false until set
     * elsewhere.
     */
    public static class FrameFormat {
        public int width;
        public int height;
        public int stride;  // line stride
        public int format;
        public long pts;
        public boolean produced;

        public FrameFormat(int w, int h, int s, int f) {
            width = w;
            height = h;
            stride = s;
            format = f;
        }
    }

    public interface OnFrameAvailableListener {
        void onFrameAvailable(ByteBuffer buffer, FrameFormat frameFormat);
    }

    protected OnFrameAvailableListener mListener;
    protected volatile Handler mHandler;
    protected int mScreenWidth;  // screen size
    protected int mScreenHeight;
    /**
     * The grab size may differ from the screen size. Both are set only by setup.
     */
    protected int mGrabWidth;   // grab size
    protected int mGrabHeight;

    /**
     * Set frame available listener. Throws IllegalArgumentException when handler is null and the current thread is not a looper.
     *
     * @param listener
     * @param handler
     */
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        // Listener and handler are stored before the looper check, so they stay assigned even if
        // the exception below is thrown.
        mListener = listener;
        mHandler = handler;
        Looper handlerLooper = null;
        if (handler != null) {
            handlerLooper = handler.getLooper();
        } else {
            handlerLooper = Looper.myLooper();
        }
        if (handlerLooper == null) {
            throw new IllegalArgumentException("handler is null but the current thread is not a looper");
        }
        // This only replaces the handler when none was passed. A given handler already uses
        // handlerLooper, so it is kept as is. Otherwise the new handler is bound to the calling
        // thread's looper.
        if (mHandler == null || mHandler.getLooper() != handlerLooper) {
            mHandler = new Handler(handlerLooper);
        }
    }

    /**
     * Setup screen and grab frame size.
     *
     * @param screenWidth screen size
     * @param screenHeight
     * @param grabWidth   grab size
     * @param grabHeight
     * @return true: for setup ok
     */
    public boolean setup(int screenWidth, int screenHeight, int grabWidth, int grabHeight) {
        boolean res = true;
        // All four sizes must be positive. On failure the previous sizes are kept and false is
        // returned.
        if (screenWidth > 0 && screenHeight > 0 && grabWidth > 0 && grabHeight > 0) {
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
            mGrabWidth = grabWidth;
            mGrabHeight = grabHeight;
            LiveLog.d(TAG, "Setup: grab screen ", screenWidth, "x", screenHeight, " to ", mGrabWidth, "x", mGrabHeight);
        } else {
            LiveLog.e(TAG, "Screen size or grab size invalid!");
            res = false;
        }
        return res;
    }

    /**
     * Get screen grab frame width
     *
     * @return width of grab screen
     */
    public int getCaptureWidth() {
        return mGrabWidth;
    }

    /**
     * Get screen grab frame height
     *
     * @return height of grab screen
     */
    public int getCaptureHeight() {
        return mGrabHeight;
    }

    /**
     * Start grabbing screen frame
     *
     * @return true for start successful
     */
    abstract public boolean startGrabbing();

    /**
     * Stop grabbing screen frame
     *
     * @return true for stop successful
     */
    abstract public boolean stopGrabbing();

    /**
     * Release relative resource
     */
    abstract public void release();

}
