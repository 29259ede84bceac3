/*
 * Holds push-stream settings as package-private fields with defaults, read by
 * TXRtmpApi.setPublishConfig in the same package. Some fields have public setters below, and each
 * setter stores its value as given. No setter checks ranges or the relation between related
 * values, such as the minimum, current and maximum bitrates.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Settings of a push stream, handed to the RTMP library by TXRtmpApi.setPublishConfig.
 */
public class TXLivePushConfig {

    /** Bit 1: audio channels, bit 2: video resolution, bit 4/8: audio/video preprocess library. */
    int mCustomModeType = 0;
    /** 0-2 portrait 360/540/720 lines, 3-5 landscape. */
    int mVideoResolution = 1;
    /**
     * Sample rate in Hz; with mAudioChannels 1 the default push audio is 44100 Hz mono.
     */
    int mAudioSample = 44100;
    int mAudioChannels = 1;
    boolean mHardwareAccel = false;
    boolean mEnableANS = false;
    int mBeautyLevel = 0;
    int mWhiteningLevel = 0;
    boolean mAutoAdjustBitrate = false;
    /** Video bitrates in kbps. */
    int mVideoBitrate = 700;
    int mMaxVideoBitrate = 1000;
    int mMinVideoBitrate = 200;
    /** Seconds between key frames. */
    int mVideoEncodeGop = 3;
    int mVideoFPS = 20;
    /**
     * Watermark picture drawn at mWatermarkX/mWatermarkY; none of the setters here changes these
     * three fields.
     */
    Bitmap mWatermark;
    int mWatermarkX = 0;
    int mWatermarkY = 0;
    int mConnectRetryCount = 3;
    /** Seconds between reconnects. */
    int mConnectRetryInterval = 3;
    String mVideoPreProcessLibrary;
    String mVideoPreProcessFuncName;
    String mAudioPreProcessLibrary;
    String mAudioPreProcessFuncName;

    /**
     * Takes the bit flags described on mCustomModeType; for example 1|2 = 3 sets both the
     * audio-channel bit and the video-resolution bit.
     */
    public void setCustomModeType(int type) {
        mCustomModeType = type;
    }

    public void setVideoResolution(int resolution) {
        mVideoResolution = resolution;
    }

    public void setAudioSampleRate(int sampleRate) {
        mAudioSample = sampleRate;
    }

    public void setAudioChannels(int channels) {
        mAudioChannels = channels;
    }

    public void setHardwareAcceleration(boolean enable) {
        mHardwareAccel = enable;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        mAutoAdjustBitrate = enable;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setMaxVideoBitrate(int bitrate) {
        mMaxVideoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        mMinVideoBitrate = bitrate;
    }

    /**
     * The gop is in seconds, not frames: at the default 20 fps, a gop of 3 puts a key frame every
     * 60 frames.
     */
    public void setVideoEncodeGop(int gop) {
        mVideoEncodeGop = gop;
    }
}
