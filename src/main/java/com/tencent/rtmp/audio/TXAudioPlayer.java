/*
 * setAudioParam must be called before start, which builds and starts a streaming AudioTrack at the
 * minimum buffer size for those parameters. play writes blocks to that track and stop releases it.
 * These three methods are synchronized, so a write never overlaps a release. The volatile mute
 * flag is read on every write, so muting applies from the next block.
 */
package com.tencent.rtmp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.rtmp.TXLog;

/**
 * Plays the PCM handed to it through an AudioTrack. Muted, it plays silence of the same length, so
 * the audio clock keeps running.
 */
public class TXAudioPlayer {

    private static final String TAG = "TXAudioPlayer";

    private int mSampleRate;
    private int mChannels;
    private int mBits;
    private volatile boolean mMute;
    private AudioTrack mAudioTrack;

    public void setAudioParam(int sampleRate, int channels, int bits) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mBits = bits;
    }

    public synchronized void start() {
        // Any channel count other than 2 plays as mono, and any bit depth other than 8 plays as
        // 16-bit.
        int channelConfig = mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        try {
            int bufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, encoding);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig, encoding,
                    bufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (Exception e) {
            TXLog.e(TAG, "start failed: " + e);
            // After a failed start there is no track, so play writes nothing until a later start
            // succeeds.
            mAudioTrack = null;
        }
    }

    public synchronized void play(byte[] pcm) {
        if (mAudioTrack != null) {
            mAudioTrack.write(mMute ? new byte[pcm.length] : pcm, 0, pcm.length);
        }
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public synchronized void stop() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
