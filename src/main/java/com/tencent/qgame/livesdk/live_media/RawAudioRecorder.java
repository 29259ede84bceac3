/*
 * Captures raw PCM audio on a background thread and hands it, stamped with millisecond timestamps,
 * to rawDataToProduce, while doProduce forwards produced data to the mixer unchanged. A bit in the
 * capture type picks the source: either native capture polled through AudioCaptureHelper and cut
 * into 2048-byte chunks, or an Android AudioRecord found by trying sample rates and sources in
 * turn. start() resets the timestamp origin, clears the stop flag and launches the thread once.
 * stop() sets the flag the capture loop polls. The thread's finally block calls release(), which
 * stops the mixer only if the thread had started it.
 */
package com.tencent.qgame.livesdk.live_media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.media.MediaMixer;
import com.tencent.qgame.live.media.MediaProducer;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.LiveLog;

import java.nio.ByteBuffer;

public class RawAudioRecorder extends MediaProducer {
    private static final boolean DEBUG = true;    // TODO set false on release

    private static final String TAG = "RawAudioRecorder";
    /**
     * For each sample rate, getAudioRecord tries these sources in this order, and the first one
     * that initializes wins.
     */
    private static final int[] AUDIO_SOURCES = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    /**
     * Used as the AudioRecord buffer size, the size of each read and the size of each native
     * chunk; with 16-bit mono PCM, 2048 bytes is 1024 samples.
     */
    public static final int AUDIO_BUFFER_SIZE = 2048;
    private static final int TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT = AUDIO_BUFFER_SIZE;

    /**
     * The capture thread sets this true and release() sets it false; it is volatile because both
     * capture loops read it while other threads write it.
     */
    private volatile boolean mIsCapturing;
    private volatile boolean mRequestStop;
    private AudioThread mAudioThread = null;
    /**
     * Null means the next getPTSUs call sets the origin and returns 0.
     */
    private Long mStartTime;
    private Long mPrevPTS;      // indicate last PTS captured
    /**
     * Tried in descending order; only these rates are used when opening an AudioRecord.
     */
    private int[] audioRate = {44100, 22050, 16000, 11025, 8000};
    private boolean mMixerStarted;
    private int mCaptureType;
    private int mSampleRateInHz;
    // 以下变量是读取直播配置信息后的配置值
    private int mSampleRate = 44100;
    private int mChannelMask = AudioFormat.CHANNEL_IN_MONO;
    private int mSamplesPerFrame = 1024;
    private int mFramesPerBuffer = 25;

    public RawAudioRecorder(MediaMixer mixer, MediaProducerListener listener) {
        super(mixer, listener);
        // Runs before the capture type is read, so the fields below hold their configured values
        // before any capture starts.
        setRecordConfig();
        mCaptureType = LiveBroadcastManager.instance().getCaptureType();
        mSampleRateInHz = LiveBroadcastManager.instance().getSampleRateInHz();
    }

    @Override
    public boolean prepare() throws Exception {
        LiveLog.v(TAG, "prepare:");
        // Registers one track whose MIME type comes from the same model config the broadcast uses.
        MediaFormat format = new MediaFormat();
        // 这里获取媒体格式和直播配置中的媒体格式信息保持一致
        String audioMime = LiveDataManager.getInstance().getModelConfigInfo(
                LiveBroadcastManager.instance().getGameID()).liveAudioMimeType;
        format.setString(MediaFormat.KEY_MIME, audioMime);
        addTrackToMixer(format);
        return true;
    }

    /**
     * Each field is overridden only when its configured value is above zero, so zero or negative
     * values keep the default, and a null config keeps every default.
     */
    private final void setRecordConfig() {
        ModelConfig modelConfig = LiveDataManager.getInstance().getModelConfigInfo(LiveBroadcastManager.instance().getGameID());
        if (modelConfig != null) {
            if (modelConfig.soundSampleRate > 0) {
                mSampleRate = modelConfig.soundSampleRate;
            }
            if (modelConfig.soundChannelMask > 0) {
                mChannelMask = modelConfig.soundChannelMask;
            }
            if (modelConfig.soundSamplesPerFrame > 0) {
                mSamplesPerFrame = modelConfig.soundSamplesPerFrame;
            }
            if (modelConfig.soundFramesPerBuffer > 0) {
                mFramesPerBuffer = modelConfig.soundFramesPerBuffer;
            }
        }
    }

