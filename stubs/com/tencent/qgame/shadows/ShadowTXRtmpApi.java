// Stand-in for the RTMP native library (txrtmpsdk) behind TXRtmpApi's native methods, as a Robolectric shadow.
package com.tencent.qgame.shadows;

import android.net.Uri;
import android.os.Bundle;

import com.tencent.rtmp.TXRtmpApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the library's settings and publish state. Like the library, it answers on its own thread:
 * startPublishRtmp raises push event 1002 for an rtmp:// URL and -1307 for any other, and while
 * publishing it reports the YUV and PCM it was sent through TXRtmpApi.onNetStatus once a second.
 * Nothing is encoded or sent anywhere.
 */
@Implements(value = TXRtmpApi.class, isInAndroidSdk = false)
public class ShadowTXRtmpApi {

    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_ERR_NET_DISCONNECT = -1307;
    private static final long NET_STATUS_INTERVAL_MS = 1000;

    private static final ScheduledExecutorService sLibThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "txrtmpsdk");
        t.setDaemon(true);
        return t;
    });

    // ---- shared settings ----
    private static int sConnectRetryCount;
    private static int sConnectRetryInterval;

    @Implementation
    protected static void setConnectRetryCount(int count) {
        sConnectRetryCount = count;
    }

    @Implementation
    protected static void setConnectRetryInterval(int interval) {
        sConnectRetryInterval = interval;
    }

    @Implementation
    protected static int getConnectRetryCount() {
        return sConnectRetryCount;
    }

    @Implementation
    protected static int getConnectRetryInterval() {
        return sConnectRetryInterval;
    }

    // ---- publish side ----
    private static String sPublishUrl;       // null while not publishing
    private static ScheduledFuture<?> sNetStatusTask;
    private static int sVideoWidth;
    private static int sVideoHeight;
    private static long sYuvBytes;
    private static long sPcmBytes;
    private static int sYuvFrames;
    private static byte[] sLastYuvFrame;

    @Implementation
    protected static void setAudioParam(int sampleRate, int channels, int bitRate) {
        // the library would encode the PCM with these; nothing here encodes
    }

    @Implementation
    protected static void setVideoEncoderParam(int width, int height, int fps) {
        sVideoWidth = width;
        sVideoHeight = height;
    }

    @Implementation
    protected static synchronized void startPublishRtmp(final String rtmpUrl) {
        stopPublishRtmp();
        boolean ok = rtmpUrl != null && rtmpUrl.startsWith("rtmp://");
        if (ok) {
            sPublishUrl = rtmpUrl;
            sNetStatusTask = sLibThread.scheduleAtFixedRate(new NetStatusReporter(),
                    NET_STATUS_INTERVAL_MS, NET_STATUS_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
        raisePushEvent(ok ? PUSH_EVT_PUSH_BEGIN : PUSH_ERR_NET_DISCONNECT,
                ok ? "push begin" : "can't connect to " + rtmpUrl);
    }

    @Implementation
    protected static synchronized void stopPublishRtmp() {
        sPublishUrl = null;
        if (sNetStatusTask != null) {
            sNetStatusTask.cancel(false);
            sNetStatusTask = null;
        }
    }

    @Implementation
    protected static synchronized boolean isPublishing() {
        return sPublishUrl != null;
    }

    @Implementation
    protected static synchronized int sendVideoWithYUV(byte[] data, int length, int timestamp, boolean isKeyFrame) {
        if (sPublishUrl == null) {
            return -1;
        }
        sYuvBytes += length;
        sYuvFrames++;
        sLastYuvFrame = Arrays.copyOf(data, length);
        return 0;
    }

    @Implementation
    protected static synchronized void sendAudioWithPCM(byte[] data, boolean isFrontOverMicphone) {
        if (sPublishUrl != null) {
            sPcmBytes += data.length;
        }
    }

    /**
     * Raises a push event on the library's thread, as the network side of the library does.
     */
    public static void raisePushEvent(final int event, final String description) {
        sLibThread.execute(() -> {
            Bundle param = new Bundle();
            param.putString("EVT_DESCRIPTION", description);
            TXRtmpApi.onPushEvent(event, param);
        });
    }

    public static synchronized String getPublishUrl() {
        return sPublishUrl;
    }

    public static synchronized long getPcmBytes() {
        return sPcmBytes;
    }

    public static synchronized byte[] getLastYuvFrame() {
        return sLastYuvFrame;
    }

    /**
     * Bitrates in kbps and the frame rate of what arrived since the last report.
     */
    private static class NetStatusReporter implements Runnable {
        private long mYuvBytes;
        private long mPcmBytes;
        private int mFrames;

        @Override
        public void run() {
            Bundle status = new Bundle();
            synchronized (ShadowTXRtmpApi.class) {
                if (sPublishUrl == null) {
                    return;
                }
                long seconds = NET_STATUS_INTERVAL_MS / 1000;
                int videoRate = (int) ((sYuvBytes - mYuvBytes) * 8 / 1000 / seconds);
                int audioRate = (int) ((sPcmBytes - mPcmBytes) * 8 / 1000 / seconds);
                status.putInt("VIDEO_BITRATE", videoRate);
                status.putInt("AUDIO_BITRATE", audioRate);
                status.putInt("NET_SPEED", videoRate + audioRate);
                status.putInt("VIDEO_FPS", (int) ((sYuvFrames - mFrames) / seconds));
                status.putInt("VIDEO_WIDTH", sVideoWidth);
                status.putInt("VIDEO_HEIGHT", sVideoHeight);
                status.putString("SERVER_IP", Uri.parse(sPublishUrl).getHost());
                mYuvBytes = sYuvBytes;
                mPcmBytes = sPcmBytes;
                mFrames = sYuvFrames;
            }
            TXRtmpApi.onNetStatus(status);
        }
    }

    // ---- play side ----
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private static String sPlayUrl;          // null while not playing
    private static boolean sPlayPaused;

    /**
     * Plays an rtmp:// or http:// URL (the second argument is the player's play type) and raises
     * play event 2004 through TXRtmpApi.onPushEvent; any other URL is not played.
     */
    @Implementation
    protected static synchronized void startPlay(String playUrl, int playType) {
        stopPlay();
        if (playUrl != null && (playUrl.startsWith("rtmp://") || playUrl.startsWith("http://"))) {
            sPlayUrl = playUrl;
            raisePushEvent(PLAY_EVT_PLAY_BEGIN, "play begin");
        }
    }

    @Implementation
    protected static synchronized void stopPlay() {
        sPlayUrl = null;
        sPlayPaused = false;
    }

    @Implementation
    protected static synchronized boolean isPlaying() {
        return sPlayUrl != null && !sPlayPaused;
    }

    @Implementation
    protected static synchronized void pause() {
        sPlayPaused = sPlayUrl != null;
    }

    @Implementation
    protected static synchronized void resume() {
        sPlayPaused = false;
    }

    @Implementation
    protected static synchronized int seek(int pos) {
        return sPlayUrl != null ? 0 : -1;
    }

    public static synchronized String getPlayUrl() {
        return sPlayUrl;
    }

    @Resetter
    public static synchronized void reset() {
        stopPublishRtmp();
        stopPlay();
        sConnectRetryCount = 0;
        sConnectRetryInterval = 0;
        sVideoWidth = 0;
        sVideoHeight = 0;
        sYuvBytes = 0;
        sPcmBytes = 0;
        sYuvFrames = 0;
        sLastYuvFrame = null;
    }
}
