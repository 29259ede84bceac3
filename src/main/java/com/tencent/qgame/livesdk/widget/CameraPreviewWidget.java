/*
 * Shows the device camera's live preview in a small floating window that the user can drag, with
 * one shared instance driven by static calls. showWidget inflates that instance on first use,
 * attaches it through the window manager with default geometry for the current orientation, and
 * opens the camera. If the camera fails to open, the window removes itself again. Surface and
 * configuration callbacks reopen or release the camera only while the window is displayed. A tap
 * swaps between the front and back cameras. Showing and hiding post a CameraEvent on RxBus.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.tencent.component.utils.DensityUtil;
import com.tencent.component.utils.RxBus;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.event.CameraEvent;
import com.tencent.qgame.livesdk.util.CameraUtil;

public class CameraPreviewWidget extends DragableWidget implements
        SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CameraPreviewWidget";
    /**
     * The one instance that every static method acts on; it is created lazily and kept after
     * hiding.
     */
    private static CameraPreviewWidget sWidget;

    private Context mContext;
    private Camera mCamera;
    private SurfaceHolder mPreviewHolder;

    private SurfaceView mCameraPreview;

    private int mCurrentCameraId;
    private int mFrontCameraId;
    private int mBackCameraId;

    /**
     * mIsDisplay is true while the view is attached to the window manager. The surface and
     * configuration callbacks only touch the camera while it is set.
     */
    private boolean mIsDisplay;
    /**
     * mCameraOpen tells openCamera to release a camera it opened earlier before opening again.
     */
    private boolean mCameraOpen;

    /**
     * Default window geometry in pixels for each orientation. It is shared by all instances and
     * computed once when the class loads.
     */
    private static int sDefaultPortraitX;
    private static int sDefaultPortraitY;
    private static int sDefaultPortraitWidth;
    private static int sDefaultPortraitHeight;

    private static int sDefaultLandX;
    private static int sDefaultLandY;
    private static int sDefaultLandWidth;
    private static int sDefaultLandHeight;

    static {
        Context context = LiveSdkManager.getInstance().getApplication();
        Resources resources = context.getResources();

        // -1: computed from the screen width on first portrait layout
        sDefaultPortraitX = -1;
        sDefaultPortraitY = (int) DensityUtil.dp2px(context, 34);
        sDefaultPortraitWidth = (int) DensityUtil.dp2px(context, 105);
        sDefaultPortraitHeight = (int) DensityUtil.dp2px(context, 140);

        sDefaultLandX = (int) resources.getDimension(R.dimen.land_live_left_margin);
        sDefaultLandY = (int) DensityUtil.dp2px(context, 34);
        sDefaultLandWidth = (int) DensityUtil.dp2px(context, 164);
        sDefaultLandHeight = (int) DensityUtil.dp2px(context, 124);
    }

    public CameraPreviewWidget(Context context) {
        this(context, null);
    }

    public CameraPreviewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraPreviewWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Must run after inflation and before show, because findViewById needs the inflated children
     * and show opens the camera onto mPreviewHolder. The front camera is the starting camera.
     */
    public void initUI() {
        setOnClickListener(this);
        mCameraPreview = findViewById(R.id.preview_camera);
        mPreviewHolder = mCameraPreview.getHolder();
        mPreviewHolder.addCallback(this);
        mPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mCurrentCameraId = mFrontCameraId = CameraUtil.getFrontCameraId();

        mBackCameraId = CameraUtil.getBackCameraId();
    }

    @Override
    public void show() {
        // A repeat call is ignored while the widget is displayed or still attached to a parent.
        if (mIsDisplay || this.getParent() != null)
            return;
        LiveLog.d(TAG, "show");
        updateLayoutParams();
        mWindowManager.addView(this, mParams);

        mIsDisplay = true;

        // If opening fails, hide runs because mIsDisplay is already true. The flag ends up false,
        // and showWidget checks it before posting the event.
        if (!openCamera(mCurrentCameraId)) {
            hide();
        }
    }

    private void updateLayoutParams() {
        if (mContext.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT) {
            // This is computed on the first portrait layout and then reused. For example, with a
            // 1080 px screen at density 3 it is 1080 - 315 - 90 = 675, which puts the window 30 dp
            // from the right edge.
            if (sDefaultPortraitX == -1) {
                int screenWidth = mContext.getResources().getDisplayMetrics()
                        .widthPixels;
                sDefaultPortraitX = screenWidth - sDefaultPortraitWidth - (int)DensityUtil.dp2px(mContext, 30);
            }
            mParams.x = sDefaultPortraitX;
            mParams.y = sDefaultPortraitY;
            mParams.width = sDefaultPortraitWidth;
            mParams.height = sDefaultPortraitHeight;
        } else {
            mParams.x = sDefaultLandX;
            mParams.y = sDefaultLandY;
            mParams.width = sDefaultLandWidth;
            mParams.height = sDefaultLandHeight;
        }
    }

    @Override
    public void hide() {
        if (!mIsDisplay || this.getParent() == null)
            return;
        LiveLog.d(TAG, "hide");
        // The camera is released before the view is removed. mIsDisplay is cleared first, so the
        // surfaceDestroyed call that the removal triggers does not close the camera a second time.
        closeCamera();
        mIsDisplay = false;
        mWindowManager.removeViewImmediate(this);
    }

    private boolean openCamera(int cameraId) {
        LiveLog.d(TAG, "openCamera");
        boolean openSuccess = true;
        // A camera still held by this widget is released first, since Camera.open throws for a
        // camera that is in use. This matters when surfaceChanged or a rotation reopens it.
        if (mCameraOpen) {
            closeCamera();
        }
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(mPreviewHolder);
            CameraUtil.configCamera(cameraId, mCamera, 0, 0);
            mCamera.startPreview();
            mCameraOpen = true;
        } catch (Exception ex) {
            LiveLog.e(TAG, "Open Camera failed", ex);
            openSuccess = false;
            Toast.makeText(mContext, "摄像头打开失败:请确认获取了相机权限或者关闭系统相机后重试", Toast.LENGTH_SHORT).show();
        }
        return openSuccess;
    }

    private void closeCamera() {
        LiveLog.d(TAG, "closeCamera");
        try {
            if (mCamera != null) {
                // Cleanup errors are only logged, so hide and surfaceDestroyed always go on.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            LiveLog.e(TAG, "Close camera exception", e);
        }
        // This is reset even after an exception, so the next openCamera does not try to close
        // again.
        mCameraOpen = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LiveLog.d(TAG, "surfaceCreated, mIsDisplay=" + mIsDisplay);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        LiveLog.d(TAG, "surfaceChanged, mIsDisplay=" + mIsDisplay);
        // The surface reports a change after it is created when the window is added, so the camera
        // is reopened here onto a surface that is ready. The call is ignored while hidden.
        if (!mIsDisplay)
            return;
        openCamera(mCurrentCameraId);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LiveLog.d(TAG, "onConfigurationChanged, mIsDisplay=" + mIsDisplay);
        super.onConfigurationChanged(newConfig);
        if (!mIsDisplay) {
            return;
        }
        // The default geometry is reapplied for the new orientation, which drops any position the
        // user dragged to. Then the camera is reopened.
        updateLayoutParams();
        mWindowManager.updateViewLayout(this, mParams);
        openCamera(mCurrentCameraId);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LiveLog.d(TAG, "surfaceDestroyed, mIsDisplay=" + mIsDisplay);
        // The camera is released when the surface goes away while the widget is still displayed.
        // surfaceChanged opens it again when a surface returns.
        if (mIsDisplay) {
            closeCamera();
        }
    }

    public static void showWidget() {
        LiveLog.d(TAG, "showWidget");
        if (sWidget == null) {
            // The layout's root element must be a CameraPreviewWidget, or this cast throws.
            sWidget = (CameraPreviewWidget) LayoutInflater.from(LiveSdkManager.getInstance().getApplication())
                    .inflate(R.layout.widget_camera_preview, null);
            sWidget.initUI();
        }

        if (!sWidget.mIsDisplay) {
            sWidget.show();
            // show can fail and hide itself, so true is posted only if the window actually stayed
            // up.
            if (sWidget.mIsDisplay) {
                RxBus.getInstance().post(new CameraEvent(true));
            }
        }
    }

    public static void hideWidget() {
        LiveLog.d(TAG, "hideWidget");
        if (sWidget != null && sWidget.mIsDisplay) {
            sWidget.hide();
            RxBus.getInstance().post(new CameraEvent(false));
        }
    }

    public static boolean isCameraOpen() {
        // This reports whether the window is displayed, not whether the camera hardware is open.
        return (sWidget == null) ? false : sWidget.mIsDisplay;
    }

    public static void showOrHideWidget() {
        if (isCameraOpen()) {
            hideWidget();
        } else {
            showWidget();
        }
    }

    @Override
    public void onClick(View view) {
        LiveLog.d(TAG, "onClick");
        switchCamera();
    }

    /**
     * The current camera is released directly and exceptions are ignored. mCameraOpen is left
     * unchanged.
     */
    private void switchCamera() {
        try {
            mCamera.stopPreview();
            mCamera.release();
        } catch (Exception e) {
        }
        // mCurrentCameraId changes only after the other camera opens successfully; otherwise the
        // current camera is opened again.
        if (mCurrentCameraId == mFrontCameraId) {
            if (open(mBackCameraId)) {
                mCurrentCameraId = mBackCameraId;
            } else {
                open(mCurrentCameraId);
            }
        } else if (mCurrentCameraId == mBackCameraId) {
            if (open(mFrontCameraId)) {
                mCurrentCameraId = mFrontCameraId;
            } else {
                open(mCurrentCameraId);
            }
        }
    }

    /**
     * Used only by switchCamera, which has already released the previous camera, so it opens the
     * camera without closing first. It shows a switch-failure toast asking the user to close the
     * system camera.
     */
    private boolean open(int cameraId) {
        boolean openSuccess = true;
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(mPreviewHolder);
            CameraUtil.configCamera(cameraId, mCamera, 0, 0);
            mCamera.startPreview();
        } catch (Exception ex) {
            LiveLog.e(TAG, "switch Camera failed", ex);
            openSuccess = false;
            Toast.makeText(mContext, "摄像头切换失败:请先关闭系统相机才能切换摄像头哟", Toast.LENGTH_SHORT).show();
        }
        return openSuccess;
    }

}
