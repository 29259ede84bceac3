/*
 * Base class that coordinates at most one video and one audio MediaProducer, feeding a sink
 * defined by a subclass. Producers register themselves through addMediaProducer. prepare,
 * startMixing and stopMixing then drive each registered producer. Producers call start when ready
 * and stop when done; the mixer counts these calls, runs onStarted and the listener once every
 * registered producer has started, and runs onStopped when the count returns to zero. start, stop
 * and isStarted synchronize on the mixer, and start's notifyAll wakes producers waiting in
 * MediaProducer.startMediaMixer.
 */
package com.tencent.qgame.live.media;

import android.media.MediaFormat;

import com.tencent.qgame.live.util.LiveLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaMixer {

  private static final boolean DEBUG = true;
  private static final String TAG = "MediaMixer";

  /**
   * The two slots are filled by addMediaProducer and never cleared in this class.
   */
  private MediaProducer mAudioProducer;
  private MediaProducer mVideoProducer;

  public interface MediaMixingListener {
    void onStartMixing(MediaMixer mixer);

    void onStopMixing(MediaMixer mixer);
  }

  protected MediaMixingListener mListener;

  public MediaMixer() {
    this(null);
  }

  public MediaMixer(final MediaMixingListener listener) {
    mListener = listener;
    mStartedCount = 0;
    mProducerCount = 0;
    mIsStarted = false;
  }

  public void setMixingListener(final MediaMixingListener listener) {
    mListener = listener;
  }

  /**
   * Video is prepared before audio. If the video prepare returns false, an IOException is thrown
   * and audio is never prepared. doPrepared runs only after a prepare has succeeded.
   */
  public void prepare() throws Exception {
    if (mVideoProducer != null) {
      if (!mVideoProducer.prepare()) {
        throw new IOException("视频采集功能初始化失败");
      }
      mVideoProducer.doPrepared();
    }
    if (mAudioProducer != null) {
      if (!mAudioProducer.prepare()) {
        throw new IOException("音频采集功能初始化失败");
      }
      mAudioProducer.doPrepared();
    }
    LiveLog.d(TAG, "MediaMixer prepared");
  }

  public void startMixing() {
    if (mVideoProducer != null) {
      mVideoProducer.start();
    }

    if (mAudioProducer != null) {
      mAudioProducer.start();
    }

    LiveLog.d(TAG, "MediaMixer start...");
  }

  /**
   * Stops producers in the reverse order of startMixing: audio first, then video.
   */
  public void stopMixing() {
    if (mAudioProducer != null) {
      mAudioProducer.stop();
    }
    if (mVideoProducer != null) {
      mVideoProducer.stop();
    }
  }

  private boolean mIsStarted;
  private int mStartedCount;

  public final synchronized boolean isStarted() {
    return mIsStarted;
  }

  abstract public int addTrack(final MediaFormat format);

  abstract public void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final Object bufferInfo);

  abstract protected void onStarted();

  abstract protected void onStopped();

  /**
   * The producer's getType chooses the slot, and any type other than VIDEO_PRODUCER goes to the
   * audio slot. Adding a second producer of the same kind throws, and a null producer is ignored.
   * MediaProducer's constructor calls this method.
   */
  void addMediaProducer(MediaProducer producer) {
    if (producer != null) {
      if (MediaProducer.MediaProducerType.VIDEO_PRODUCER == producer.getType()) {
        if (mVideoProducer != null) {
          throw new IllegalArgumentException("Video encoder already added.");
        }
        mVideoProducer = producer;
      } else {
        if (mAudioProducer != null) {
          throw new IllegalArgumentException("Audio encoder already added.");
        }
        mAudioProducer = producer;
      }
      // Recomputed from the slots rather than incremented, so the value is always 0, 1 or 2.
      mProducerCount = (mVideoProducer == null ? 0 : 1) + (mAudioProducer == null ? 0 : 1);
    }
  }

  private int mProducerCount;

  /**
   * Returns whether the mixer is started after this call. For example, with two producers the
   * first call makes the count 1 and returns false; the second makes it 2 and returns true.
   */
  public synchronized boolean start() {
    mStartedCount++;
    LiveLog.v(TAG, "After Start():mStartedCount=", mStartedCount);
    // With no producers registered, start never marks the mixer as started.
    if ((mProducerCount > 0) && (mStartedCount == mProducerCount)) {
      mIsStarted = true;
      onStarted();
      // Wakes producers blocked in wait on this mixer inside startMediaMixer.
      notifyAll();
      LiveLog.v(TAG, "MediaMixer started.");
      if (mListener != null) {
        mListener.onStartMixing(this);
      }
    }
    return mIsStarted;
  }

  /**
   * Each call decrements the count. With two producers, the mixer stops only when the second stop
   * brings the count from 1 to 0.
   */
  public synchronized void stop() {
    mStartedCount--;
    LiveLog.v(TAG, "After Stop():mStartedCount=", mStartedCount);
    if ((mProducerCount > 0) && (mStartedCount == 0)) {
      mIsStarted = false;
      onStopped();
      LiveLog.v(TAG, "MediaMixer stopped.");
      if (mListener != null) {
        mListener.onStopMixing(this);
      }
    }
  }

  public int getProducerCount() {
    return mProducerCount;
  }

  public int getStartedCount() {
    return mStartedCount;
  }
}
