/*
 * Feeds video frames to the mixer at a fixed pace from a private HandlerThread, with all capture
 * state changed by messages handled on that thread. doProduce records the latest frame and its
 * info; the first frame starts a self-rescheduling MSG_FRAME_AVAILABLE loop. On each tick the loop
 * converts the frame to I420 if it is new, or else re-sends the last converted frame with a fresh
 * timestamp. While paused, a separate slower loop sends a prepared pause image, and resume cancels
 * it and restarts the frame loop. stop() clears the message queue and releases, stopping the mixer
 * if it was started.
 */
package com.tencent.qgame.livesdk.live_media;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.tencent.component.utils.WeakReferenceHandler;
import com.tencent.qgame.live.capture.ScreenGrabber;
import com.tencent.qgame.live.media.MediaMixer;
import com.tencent.qgame.live.media.MediaProducer;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.gles.GLESCaptureHelper;

import java.nio.ByteBuffer;
import java.util.Locale;

public class RawVideoRecorder extends MediaProducer implements Handler.Callback {

    private static final String TAG = "RawVideoRecorder";
    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    protected static final int MSG_START_RECORDING = 1;
    protected static final int MSG_STOP_RECORDING = 2;
    protected static final int MSG_FRAME_AVAILABLE = 3;
    protected static final int MSG_PAUSED_FRAME = 4;
    protected static final int MSG_RESUME_FRAME = 5;

    /**
     * The 50 ms default is replaced in the constructor from the configured frame rate.
     */
    private int mFrameInterval = 50;
    private int mPausedInterval = mFrameInterval * 2;

    private volatile boolean mIsCapturing;
    ScreenGrabber.FrameFormat mFrameFormat;
    /**
     * Null until the first frame; that first arrival also starts the frame loop, and each later
     * frame replaces this reference with the caller's buffer.
     */
    private ByteBuffer mBufferCopy;
    private long mPrevPTS;
    private Long mStartTime;
    private int mRepeatFrameCount;

    /**
     * The I420 output reused for every tick, including repeated frames.
     */
    private ByteBuffer mYUVBuffer;
    /**
     * Volatile because initPausedMode writes it from the caller's thread and the handler thread
     * reads it.
     */
    private volatile ByteBuffer mPausedBuffer;
    private boolean mMixerStarted;

    private Handler mHandler;
    final HandlerThread mThread;

    public RawVideoRecorder(MediaMixer mixer, MediaProducerListener listener) {
        super(mixer, listener);
        // calculate media recorder frame rate
        int frameRate = LiveDataManager.getInstance().getModelConfigInfo(LiveBroadcastManager.instance().getGameID()).liveFrameRate;
        // liveFrameRate must be positive, since zero throws ArithmeticException. Examples: 30 fps
        // gives 33 ms, 60 fps gives 16 ms, and 100 fps gives 10 ms, which is raised to 16 ms.
        mFrameInterval = 1000 / frameRate;
        if (mFrameInterval < 16) {
            mFrameInterval = 16;
        }
        // For example, a 33 ms frame interval gives a 49 ms pause interval.
        mPausedInterval = (int)(mFrameInterval * 1.5f);
        this.mThread = new HandlerThread(myName());
        mThread.start();
        // The handler is bound to mThread's looper, so handleMessage always runs on mThread.
        // getLooper() waits until the thread has made it.
        mHandler = new WeakReferenceHandler(mThread.getLooper(), this);
    }

