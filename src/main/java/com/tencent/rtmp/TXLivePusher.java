package com.tencent.rtmp;

import android.content.Context;
import android.os.SystemClock;

/**
 * Publishes custom YUV (I420) frames and PCM to an RTMP URL through the RTMP library.
 */
public class TXLivePusher {

    private TXLivePushConfig mConfig = new TXLivePushConfig();
    private long mStartTime;

    /**
     * The library keeps its own state, so the context is not needed here.
     */
    public TXLivePusher(Context context) {
    }

    /**
     * Takes effect at the next startPusher.
     */
    public void setConfig(TXLivePushConfig config) {
        mConfig = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        TXRtmpApi.setPushListener(listener);
    }

    /**
     * The result arrives as a push event: 1002 when publishing began, a negative code on failure.
     */
    public void startPusher(String rtmpUrl) {
        TXRtmpApi.setPublishConfig(mConfig);
        mStartTime = SystemClock.uptimeMillis();
        TXRtmpApi.startPublishRtmp(rtmpUrl);
    }

    public void stopPusher() {
        TXRtmpApi.stopPublishRtmp();
    }

    /**
     * Sends one I420 frame of the configured resolution, stamped in ms since startPusher.
     */
    public int sendCustomYUVData(byte[] data) {
        return TXRtmpApi.sendVideoWithYUV(data, data.length, (int) (SystemClock.uptimeMillis() - mStartTime), false);
    }

    /**
     * Sends 16-bit PCM of the configured sample rate and channels.
     */
    public void sendCustomPCMData(byte[] data) {
        TXRtmpApi.sendAudioWithPCM(data, false);
    }
}
