package com.tencent.qgame.livesdk.live_media;

import java.nio.ByteBuffer;

/**
 * Entry points of the game's native audio capture (its own engine, e.g. voice chat or custom
 * sound), registered by the game's native library.
 */
public class AudioCaptureHelper {

    /**
     * Prepares capture for the LiveBroadcastManager capture type bits.
     */
    public static native void nativeSetup(int captureType);

    public static native void nativeStart();

    public static native void nativeStop();

    public static native void nativeRelease();

    /**
     * Writes the 16-bit PCM captured since the last call into buffer from offset on.
     *
     * @return the number of bytes written, 0 when none are ready
     */
    public static native int nativeGet(ByteBuffer buffer, int offset);
}
