/*
 * Carries the capture, video and audio settings as public mutable fields with defaults, and is
 * Serializable so a filled-in instance can be stored or passed as a whole. The static helpers are
 * lookups that map a resolution height to a 16:9 width, a width back to its height, and a
 * resolution to a bitrate. Each lookup returns 0 and logs a verbose message for a value it does
 * not list, so callers must check for 0.
 */
package com.tencent.qgame.live.data.model;

import com.tencent.qgame.live.util.LiveLog;

import java.io.Serializable;

public class ModelConfig implements Serializable {
    /**
     * Tag passed to LiveLog by the three lookup helpers when they get an unlisted value.
     */
    private static final String TAG = "ModelConfig";

    public boolean fullCompatible = false;
    public boolean isDefaultValue = false;
    public int version;
    public String liveAudioMimeType = "audio/raw";
    public int projectionPixelFormat = 1;
    public int liveFrameRate = 20;
    public int maxImages = 2;
    /**
     * A height in pixels: the default 540 maps to width 960 in getWidth and to bitrate 1000 in
     * getVideoRate, which matches the liveVideoRate default.
     */
    public int liveResolution = 540;
    public int liveVideoRate = 1000;
    /**
     * The auto bitrate defaults are 500 ≤ 700 ≤ 1000, but nothing in this class keeps
     * liveAutoVideoRate inside the min and max.
     */
    public int liveAutoVideoRateMax = 1000;
    public int liveAutoVideoRateMin = 500;
    public int liveAutoVideoRate = 700;
    public int liveGOP = 3;
    public boolean liveDynamicBpp = true;
    public int soundChannelCount = 1;
    public int soundChannelMask = 16;
    public int soundFramesPerBuffer = 25;
    public int soundSampleRate = 44100;
    public int soundSamplesPerFrame = 1024;
    public boolean hardwareAcceleration = true;

    //采集模式
    public int captureMode = 3;

    /**
     * Prints every instance field, with the mime type in quotes; a field added to the class must
     * be added here to show up in logs.
     */
    @Override
    public String toString() {
        return "ModelConfig{" +
                "version=" + version +
                ", fullCompatible=" + fullCompatible +
                ", isDefaultValue=" + isDefaultValue +
                ", liveAudioMimeType='" + liveAudioMimeType + '\'' +
                ", projectionPixelFormat=" + projectionPixelFormat +
                ", liveFrameRate=" + liveFrameRate +
                ", maxImages=" + maxImages +
                ", liveResolution=" + liveResolution +
                ", liveVideoRate=" + liveVideoRate +
                ", liveAutoVideoRateMax=" + liveAutoVideoRateMax +
                ", liveAutoVideoRateMin=" + liveAutoVideoRateMin +
                ", liveAutoVideoRate=" + liveAutoVideoRate +
                ", liveGOP=" + liveGOP +
                ", liveDynamicBpp=" + liveDynamicBpp +
                ", soundChannelCount=" + soundChannelCount +
                ", soundChannelMask=" + soundChannelMask +
                ", soundFramesPerBuffer=" + soundFramesPerBuffer +
                ", soundSampleRate=" + soundSampleRate +
                ", soundSamplesPerFrame=" + soundSamplesPerFrame +
                ", hardwareAcceleration=" + hardwareAcceleration +
                ", captureMode=" + captureMode +
                '}';
    }

    /**
     * Turns a height into its 16:9 width for five heights only, e.g. 720 gives 1280.
     */
    public static int getWidth(int height) {
        int rv = 0;
        switch (height) {
            case 270:
                rv = 480;
                break;
            case 360:
                rv = 640;
                break;
            case 540:
                rv = 960;
                break;
            case 720:
                rv = 1280;
                break;
            case 1080:
                rv = 1920;
                break;
            // Any other height, including 0 or a negative value, leaves rv at 0 and only logs.
            default:
                LiveLog.v(TAG, "getWidth is error");
                break;
        }
        return rv;
    }

    /**
     * Inverse of getWidth over the same five sizes, so getHeight(getWidth(h)) == h for 270, 360,
     * 540, 720 and 1080.
     */
    public static int getHeight(int width) {
        int rv = 0;
        switch (width) {
            case 480:
                rv = 270;
                break;
            case 640:
                rv = 360;
                break;
            case 960:
                rv = 540;
                break;
            case 1280:
                rv = 720;
                break;
            case 1920:
                rv = 1080;
                break;
            default:
                LiveLog.v(TAG, "getHeight is error");
                break;
        }
        return rv;
    }

    /**
     * Only 360, 540 and 720 have a bitrate here; 270 and 1080, which getWidth accepts, fall to the
     * default and return 0.
     */
    public static int getVideoRate(int liveResolution) {
        int rv = 0;
        switch (liveResolution) {
            case 360:
                rv = 700;
                break;
            case 540:
                rv = 1000;
                break;
            case 720:
                rv = 1500;
                break;
            default:
                LiveLog.v(TAG, "getVideoRate is error");
                break;
        }
        return rv;
    }
}
