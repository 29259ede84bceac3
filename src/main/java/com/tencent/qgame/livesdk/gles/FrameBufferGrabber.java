/*
 * Captures screen frames through native GLES helper calls and hands them to a listener as RGB 565
 * data. setup must succeed before startGrabbing has any effect. Each captureFrame call then runs a
 * native capture on the calling thread and posts a Runnable to the main looper; that Runnable
 * reads the last frame into a shared direct buffer and passes it, with the current FrameFormat, to
 * the listener. The volatile flags mIsGrabberSetup and mIsGrabbing gate each of these steps, so
 * after stopGrabbing or release, later capture and read calls do nothing. The buffer and format
 * are reused across frames and are reassigned only in setup.
 */
package com.tencent.qgame.livesdk.gles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.qgame.live.capture.ScreenGrabber;
import com.tencent.qgame.live.util.LiveLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 通过 GLES 抓取帧缓冲数据作为直播数据，需要 OpenGL ES 3 及以上。
 */
public class FrameBufferGrabber extends ScreenGrabber {

  private static final String TAG = "FrameBufferGrabber";

  private volatile boolean mIsGrabbing;
  private volatile boolean mIsGrabberSetup;

  private volatile ByteBuffer mRgbBuffer;
  private volatile FrameFormat mFrameFormat;

  public static boolean isSupported(Context context) {
    int majorVersion = DeviceInfoUtil.getOpenGlEsVersion(context);
    LiveLog.i(TAG, "OpenGL Major version=", majorVersion);
    // Only a GLES major version of 3 or higher counts as supported; for example, a device
    // reporting 2 returns false.
    return majorVersion >= 3;
  }

  /**
   * 首次调用时初始化 GLES 抓取，已初始化时按新的采集尺寸重置。
   * 根据传入的 Width 和 Height 计算出 Buffer Size。
   */
  @Override
  public boolean setup(int screenWidth, int screenHeight, int captureWidth, int captureHeight) {
    boolean result = false;
    // The first successful call runs base setup, native setup and buffer allocation; later calls
    // with a positive size only resize native grabbing and rebuild the format.
    if (!mIsGrabberSetup) {
      if (super.setup(screenWidth, screenHeight, captureWidth, captureHeight)) {
        mFrameFormat = new FrameFormat(captureWidth, captureHeight, captureWidth, PixelFormat.RGB_565);
        // Frame delivery is posted to this main-looper handler, so listeners always receive frames
        // on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // This is a separate check of the native GLES version; below 3, mIsGrabberSetup stays
        // false and setup returns false even though base setup already ran.
        if (GLESCaptureHelper.getGlesMajorVersion() >= 3) {
          mIsGrabberSetup = GLESCaptureHelper.setup(screenWidth, screenHeight, captureWidth, captureHeight);
          if (mIsGrabberSetup) {
            LiveLog.i(TAG, "GLES Grabber was setup succeed");
          } else {
            LiveLog.w(TAG, "GLES Grabber was setup failed!");
          }
        } else {
          LiveLog.w(TAG, "This device can't support GLES Grabber!");
        }
      }
    } else {
      // Once setup has run, a zero or negative size returns false and leaves the native size,
      // format and buffer unchanged.
      if (captureWidth > 0 && captureHeight > 0) {
        GLESCaptureHelper.nativeResetGrabbingSize(captureWidth, captureHeight);
        mFrameFormat = new FrameFormat(captureWidth, captureHeight, captureWidth, PixelFormat.RGB_565);
      } else {
        LiveLog.d(TAG, "GLES Grabber already setup");
        return false;
      }
    }

    if (mIsGrabberSetup) {
      // RGB 565 takes 2 bytes per pixel, so 1280x720 needs 1280*720*2 = 1,843,200 bytes.
      int byteCount = captureWidth * captureHeight * 2;
      // The buffer only ever grows: a smaller later size keeps the larger buffer, so its capacity
      // can exceed one frame.
      if (mRgbBuffer == null || mRgbBuffer.capacity() < byteCount) {
        mRgbBuffer = ByteBuffer.allocateDirect(byteCount);
        LiveLog.i(TAG, "Allocate byteBuffer for frame data, size=", byteCount);
      }
      result = true;
    }

    return result;
  }