    @Override
    protected boolean prepare() throws Exception {
        // Resets per-session state so buffers are sized again from the next session's first frame.
        mPausedBuffer = null;
        mYUVBuffer = null;
        mBufferCopy = null;
        mMixerStarted = false;

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, VIDEO_MIME);
        addTrackToMixer(format);
        return true;
    }

    @Override
    public MediaProducerType getType() {
        return MediaProducerType.VIDEO_PRODUCER;
    }

    @Override
    protected synchronized long getPTSUs() {
        long result = 0L;
        if (mStartTime == null) {
            mPrevPTS = 0;
            mStartTime = SystemClock.uptimeMillis();
        } else {
            result = SystemClock.uptimeMillis() - mStartTime;
            // Avoid twice the same PTS
            if (result <= mPrevPTS) {
                LiveLog.w(TAG, String.format(Locale.US, "Video PTS %d not increment, fix it to %d", result, mPrevPTS + 1));
                result = mPrevPTS + 1;
            }
            mPrevPTS = result;
        }
        return result;
    }

    @Override
    public void start() {
        super.start();
        // clear pts
        synchronized (this) {
            mStartTime = null;
        }
        // 由于这里定义的回调用在当前线程中执行回调，所以状态修改是在同个线程，不需要添加同步锁
        // start video capture loop
        Message.obtain(mHandler, MSG_START_RECORDING).sendToTarget();
    }

    @Override
    public void stop() {
        super.stop();
        // The message is queued behind pending ones and handled on mThread.
        mHandler.sendEmptyMessage(MSG_STOP_RECORDING);
        LiveLog.d(TAG, "send MSG_STOP_RECORDING...");
    }

    @Override
    protected void release() {
        super.release();
        LiveLog.d(TAG, "RawVideoRecorder.release()");
        // Clearing the flag ends the frame loop, since MSG_FRAME_AVAILABLE only runs while it is
        // true.
        mIsCapturing = false;
        if (mMixerStarted) {
            stopMediaMixer();
        }
    }

    @Override
    protected void doProduce(ByteBuffer buffer, int length, Object inputInfo) {
        if (mIsCapturing) {
            // 这里记录下当前的帧格式对象
            mFrameFormat = (ScreenGrabber.FrameFormat) inputInfo;
            // The timestamp is taken when the frame arrives, and conversion later uses it for that
            // frame.
            mFrameFormat.pts = getPTSUs();
            if (mBufferCopy == null) {
                mBufferCopy = ByteBuffer.allocateDirect(buffer.capacity());
                mHandler.sendEmptyMessage(MSG_FRAME_AVAILABLE);
            }
            mBufferCopy = buffer;
        } else {
            LiveLog.w(TAG, "RawVideoProducer not started");
        }
    }

    @Override
    public void pause() {
        super.pause();
        // 显式抛出暂停发帧信号给VideoRecorderThread
        mHandler.sendEmptyMessage(MSG_PAUSED_FRAME);
    }

    @Override
    public void resume() {
        super.resume();
        // 显式抛出恢复发帧信号给VideoRecorderThread
        mHandler.sendEmptyMessage(MSG_RESUME_FRAME);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_RECORDING:
                // start recording
                if (!mIsCapturing) {
                    mIsCapturing = true;
                    try {
                        startMediaMixer();
                        mMixerStarted = true;
                    } catch (InterruptedException e) {
                        LiveLog.e(TAG, e.getMessage(), e);
                    }
                }
                break;
            case MSG_STOP_RECORDING:
                // 将后面所有的消息清空
                msg.getTarget().removeCallbacksAndMessages(null);
                LiveLog.d(TAG, "Remove all callbacks and messages");
                if (!mIsCapturing) {
                    LiveLog.d(TAG, getClass().getSimpleName(), " was already stopped");
                } else {
                    release();
                }
                break;
            case MSG_PAUSED_FRAME:
                // The loop re-posts itself only while paused, so resuming ends it after at most
                // one more tick. mPausedBuffer is expected to have been set by initPausedMode.
                if (isPaused()) {
                    writeProducedDataToMixer(mPausedBuffer, getPTSUs());
                    msg.getTarget().sendEmptyMessageDelayed(MSG_PAUSED_FRAME, mPausedInterval);
                }
                break;
            case MSG_RESUME_FRAME:
                // Stops the paused loop and restarts the frame loop, dropping a frame message still
                // queued so only one loop runs.
                msg.getTarget().removeMessages(MSG_PAUSED_FRAME);
                msg.getTarget().removeMessages(MSG_FRAME_AVAILABLE);
                msg.getTarget().sendEmptyMessage(MSG_FRAME_AVAILABLE);
                break;
            case MSG_FRAME_AVAILABLE:
                // 因为这里是在同一个线程中运行，所有mIsCapturing状态很安全
                if (mIsCapturing && mFrameFormat != null) {
                    // Sized once from the current frame: width × height × 1.5, rounded, is the
                    // I420 size; e.g. 1280×720 gives 1,382,400 bytes.
                    if (mYUVBuffer == null) {
                        mYUVBuffer = ByteBuffer.allocate(
                                (int)(mFrameFormat.width * mFrameFormat.height * 1.5f + 0.5f));
                    }
                    // continue to capture buffer
                    if (!isPaused()) {
                        long start = SystemClock.uptimeMillis();
                        // The produced flag makes each captured frame convert once; later ticks
                        // repeat the last YUV frame until a new frame arrives.
                        if (!mFrameFormat.produced) {
                            mFrameFormat.produced = true;
                            mRepeatFrameCount = 0;
                            // pixel format 4: RGB565, 1: ARGB
                            if (PixelFormat.RGB_565 == mFrameFormat.format) {
                                GLESCaptureHelper.nativeRGB565ToI420(mBufferCopy, mYUVBuffer, mFrameFormat.width, mFrameFormat.height, mFrameFormat.stride, true);
                            } else if (PixelFormat.RGBA_8888 == mFrameFormat.format){
                                GLESCaptureHelper.nativeARGBToI420(mBufferCopy, mYUVBuffer, mFrameFormat.width, mFrameFormat.height, mFrameFormat.stride);
                            } else {
                                LiveLog.w(TAG, "Pixel format ", mFrameFormat.format, " can't supported, should not reach here!!!");
                            }
                            writeProducedDataToMixer(mYUVBuffer, mFrameFormat.pts);
                        } else {
                            // repeat the last frame
                            writeProducedDataToMixer(mYUVBuffer, getPTSUs());
                            // Warns once per run of repeats, when the counter passes 60; at 33 ms
                            // that is about 2 seconds without a new frame.
                            if (mRepeatFrameCount++ == 60) {
                                LiveLog.w(TAG, "Repeat frames too much!");
                            }
                        }
                        // TODO 这里由handler来控制
                        long taskCost = SystemClock.uptimeMillis() - start;
                        // Subtracts the work time to keep the pace; e.g. a 33 ms interval and 10
                        // ms of work gives a 23 ms delay. A negative delay makes Handler deliver
                        // the message at once.
                        msg.getTarget().sendEmptyMessageDelayed(MSG_FRAME_AVAILABLE, mFrameInterval - taskCost);
                    }
                }
                break;
        }
        return true;
    }

    public boolean isPausedModeInited() {
        return mPausedBuffer != null;
    }

    /**
     * Needs mFrameFormat, so a frame must already have arrived. Runs only once, and with no bitmap
     * the pause buffer stays zero-filled.
     */
    public void initPausedMode(Bitmap pausedBmp) {
        if (mPausedBuffer == null) {
            mPausedBuffer = ByteBuffer.allocate(
                    (int) (mFrameFormat.width * mFrameFormat.height * 1.5f + 0.5f));
            if (pausedBmp != null) {
                // Holds 2 bytes per pixel, the RGB565 layout that the conversion below reads.
                ByteBuffer midBuffer = ByteBuffer.allocateDirect(mFrameFormat.width * mFrameFormat.height * 2);
                if (pausedBmp.getWidth() != mFrameFormat.width ||
                        pausedBmp.getHeight() != mFrameFormat.height) {
                    // The bitmap is scaled to the frame size.
                    pausedBmp = Bitmap.createScaledBitmap(pausedBmp, mFrameFormat.width, mFrameFormat.height, true);
                    LiveLog.d(TAG, "Privacy bitmap size not match so scale it");
                }
                pausedBmp.copyPixelsToBuffer(midBuffer);
                GLESCaptureHelper.nativeRGB565ToI420(midBuffer, mPausedBuffer, pausedBmp.getWidth(), pausedBmp.getHeight(), pausedBmp.getWidth(), false);
                LiveLog.d(TAG, "Create privacy mode YUV buffer");
            }
        }
    }

    /**
     * Messages sent through this handler run on mThread.
     */
    public final Handler getHandler() {
        return mHandler;
    }
}
