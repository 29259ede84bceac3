package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import com.tencent.qgame.live.capture.ScreenGrabber;
import com.tencent.qgame.live.media.MediaMixer;
import com.tencent.qgame.live.media.MediaProducer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The audio and video recorders on a mixer that takes whatever they produce.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordersTest {

    @Rule
    public final LiveHost host = new LiveHost();

    private final MediaMixer mixer = new MediaMixer() {
        @Override
        public int addTrack(MediaFormat format) {
            return 0;
        }

        @Override
        public void writeSampleData(int trackIndex, ByteBuffer byteBuf, Object bufferInfo) {
        }

        @Override
        protected void onStarted() {
        }

        @Override
        protected void onStopped() {
        }
    };

    /** Counts down when the producer stops. */
    private static MediaProducer.MediaProducerListener stopped(CountDownLatch latch) {
        return new MediaProducer.MediaProducerListener() {
            @Override
            public void onProducePrepared(MediaProducer producer) {
            }

            @Override
            public void onProduceStopped(MediaProducer producer) {
                latch.countDown();
            }
        };
    }

    @Test
    public void audioStoppedRightAfterItStartsStops() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        RawAudioRecorder recorder = new RawAudioRecorder(mixer, stopped(stopped));
        recorder.start();
        recorder.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aPrivacyImageOfAnotherSizeIsScaledToTheFrame() {
        RawVideoRecorder recorder = new RawVideoRecorder(mixer, stopped(new CountDownLatch(1)));
        recorder.mFrameFormat = new ScreenGrabber.FrameFormat(4, 2, 4, 4);
        recorder.initPausedMode(Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565));
        assertTrue(recorder.isPausedModeInited());
        recorder.mThread.quit();
    }
}