    @Override
    public void start() {
        super.start();
        // 重置开始时间
        mStartTime = null;
        // Cleared here, not on the capture thread, so a stop() that comes before the thread runs
        // still ends it.
        mRequestStop = false;
        LiveLog.d(TAG, "Audio recording nativeStart start...");
        if (LiveBroadcastManager.instance().isNativeAudio()) {
            AudioCaptureHelper.nativeStart();
        }
        // 创建AudioThread,在新线程中获取音频PCM数据
        if (mAudioThread == null) {
            mAudioThread = new AudioThread();
            mAudioThread.start();
            LiveLog.d(TAG, "Audio recording thread start...");
        }
    }

    @Override
    public void stop() {
        super.stop();
        LiveLog.d(TAG, "Audio recording stop...");
        // Both capture loops check this flag on each pass and exit; the thread's finally block
        // then releases.
        mRequestStop = true;
        if (LiveBroadcastManager.instance().isNativeAudio()) {
            AudioCaptureHelper.nativeStop();
        }
    }

    @Override
    protected void release() {
        // Clearing the reference lets a later start() create a new thread.
        mAudioThread = null;
        super.release();
        mIsCapturing = false;
        if (LiveBroadcastManager.instance().isNativeAudio()) {
            AudioCaptureHelper.nativeRelease();
        }
        // If startMediaMixer was interrupted, mMixerStarted stays false and the mixer is not
        // stopped here.
        if (mMixerStarted) {
            stopMediaMixer();
        }
    }

    @Override
    public MediaProducerType getType() {
        return MediaProducerType.AUDIO_PRODUCER;
    }

