// Stand-in for the game's native audio engine behind AudioCaptureHelper's native methods, as a Robolectric shadow.
package com.tencent.qgame.shadows;

import android.os.SystemClock;

import com.tencent.qgame.livesdk.live_media.AudioCaptureHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays a 440 Hz tone as 16-bit mono PCM at 44100 Hz: while started, nativeGet hands out the
 * samples due since start, as a capture device would, and nothing while stopped.
 */
@Implements(value = AudioCaptureHelper.class, isInAndroidSdk = false)
public class ShadowAudioCaptureHelper {

    private static final int SAMPLE_RATE = 44100;
    private static boolean sStarted;
    private static long sStartTime;
    private static long sSamplesServed;

    @Implementation
    protected static void nativeSetup(int captureType) {
    }

    @Implementation
    protected static synchronized void nativeStart() {
        sStarted = true;
        sStartTime = SystemClock.uptimeMillis();
        sSamplesServed = 0;
    }

    @Implementation
    protected static synchronized void nativeStop() {
        sStarted = false;
    }

    @Implementation
    protected static synchronized void nativeRelease() {
        sStarted = false;
    }

    @Implementation
    protected static int nativeGet(ByteBuffer buffer, int offset) {
        int count;
        synchronized (ShadowAudioCaptureHelper.class) {
            long due = sStarted ? (SystemClock.uptimeMillis() - sStartTime) * SAMPLE_RATE / 1000 - sSamplesServed : 0;
            count = (int) Math.min(due, (buffer.capacity() - offset) / 2);
            ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < count; i++) {
                double t = (double) (sSamplesServed + i) / SAMPLE_RATE;
                out.putShort(offset + i * 2, (short) (Math.sin(2 * Math.PI * 440 * t) * 8000));
            }
            sSamplesServed += count;
        }
        if (count == 0) {
            // a capture device blocks until samples are due
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return count * 2;
    }

    @Resetter
    public static synchronized void reset() {
        sStarted = false;
        sSamplesServed = 0;
    }
}
