/*
 * Extends the bridge by keeping a 1x1 presentation virtual display named Unity3D for the duration
 * of the broadcast session. setup adds the display before running the base setup, and tearDown
 * releases it after the base teardown. Only a display this object created is held and released.
 */
package com.tencent.qgame.livesdk.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.tencent.qgame.live.util.LiveLog;

public class Unity3D extends QGameBridge {
    private static final String TAG = "Unity3DBridge";

    /**
     * Null unless this object created the display; it stays null when a display named Unity3D
     * already existed or creation failed.
     */
    private VirtualDisplay mVirtualDisplay;

    public Unity3D(Context context, String gameId, int width, int height) {
        super(context, gameId, width, height);
    }

    public Unity3D(Context context, String gameId, int width, int height,
            int capType) {
        super(context, gameId, width, height, capType);
    }

    public Unity3D(Context context, String gameId, int width, int height,
            int capType, int sampleRateInHz) {
        super(context, gameId, width, height, capType,
                sampleRateInHz);
    }

    /**
     * 初始化直播功能
     *
     * @param listener setupListener
     * @return true 成功
     */
    @Override
    public boolean setup(UserAccountListener listener) {
        // A failure to add the display is only logged, so the base setup runs either way.
        addVirtualDisplay();
        return super.setup(listener);
    }

    /**
     * 释放SDK所有资源
     */
    @Override
    public void tearDown() {
        super.tearDown();
        // Released only after the base teardown has finished.
        releaseVirtualDisplay();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void addVirtualDisplay() {
        // Needs API 21 or newer and an Activity context; otherwise nothing is created.
        if (Build.VERSION.SDK_INT > 20 && mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final DisplayManager dm = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = dm.getDisplays();
            for (int i = 0; i < displays.length; i++) {
                Display display = displays[i];
                // Any display with this name, whoever created it, stops creation, so calling setup
                // again does not add a second one.
                if (display.getName().equals("Unity3D")) {
                    LiveLog.d(TAG,"Unity3D virtual display has exists");
                    return;
                }
            }
            try {
                // Created at 1x1 pixels with the default display's density and no surface, as a
                // presentation display; any exception is logged and swallowed.
                mVirtualDisplay = dm.createVirtualDisplay("Unity3D", 1, 1, metrics.densityDpi, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
                LiveLog.d(TAG,"create Unity3D virtual display");
            } catch (Exception e) {
                LiveLog.d(TAG,"create Unity3D Exception");
            }
        }
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void releaseVirtualDisplay() {
        // The null check lets teardown run more than once without error, and clearing the field
        // lets a later setup create a new display.
        if (null != mVirtualDisplay) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            LiveLog.d(TAG,"release Unity3D virtual display");
        }
    }
}
