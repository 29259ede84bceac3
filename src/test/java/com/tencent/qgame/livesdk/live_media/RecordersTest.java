/*
 * Exercises RawAudioRecorder and RawVideoRecorder against an inline MediaMixer that gives every
 * track index 0 and counts each sample written. The stopped(latch) helper turns a producer's
 * onProduceStopped into a latch count-down, so a test can wait up to five seconds for a recorder
 * to stop. One test swaps LiveDataManager's cached model config through reflection and puts null
 * back afterwards.
 */
package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import com.tencent.qgame.live.capture.ScreenGrabber;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.media.MediaMixer;
import com.tencent.qgame.live.media.MediaProducer;
import com.tencent.qgame.live.presentation.LiveDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The audio and video recorders on a mixer that takes whatever they produce.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordersTest {

    @Rule
    public final LiveHost host = new LiveHost();

    /**
     * Counts every write to the mixer; the config test waits for it to pass 0 as proof that audio
     * reached the mixer.
     */
    private final AtomicInteger written = new AtomicInteger();
    private final MediaMixer mixer = new MediaMixer() {
        @Override
        public int addTrack(MediaFormat format) {
            // Every track gets index 0, since only the number of writes matters here.
            return 0;
        }

        @Override
        public void writeSampleData(int trackIndex, ByteBuffer byteBuf, Object bufferInfo) {
            written.incrementAndGet();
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
        // stop follows start with no wait, so the recorder must handle a stop right after
        // starting; the latch proves onProduceStopped fired.
        recorder.start();
        recorder.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aConfigWithoutAChannelMaskRecordsWithTheDefaultOne() throws Exception {
        ModelConfig config = new ModelConfig();
        // A mask of 0 is the case under test: recording must still produce samples.
        config.soundChannelMask = 0;
        // modelConfig is a private field of the LiveDataManager singleton, so it is set by
        // reflection. The finally block puts null back so later tests see no leftover config.
        Field cached = LiveDataManager.class.getDeclaredField("modelConfig");
        cached.setAccessible(true);
        cached.set(LiveDataManager.getInstance(), config);
        // The capture type is the bitwise OR of the video and audio flags.
        host.manager.setCaptureType(LiveBroadcastManager.CAPTURE_TYPE_VIDEO_CAPTURE | LiveBroadcastManager.CAPTURE_TYPE_AUDIO_CAPTURE);
        CountDownLatch stopped = new CountDownLatch(1);
        try {
            RawAudioRecorder recorder = new RawAudioRecorder(mixer, stopped(stopped));
            recorder.start();
            // Pumps the main looper with nothing extra each round until at least one sample has
            // been written.
            LiveHost.await(() -> written.get() > 0, () -> { });
            recorder.stop();
            assertTrue(stopped.await(5, TimeUnit.SECONDS));
        } finally {
            cached.set(LiveDataManager.getInstance(), null);
        }
    }

    @Test
    public void aPrivacyImageOfAnotherSizeIsScaledToTheFrame() {
        RawVideoRecorder recorder = new RawVideoRecorder(mixer, stopped(new CountDownLatch(1)));
        // A 4x2 frame; the 2x1 bitmap given next has another size, so initPausedMode has to scale
        // it.
        recorder.mFrameFormat = new ScreenGrabber.FrameFormat(4, 2, 4, 4);
        recorder.initPausedMode(Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565));
        assertTrue(recorder.isPausedModeInited());
        // Quits the recorder's thread directly, since this test never calls stop.
        recorder.mThread.quit();
    }
}
