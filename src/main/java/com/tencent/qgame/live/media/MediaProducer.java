/*
 * Base class for an audio or video source that registers itself with a MediaMixer and pushes
 * samples into it. Subclasses supply getType, prepare and doProduce. Raw input enters through
 * rawDataToProduce, and subclasses hand data to the mixer with addTrackToMixer, then
 * writeProducedDataToMixer, using the index stored in mTrackIndex. startMediaMixer and
 * stopMediaMixer feed the mixer's start/stop counting, so startMediaMixer blocks until every
 * registered producer has started. The mixer is held weakly, and the listener is notified on
 * prepare and on release.
 */
package com.tencent.qgame.live.media;

import android.media.MediaFormat;

import com.tencent.qgame.live.util.LiveLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public abstract class MediaProducer {

  static final String TAG = "MediaProducer";
  static final boolean DEBUG = true;

  public interface MediaProducerListener {
    void onProducePrepared(final MediaProducer encoder);

    void onProduceStopped(final MediaProducer encoder);
  }

  public static enum MediaProducerType {
    VIDEO_PRODUCER,
    AUDIO_PRODUCER
  }

  /**
   * Weak reference, so the producer does not keep the mixer alive. Each use re-reads it: start and
   * stop skip when it is gone, while the track and write calls throw.
   */
  final WeakReference<MediaMixer> mWeakMixer;
  private MediaProducerListener mListener;

  public MediaProducer(MediaMixer mixer, MediaProducerListener listener) {
    mWeakMixer = new WeakReference<MediaMixer>(mixer);
    // Registration happens before the listener null check, so a null listener still leaves this
    // producer registered in the mixer when the constructor throws.
    mixer.addMediaProducer(this);
    if (listener == null) throw new NullPointerException("MediaEncoderListener is null");
    mListener = listener;
  }

  protected String myName() {
    return getClass().getSimpleName();
  }

  public abstract MediaProducerType getType();

  abstract protected void doProduce(ByteBuffer byteBuf, int len, Object bufferInfo);

  protected abstract boolean prepare() throws Exception;

  public boolean frameAvailableSoon() {
    return false;
  }

  /**
   * Listener exceptions are caught and logged, so a failing callback does not abort
   * MediaMixer.prepare.
   */
  void doPrepared() {
    LiveLog.i(TAG, getClass().getSimpleName(), " was prepared");
    if (mListener != null) {
      try {
        mListener.onProducePrepared(this);
      } catch (final Exception e) {
        LiveLog.e(TAG, "prepare:", e);
      }
    }
  }

  public void start() {
    LiveLog.v(TAG, "Start producer:", getClass().getSimpleName());
  }

  public void stop() {
    LiveLog.v(TAG, "Stop producer:", getClass().getSimpleName());
  }

  protected void release() {
    LiveLog.d(TAG, "release:", getClass().getSimpleName());
    try {
      if (mListener != null) {
        mListener.onProduceStopped(this);
      }
    } catch (final Exception e) {
      LiveLog.e(TAG, "failed onProduceStopped", e);
    }
  }

  /**
   * If this call completes the mixer's count, start returns true and nothing waits. Otherwise the
   * thread waits in 100 ms steps until isStarted is true, or until the last producer's start calls
   * notifyAll. For example, video calls first and waits; audio's call then sets the mixer as
   * started and wakes it.
   */
  protected void startMediaMixer() throws InterruptedException {
    final MediaMixer mixer = mWeakMixer.get();
    if (mixer != null) {
      if (mixer.start()) {
        // nothing to do

      } else {
        synchronized (mixer) {
          // wait releases the mixer's lock, which lets the other producer enter the synchronized
          // start.
          while (!mixer.isStarted())
            mixer.wait(100);
        }
      }
    }
    LiveLog.d(TAG, getClass().getSimpleName(), " startMediaMixer()");
  }

  protected void stopMediaMixer() {
    final MediaMixer mixer = mWeakMixer.get();
    if (mixer != null) {
      mixer.stop();
      LiveLog.d(TAG, getClass().getSimpleName(), " stopMediaMixer()");
    } else {
      LiveLog.w(TAG, getClass().getSimpleName(), " has no mixer!");
    }
  }

  protected int mTrackIndex;

  /**
   * The returned index is kept so that later writeProducedDataToMixer calls go to this track; this
   * method must run before any write.
   */
  protected int addTrackToMixer(MediaFormat format) {
    final MediaMixer mixer = mWeakMixer.get();
    if (mixer != null) {
      LiveLog.d(TAG, getClass().getSimpleName(), " addTrackToMixer()");
      mTrackIndex = mixer.addTrack(format);
      return mTrackIndex;
    } else {
      throw new IllegalStateException("Mixer is unexpectedly null!");
    }
  }

  protected void writeProducedDataToMixer(ByteBuffer byteBuf, Object bufferInfo) {
    final MediaMixer mixer = mWeakMixer.get();
    if (mixer != null) {
      mixer.writeSampleData(mTrackIndex, byteBuf, bufferInfo);
    } else {
      throw new IllegalStateException("Mixer is unexpectedly null!");
    }
  }

  protected void signalEndOfInputStream() {
    LiveLog.d(TAG, getClass().getSimpleName(), " sending EOS to stop stream");
  }

  /**
   * doProduce runs first, then frameAvailableSoon, whose result is discarded; the base version
   * returns false.
   */
  public final void rawDataToProduce(ByteBuffer inputBuffer, int readBytes, Object inputInfo) {
    doProduce(inputBuffer, readBytes, inputInfo);
    frameAvailableSoon();
  }

  /**
   * Presentation time in microseconds from the monotonic nanoTime clock; for example,
   * 5,000,000,000 ns gives 5,000,000 µs. It is not tied to wall-clock time.
   */
  protected long getPTSUs() {
    return System.nanoTime() / 1000L;
  }

  public MediaMixer getMediaMixer() {
    return mWeakMixer.get();
  }

  /**
   * true表示采集工作暂停
   */
  private volatile boolean mIsPaused;

  /**
   * 暂停采集
   */
  public void pause() {
    // The flag is volatile, so a pause set from one thread is seen by the thread that reads
    // isPaused.
    mIsPaused = true;
  }

  /**
   * 恢复活动
   */
  public void resume() {
    mIsPaused = false;
  }

  /**
   * 处理状态设置（true 暂停）
   *
   * @return boolean 处理状态设置（true 暂停）
   */
  public boolean isPaused() {
    return mIsPaused;
  }
}