  @Override public void release() {
    if (mIsGrabberSetup) {
      // The flags are cleared before native teardown, so startGrabbing and stopGrabbing return
      // false and captureFrame does nothing from here on.
      mIsGrabberSetup = false;
      mIsGrabbing = false;
      GLESCaptureHelper.tearDown();
    } else {
      LiveLog.d(TAG, "GLES Grabber never setup");
    }
  }

  @Override public boolean startGrabbing() {
    boolean result = true;
    if (mIsGrabberSetup) {
      mIsGrabbing = true;
      LiveLog.d(TAG, "startGrabbing");
    } else {
      result = false;
      LiveLog.w(TAG, "GLES Grabber never setup!");
    }
    return result;
  }

  @Override public boolean stopGrabbing() {
    boolean result = true;
    if (mIsGrabberSetup) {
      mIsGrabbing = false;
      LiveLog.d(TAG, "stopGrabbing");
    } else {
      result = false;
      LiveLog.w(TAG, "GLES Grabber never setup!");
    }
    return result;
  }

  public void captureFrame() {

    // This is a no-op unless startGrabbing has run after a successful setup and no stopGrabbing or
    // release has followed.
    if (mIsGrabbing) {
      long begin = SystemClock.uptimeMillis();
      // The native capture runs synchronously on the caller's thread; only reading the data back
      // is deferred.
      GLESCaptureHelper.nativeCaptureFrame();
      long end = SystemClock.uptimeMillis();
      LiveLog.i(TAG, "Capture frame cost=", (end - begin));

      // 在主线程读取帧数据并回调
      mHandler.post(mFrameDataUpdate);
    }
  }

  ByteBuffer getLastFrameData() {
    ByteBuffer result = null;
    // The flag is checked again because stopGrabbing or release can run between the post and this
    // read, and a pending frame is then dropped.
    if (mIsGrabbing) {
      long begin = SystemClock.uptimeMillis();
      // The native call fills mRgbBuffer and returns the byte count; zero or negative means no
      // frame, so the result stays null.
      int len = GLESCaptureHelper.nativeGetLastFrame(mRgbBuffer);
      if (len > 0) {
        long end = SystemClock.uptimeMillis();
        LiveLog.i(TAG, "Get frame data in ", len, "bytes cost=", (end - begin));
        // The shared buffer itself is returned, so the next read overwrites what the listener was
        // given.
        result = mRgbBuffer;
      }
    }
    return result;
  }

  private BufferedOutputStream mDumpStream;

  private void openDumpFile() {
    final File file = new File(Environment.getExternalStorageDirectory(), "output.rgb");
    try {
      // If the file cannot be opened, the stream stays null and dumpBufferToFile does nothing.
      mDumpStream = new BufferedOutputStream(new FileOutputStream(file));
      LiveLog.i(TAG, "Open dump file...");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void closeDumpFile() {
    if (mDumpStream != null) {
      try {
        mDumpStream.close();
        LiveLog.i(TAG, "Close dump file...");
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        // The stream is nulled in finally, so even a failed close stops further dump writes.
        mDumpStream = null;
      }
    }
  }

  private void dumpBufferToFile(ByteBuffer buffer) {
    if (buffer != null && mDumpStream != null) {
      try {
        mDumpStream.write(buffer.array(), buffer.arrayOffset(), buffer.limit());
        mDumpStream.flush();
      } catch (IOException e) {
        LiveLog.w(TAG, e.toString());
        // A write failure closes the stream, which turns later dump calls into no-ops.
        closeDumpFile();
      }
    }
  }

  /**
   * Runs on the main looper; when no frame is available it skips silently, and the shared format's
   * produced flag is cleared before every delivery.
   */
  private Runnable mFrameDataUpdate = new Runnable() {
    @Override public void run() {
      ByteBuffer frameData = getLastFrameData();
      if (frameData != null) {
        if (mListener != null) {
          mFrameFormat.produced = false;
          mListener.onFrameAvailable(frameData, mFrameFormat);
        } else {
          LiveLog.w(TAG, "Listener should not be null!");
        }
      }
    }
  };

  public boolean isGrabberSetup() {
    return mIsGrabberSetup;
  }
}