    private class AudioThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Set before either loop starts so the loop conditions hold; release() clears it to
            // end them.
            mIsCapturing = true;
            // TODO: Needed double check about if audio mediaplayer needed and the status of mediaplayer
            try {
                // An interruption is only logged, and capture continues without the mixer marked
                // as started.
                startMediaMixer();
                mMixerStarted = true;
            } catch (InterruptedException e) {
                LiveLog.e(TAG, e.getMessage(), e);
            }
            try {
                // Bit clear selects native capture; bit set selects AudioRecord.
                if ((mCaptureType & LiveBroadcastManager.CAPTURE_TYPE_AUDIO_CAPTURE) == 0) {
                    // read PCM data from native audio capture
                    Log.v(TAG, "AudioThread:start audio getdata");

                    // Twice the chunk size, leaving room for bytes that build up past a full chunk
                    // before it is cut.
                    ByteBuffer audioBuf = ByteBuffer.allocate(AUDIO_BUFFER_SIZE * 2);
                    ByteBuffer outBuf = ByteBuffer.allocate(TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT);
                    try {
                        int dataNum = 0;
                        while (mIsCapturing && !mRequestStop) {
                            // The current position is passed as the write offset, so new native
                            // bytes are appended after any leftover bytes.
                            int dataLen = AudioCaptureHelper.nativeGet(audioBuf, audioBuf.position());
                            if (dataLen > 0) {
                                dataNum += dataLen;
                                audioBuf.position(dataNum);
                                // Example: 1500 bytes are held and 800 arrive, giving 2300 ≥ 2048,
                                // so remaining = 2300 and dataNum = 252; the first 2048 bytes are
                                // emitted, then position 2048 and limit 2300 make compact() move
                                // the 252 leftover bytes to the front, leaving position at 252.
                                if (dataNum >= TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT) {
                                    int remaining = dataNum;// 记录下原先的数量，用于后面设置limit
                                    dataNum -= TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT;
                                    outBuf.put(audioBuf.array(), audioBuf.arrayOffset(), TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT);
                                    outBuf.flip();
                                    rawDataToProduce(outBuf, TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT, getPTSUs());
                                    // 从pos=TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT开始压缩
                                    audioBuf.position(TX_CLOUD_PCM_AUDIO_BUFFER_LIMIT);
                                    // limit设置为上次记录下的位置，这里用于压缩到0到dataNum的余量数据
                                    audioBuf.limit(remaining);
                                    // 数据压缩
                                    audioBuf.compact();
                                }
                            }
                        }
                        Log.v(TAG, "AudioThread:start audio stop");
                    } finally {
                        // Runs on normal exit and on exceptions, so the flag is set and release()
                        // always follows the native loop.
                        mRequestStop = true;
                        release();
                    }
                } else {
                    // 这里没有使用NoiseSuppressor等音频插件去处理来自AudioRecord模块的数据
                final AudioRecord audioRecord = getAudioRecord(); // here we get the audiorecord instance according the device
                // Null means none of the 25 rate and source combinations initialized; the thread
                // then ends without capturing.
                if (audioRecord == null) {// there is no supprted audiorecord settings in the device
                    LiveLog.e(TAG, "failed to initialize AudioRecord");
				} else {
				try {
                    // Skips recording if release() has already cleared the flag.
                    if (mIsCapturing) {
                    if (DEBUG) LiveLog.v(TAG, "AudioThread:start audio recording");
                    final ByteBuffer buf = ByteBuffer.allocate(AUDIO_BUFFER_SIZE);   // 用于存放PCM数据
                    audioRecord.startRecording();
					try {
                        while (mIsCapturing && !mRequestStop) {
                            // read audio data
                            buf.clear();
                            // This overload writes from the buffer's start and leaves its position
                            // unchanged, so the position is set by hand before flip() exposes
                            // exactly readBytes; a result of zero or less is only logged.
                            final int readBytes = audioRecord.read(buf, AUDIO_BUFFER_SIZE);
                            if (readBytes > 0) {
                                buf.position(readBytes);
                                buf.flip();
                                rawDataToProduce(buf, readBytes, getPTSUs());
                            } else
                                if (DEBUG)
                                    LiveLog.v(TAG, "No data");
                        }
                    // 当我们的状态离开循环的时候，我们就要考虑，在循环外部进行下面的资源释放
                    frameAvailableSoon();
                } finally {
                    mRequestStop = true;
                    // release all related objects
                    release();
                    // The recorder is stopped after release(); the outer finally frees it even if
                    // startRecording threw.
                    audioRecord.stop();
                }
                    }
                } finally {
                    audioRecord.release();
                }
                }
            }
            } catch (final Exception e) {
                // Any capture failure is logged here, and the thread then ends.
                LiveLog.e(TAG, "AudioThread#run", e);
            }
			if (DEBUG) LiveLog.v(TAG, "AudioThread:finished");
		}
	}

	/**
	 * select the first AudioRecord whose initialization succeeded.
	 */
	private AudioRecord getAudioRecord() {
		// The outer loop runs over rates and the inner loop over sources; e.g. if every source
		// fails at 44100, 22050 is tried next with MIC first. Returns null after all 25 attempts
		// fail.
		AudioRecord result = null;

		for (int i=0, n = audioRate.length; i < n; i++) {
			for (final int source: AUDIO_SOURCES) {
				try {
					// Uses 16-bit PCM with the configured channel mask and a 2048-byte buffer; a
					// constructor exception counts the same as a failed state check.
					result = new AudioRecord(source, audioRate[i],
                            mChannelMask,
                            AudioFormat.ENCODING_PCM_16BIT, AUDIO_BUFFER_SIZE);
					if (result.getState() != AudioRecord.STATE_INITIALIZED) {
						result = null;
					}
				} catch (final Exception e) {
					result = null;
				}
				if (result != null) {
                    LiveLog.d(TAG, "find rate=" + audioRate[i]);
                    return result;
                }
			}
		}
		return result;
	}

    // 直接将数据写入混合器
    @Override
    protected void doProduce(ByteBuffer buffer, int length, Object inputInfo) {
        // The length argument is ignored; the buffer goes to the mixer together with inputInfo.
        writeProducedDataToMixer(buffer, inputInfo);
    }

    @Override
    protected void signalEndOfInputStream() {

    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    protected long getPTSUs() {
        long result = 0L;
        // The first call after start() fixes the origin and returns 0.
        if (mStartTime == null) {
            mStartTime = SystemClock.uptimeMillis();
            mPrevPTS = 0L;
        } else {
            result = SystemClock.uptimeMillis() - mStartTime;
            // Avoid twice the same PTS
            if (result <= mPrevPTS) {
                LiveLog.w(TAG, String.format("Audio PTS %d not increment, fix it to %d", result, mPrevPTS + 1));
                result = mPrevPTS + 1;
            }
            mPrevPTS = result;
        }
        return result;
    }

    /**
     * Logs the length and a hash of the space-joined bytes of the whole array, then emits only the
     * first dataLen bytes.
     */
    public void receiveDataFromNative(byte[] datas, int dataLen) {
        LiveLog.d(TAG, "receiveDataFromNative len = ", dataLen);
        StringBuilder builder = new StringBuilder();
        for (byte data : datas) {
            builder.append(data + " ");
        }
        LiveLog.d(TAG, "receiveDataFromNative hash = ", builder.toString().hashCode());

        ByteBuffer in = ByteBuffer.wrap(datas, 0, dataLen);
        in.position(dataLen);
        // After flip, position is 0 and limit is dataLen, so the consumer reads exactly dataLen
        // bytes.
        in.flip();

        rawDataToProduce(in, dataLen, getPTSUs());
    }
}
