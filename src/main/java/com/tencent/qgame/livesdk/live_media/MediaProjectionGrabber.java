/*
 * Captures the device screen through MediaProjection into an ImageReader and passes each frame,
 * copied into one reused direct buffer, to the ScreenGrabber frame listener. setup builds the
 * reader from the current game's model config and reads the screen density. startGrabbing either
 * mirrors the screen onto the reader's surface or, with no projection yet, launches a permission
 * activity whose ResultReceiver builds the projection and display later. Frames arrive on the
 * handler given to setOnFrameAvailableListener. stopGrabbing releases the display and closes the
 * reader, so later grabbing needs setup again; release only stops the projection.
 */
package com.tencent.qgame.livesdk.live_media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.tencent.qgame.live.capture.ScreenGrabber;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.ErrorFields;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.livesdk.activity.ProjectionPermissionGrantActivity;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * MediaProjection版本的屏幕数据捕获
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectionGrabber extends ScreenGrabber implements ImageReader.OnImageAvailableListener {

    private final static String TAG = "MediaProjectionGrabber";

    // ms
    private final static long FRAME_INTERVAL = 60;

    /**
     * Number of consecutive long intervals that triggers the one-time error report.
     */
    private final static int LONG_INERVAL_FRAME_COUNTER_THREHOLD = 100;

    /**
     * Guards the inherited listener between the setter and onImageAvailable, which may run on
     * different threads.
     */
    private final Object mListenerLock = new Object();

    /**
     * Volatile because onCloseImageReader may null it on the handler thread while other threads
     * read it.
     */
    private volatile ImageReader mImageReader;

    private MediaProjectionManager mMediaProjectionManager;

    private volatile OnPermissionResultListener mPermissionListener;

    private MediaProjection mMediaProjection;

    private VirtualDisplay mVirtualDisplay;

    /**
     * Fallback density, overwritten from the activity's display metrics in setup.
     */
    private int mScreenDensity = 320;

    /**
     * Reused for every frame, so the listener sees the same objects each time and must finish with
     * them before the next frame overwrites them.
     */
    private FrameFormat mFrameFormat;

    private ByteBuffer mBufferCopy;

    private volatile Context mContext;

    /**
     * Consecutive SecurityException failures in createVirtualDisplay; reset on success.
     */
    private int mRetryCreateDisplayCount = 0;

    /**
     * Counts consecutive long intervals; once it reaches the threshold it stays there, so the
     * report is sent at most once. A timestamp of -1 means no frame has arrived yet.
     */
    private int longFrameIntervalCounter;
    private long lastImageAvailableTs = -1;

    /**
     * Returns false if the base setup fails or context is null. The context must be an Activity,
     * since it is cast to read display metrics.
     */
    public boolean setup(Context context, int rawWidth, int rawHeight, int grabWidth, int grabHeight, OnPermissionResultListener listener) {
        if (super.setup(rawWidth, rawHeight, grabWidth, grabHeight) && context != null) {
            mContext = context;
            setPermissionResultListener(listener);

            ModelConfig modelConfig = LiveDataManager.getInstance().getModelConfigInfo(LiveBroadcastManager.instance().getGameID());
            // The reader matches the grab size, and its pixel format and buffer count come from
            // the game's model config.
            mImageReader = ImageReader.newInstance(mGrabWidth, mGrabHeight, modelConfig.projectionPixelFormat, modelConfig.maxImages);

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mScreenDensity = metrics.densityDpi;
            return true;
        }

        return false;
    }

    @Override
    public void release() {
        // Leaves the virtual display and image reader alone; those are released by stopGrabbing.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
            mMediaProjectionManager = null;
        }
    }

    /**
     * Returns false while the permission flow is pending; its outcome arrives later through
     * OnPermissionResultListener.
     */
    public boolean startGrabbing() {
        boolean ret = false;
        // 如果 MediaProjection 为空，尝试走申请权限流程后再生成 VirtualDisplay
        if (mMediaProjection == null) {
            startProjectPermissionGrant();
        } else {
            ret = createVirtualDisplay();
        }
        return ret;
    }

    /**
     * The ResultReceiver travels in the intent so the permission activity can report back. Each
     * launch attempt is reported as a success or failure event.
     */
    private void startProjectPermissionGrant() {
        Intent permissionIntent = new Intent(mContext, ProjectionPermissionGrantActivity.class);
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra(ProjectionPermissionGrantActivity.KEY_PERMISSION_GRANT_CALLBACK, mPermissionCallback);
        try {
            mContext.startActivity(permissionIntent);
            LiveSdkReportUtils.reportEvent(new ReportFields("14010201"));
        } catch (Exception e) {
            LiveLog.e(TAG, e, "start grant permission failed!");
            LiveSdkReportUtils.reportEvent(new ReportFields("14010202"));
        }
    }

    public boolean stopGrabbing() {
        return releaseVirtualDisplay();
    }

    /**
     * 创建虚拟屏幕
     */
    private boolean createVirtualDisplay() {
        // Returns false without doing anything if a display already exists or the reader was
        // closed by stopGrabbing.
        if (mVirtualDisplay == null) {
            if (mImageReader != null) {
                try {
                    mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture" + SystemClock.uptimeMillis(),
                            mGrabWidth, mGrabHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);

                    mRetryCreateDisplayCount = 0;
                    LiveLog.i(TAG, "createVirtualDisplay, width=", mGrabWidth, ", height=" + mGrabHeight, ", density=", mScreenDensity);
                    return true;
                } catch (Exception e) {
                    if (e instanceof SecurityException) {
                        // 某些情况下，createVirtualDisplay时抛出安全异常，需要重新申请权限
                        LiveLog.d(TAG, "createVirtualDisplay SecurityException, renew ProjectPermissionGrant");
                        //重新申请权限
                        startProjectPermissionGrant();
                        // Trace: the first SecurityException sets the count to 1 and requests
                        // permission again; a second consecutive one makes it 2, which reports
                        // denial and resets the count.
                        mRetryCreateDisplayCount++;
                        if (mRetryCreateDisplayCount == 2) {
                            // 连续两次失败则视为权限被拒绝
                            if (mPermissionListener != null) {
                                mRetryCreateDisplayCount = 0;
                                mPermissionListener.onProjectionPermissionDenial();
                            }
                        }
                    } else {
                        // Any other exception is reported as denial right away, with no retry.
                        if (mPermissionListener != null) {
                            mPermissionListener.onProjectionPermissionDenial();
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean releaseVirtualDisplay() {
        boolean ret = false;
        if (mVirtualDisplay == null) {
            LiveLog.d(TAG, "Virtual Display already released.");
        } else {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            // Closing through the handler runs on the same thread as onImageAvailable, so the
            // reader is not closed in the middle of a frame; without a handler it closes at once.
            if (mHandler == null) {
                onCloseImageReader();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCloseImageReader();
                    }
                });
            }
            ret = true;
            LiveLog.d(TAG, "Release Virtual Display");
        }
        return ret;
    }

    /**
     * Reader callbacks are delivered on the given handler, so frame copying runs on that handler's
     * thread.
     */
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        synchronized (mListenerLock) {
            super.setOnFrameAvailableListener(listener, handler);
        }
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(this, handler);
            LiveLog.d(TAG, "setOnFrameAvailableListener");
        } else {
            LiveLog.e(TAG, "ImageReader is null!");
        }
    }

    public void setPermissionResultListener(OnPermissionResultListener listener) {
        mPermissionListener = listener;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {

        ScreenGrabber.OnFrameAvailableListener listener;
        synchronized (mListenerLock) {
            listener = mListener;
        }
        if (listener == null) {
            LiveLog.w(TAG, "onImageAvailable, no listener!");
            return;
        }
        // Trace: frames 70 ms apart raise the counter one by one; a gap of 60 ms or less resets it
        // to 0 only while it is below 100. The 100th consecutive long gap logs and reports the
        // device details once.
        if (lastImageAvailableTs != -1) {
            if (System.currentTimeMillis() - lastImageAvailableTs > FRAME_INTERVAL) {
                // 连续异常多次后上报
                if (longFrameIntervalCounter < LONG_INERVAL_FRAME_COUNTER_THREHOLD) {
                    longFrameIntervalCounter++;
                    if (longFrameIntervalCounter == LONG_INERVAL_FRAME_COUNTER_THREHOLD) {
                        LiveLog.w(TAG, "onImageAvailable, frame interval too long BRAND=", Build.BRAND, "MODEL=",
                                Build.MODEL, "HARDWARE=", Build.HARDWARE, "FINGERPRINT:", Build.FINGERPRINT);
                        ErrorFields errorFields = new ErrorFields();
                        errorFields.errorCode = 2000;
                        errorFields.extras[0] = Build.BRAND;
                        errorFields.extras[1] = Build.MODEL;
                        errorFields.extras[2] = Build.HARDWARE;
                        errorFields.extras[3] = Build.FINGERPRINT;
                        LiveSdkReportUtils.reportErrorMessage(errorFields);
                    }
                }
            } else {
                if (longFrameIntervalCounter < LONG_INERVAL_FRAME_COUNTER_THREHOLD) {
                    longFrameIntervalCounter = 0;
                }
            }
        }

        lastImageAvailableTs = System.currentTimeMillis();
        int stride = 0;
        Image image = reader.acquireNextImage();
        if (image != null) {
            Image.Plane[] planes = image.getPlanes();
            if (planes[0] != null) {
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Row stride in bytes divided by bytes per pixel gives stride in pixels; e.g. 4352
                // / 4 = 1088 pixels for a 1080-wide frame with row padding.
                stride = rowStride / pixelStride;

                if (mFrameFormat == null) {
                    // The format is always recorded as RGBA_8888 here.
                    mFrameFormat = new FrameFormat(image.getWidth(), image.getHeight(), stride, PixelFormat.RGBA_8888);
                } else {
                    mFrameFormat.width = image.getWidth();
                    mFrameFormat.height = image.getHeight();
                    mFrameFormat.stride = stride;
                    mFrameFormat.format = PixelFormat.RGBA_8888;
                }

                long onImageAvailableTs = SystemClock.uptimeMillis();
                mFrameFormat.produced = false;
                // Sized from the first frame's buffer capacity and kept for later frames.
                if (mBufferCopy == null) {
                    // 只分配一个
                    mBufferCopy = ByteBuffer.allocateDirect(buffer.capacity());
                }

                // The image is closed before the listener runs, freeing its reader slot early.
                // rewind restores the source buffer's position, and flip limits the copy to the
                // bytes written.
                if (mImageReader != null) {
                    mBufferCopy.clear();
                    mBufferCopy.put(buffer);
                    buffer.rewind();
                    image.close();
                    image = null;
                    mBufferCopy.flip();
                    listener.onFrameAvailable(mBufferCopy, mFrameFormat);
                } else {
                    LiveLog.w(TAG, "Image available but ImageReader already closed!");
                }
            } else {
                LiveLog.e(TAG, "Image hasn't any plane!");
            }

            // Closes the image on the paths that did not close it above.
            if (image != null) {
                image.close();
            }
        } else {
            LiveLog.e(TAG, "Can't acquire next image!");
        }
    }

    /**
     * The field is cleared before close so code reading it sees null instead of a closing reader.
     */
    private void onCloseImageReader() {
        if (mImageReader != null) {
            ImageReader oldReader = mImageReader;
            mImageReader = null;
            oldReader.close();
            LiveLog.i(TAG, "Release ImageReader");
        }
    }

    public interface OnPermissionResultListener {
        void onProjectionPermissionGrant();

        void onProjectionPermissionDenial();
    }

    /**
     * With a null handler, onReceiveResult runs on whichever thread sends the result.
     */
    private ResultReceiver mPermissionCallback = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Success needs both RESULT_OK and a result intent; anything else falls through to
            // denial.
            if (resultCode == Activity.RESULT_OK) {
                LiveLog.i(TAG, "onProjectionPermissionGrantResult, success!");
                Intent mediaPermissionData = resultData.getParcelable(ProjectionPermissionGrantActivity.KEY_RESULT_INTENT);
                if (mediaPermissionData != null) {
                    // Fetched lazily because release clears the manager.
                    if (mMediaProjectionManager == null) {
                        mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    }
                    mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, mediaPermissionData);
                    // Android 14+ refuses a capture whose projection has no callback registered.
                    mMediaProjection.registerCallback(new MediaProjection.Callback() { }, null);

                    // Grant is reported only when the display is created; createVirtualDisplay
                    // reports denial itself when it throws.
                    if (createVirtualDisplay()) {
                        if (mPermissionListener != null) {
                            mPermissionListener.onProjectionPermissionGrant();
                        }
                    }
                    return;
                }
            }
            LiveLog.w(TAG, "onProjectionPermissionGrantResult, user refused!");
            if (mPermissionListener != null) {
                mPermissionListener.onProjectionPermissionDenial();
            }
        }
    };

    /**
     * Callback for {@link VirtualDisplay} state changes, only logs them.
     */
    static class VirtualDisplayCallback extends VirtualDisplay.Callback {
        /**
         * Held weakly so this callback does not keep the grabber reachable.
         */
        private WeakReference<MediaProjectionGrabber> mGrabberRef;

        public VirtualDisplayCallback(MediaProjectionGrabber grabber) {
            mGrabberRef = new WeakReference<>(grabber);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            LiveLog.d(TAG, "VirtualDisplay onStopped");
        }

        @Override
        public void onPaused() {
            super.onPaused();
            LiveLog.d(TAG, "VirtualDisplay onPaused");
        }

        @Override
        public void onResumed() {
            super.onResumed();
            LiveLog.d(TAG, "VirtualDisplay onResumed");
        }
    }
}
