package com.tencent.qgame.live.util;

import android.os.SystemClock;

/**
 * Counts frames through frameUpdated. The first frame starts the count; once at least a second has
 * passed, the frames per second of that span go to the listener and a new count starts.
 */
public class FpsMonitor {

    public interface FpsListener {
        void onFpsUpdated(int fps);
    }

    private static final long INTERVAL_MS = 1000;

    private final FpsListener mListener;
    private long mStartTime = -1;
    private int mFrames;

    public FpsMonitor(FpsListener listener) {
        mListener = listener;
    }

    public synchronized void frameUpdated() {
        long now = SystemClock.elapsedRealtime();
        if (mStartTime < 0) {
            mStartTime = now;
            return;
        }
        mFrames++;
        long elapsed = now - mStartTime;
        if (elapsed >= INTERVAL_MS) {
            if (mListener != null) {
                mListener.onFpsUpdated((int) (mFrames * 1000L / elapsed));
            }
            mStartTime = now;
            mFrames = 0;
        }
    }
}
