/*
 * Checks TXHWVideoEncoder against Robolectric's MediaCodec. I420 frames go in, and each codec
 * output reaches TXRtmpApi.sendVideoWithH264Data, which ShadowH264Sink records. addEncoder
 * registers a codec that emits NAL units of given types, and initEncoder sets the encoder up by
 * reflection. tearDown resets static records that the shadows keep across tests. Other checks
 * cover microsecond timestamps, releasing every output buffer, and a device where creating the
 * encoder throws.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tencent.rtmp.TXRtmpApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TXHWVideoEncoderTest.ShadowH264Sink.class)
public class TXHWVideoEncoderTest {

    /**
     * A 64x48 I420 frame takes 64*48*3/2 = 4608 bytes.
     */
    private static final int WIDTH = 64;
    private static final int HEIGHT = 48;

    /** The RTMP library's H.264 input: records each frame it is sent. */
    @Implements(value = TXRtmpApi.class, isInAndroidSdk = false)
    public static class ShadowH264Sink {
        /**
         * Each entry is {data, frameType, gopIndex, frameIndex, timestamp}; the list is static so
         * tests can read it, and tearDown clears it.
         */
        static final List<Object[]> sFrames = new ArrayList<>();

        @Implementation
        protected static void sendVideoWithH264Data(byte[] data, int frameType, int gopIndex, int frameIndex, long timestamp) {
            sFrames.add(new Object[] {data, frameType, gopIndex, frameIndex, timestamp});
        }
    }

    @After
    public void tearDown() {
        ShadowH264Sink.sFrames.clear();
        ShadowReleasableCodec.sReleasedOutputs = 0;
    }

    /** Sets the encoder up the way the RTMP library does. */
    private static int initEncoder(TXHWVideoEncoder encoder) {
        // The third argument, 15, is the value GetEncFps reports back later.
        return ReflectionHelpers.callInstanceMethod(encoder, "initEncoder", ClassParameter.from(int.class, WIDTH),
                ClassParameter.from(int.class, HEIGHT), ClassParameter.from(int.class, 15),
                ClassParameter.from(int.class, 800), ClassParameter.from(int.class, 30));
    }

    /** A stand-in H.264 encoder whose outputs are NAL units of the given types, then P pictures. */
    private static void addEncoder(byte... nals) {
        // The registered codec offers only color format 19, which getSupportColorFomat reports.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("vendor.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(true).setColorFormats(new int[] {19}).build())
                .build());
        // A one-element array lets the lambda count the outputs it has produced.
        int[] count = {0};
        // Input buffers fit one I420 frame; output buffers hold 64 bytes.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(WIDTH * HEIGHT * 3 / 2, 64,
                (in, out) -> {
                    // Each output is a four-byte start code, the NAL type, then the input frame's
                    // first byte: frame 1 with type 0x65 gives {0,0,0,1,0x65,1}. Outputs past the
                    // given types are 0x41.
                    byte nal = count[0] < nals.length ? nals[count[0]] : (byte) 0x41;
                    count[0]++;
                    out.put(new byte[] {0, 0, 0, 1, nal, in.get(0)});
                }));
    }

    @Test
    @Config(shadows = ShadowReleasableCodec.class)
    public void encodesI420FramesAndSendsEachToTheLibrary() {
        // The first output is the SPS, then an IDR picture, then P pictures.
        addEncoder((byte) 0x67, (byte) 0x65);

        TXHWVideoEncoder encoder = new TXHWVideoEncoder();
        // 19 is the only color format registered by addEncoder.
        assertEquals(19, encoder.getSupportColorFomat());
        assertEquals(0, initEncoder(encoder));
        assertEquals(0, encoder.callMethod(TXHWVideoEncoder.def_Method_SetBitrate, 600));
        assertEquals(0, encoder.callMethod(TXHWVideoEncoder.def_Method_SetFrameType, 0));
        assertEquals(600, encoder.callMethod(TXHWVideoEncoder.def_Method_GetEncBitrate, 0));
        assertEquals(15, encoder.callMethod(TXHWVideoEncoder.def_Method_GetEncFps, 0));
        for (int i = 0; i < 4; i++) {
            byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
            frame[0] = (byte) i;
            encoder.encode(frame, 40 * i);
        }

        // The codec answers one frame late; the IDR picture goes out behind the SPS as a key frame.
        List<Object[]> sent = ShadowH264Sink.sFrames;
        // The outputs are SPS (frame 0), IDR (frame 1) and P (frames 2 and 3), and each of the
        // four reaches the sink.
        assertEquals(4, sent.size());
        byte[] sps = {0, 0, 0, 1, 0x67, 0};
        assertArrayEquals(sps, (byte[]) sent.get(0)[0]);
        // The key frame is the stored SPS {0,0,0,1,0x67,0} followed by the IDR output of frame 1.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 0, 0, 0, 0, 1, 0x65, 1}, (byte[]) sent.get(1)[0]);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x41, 3}, (byte[]) sent.get(3)[0]);
        // Rows are {frameType, gopIndex, frameIndex}: the SPS is 1,0,1, the IDR is type 0 and
        // starts gop 1 at frame 1, and the P pictures follow in gop 1 as frames 2 and 3.
        int[][] typeGopIndex = {{1, 0, 1}, {0, 1, 1}, {1, 1, 2}, {1, 1, 3}};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(typeGopIndex[i], new int[] {(int) sent.get(i)[1], (int) sent.get(i)[2], (int) sent.get(i)[3]});
        }

        // 36 minutes in: the codec is given the time in microseconds.
        encoder.encode(new byte[WIDTH * HEIGHT * 3 / 2], 36 * 60 * 1000);
        // 36 minutes is 2,160,000 ms, or 2,160,000,000 µs, which is above the int maximum of
        // 2,147,483,647; the check fails unless the conversion keeps the full long value.
        assertEquals(36L * 60 * 1000 * 1000, ShadowReleasableCodec.sLastInputTimeUs);

        encoder.stop();
        // stop() releases the codec, which the shadow records.
        assertTrue(ShadowReleasableCodec.sReleased);
    }

    @Test
    @Config(shadows = ShadowReleasableCodec.class)
    public void anOutputThatFailsStillGoesBackToTheCodec() {
        // An IDR picture before any SPS can't be sent; the SPS and IDR after it can.
        addEncoder((byte) 0x65, (byte) 0x67, (byte) 0x65);
        TXHWVideoEncoder encoder = new TXHWVideoEncoder();
        assertEquals(0, initEncoder(encoder));
        for (int i = 0; i < 4; i++) {
            encoder.encode(new byte[WIDTH * HEIGHT * 3 / 2], 40 * i);
        }
        List<Object[]> sent = ShadowH264Sink.sFrames;
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67, 0}, (byte[]) sent.get(0)[0]);
        // Every output buffer is released, including the unsent first IDR, so releases are one
        // more than frames sent.
        assertEquals(sent.size() + 1, ShadowReleasableCodec.sReleasedOutputs);
        encoder.stop();
    }

    /** Robolectric's codec, noting its release. */
    @Implements(MediaCodec.class)
    public static class ShadowReleasableCodec extends ShadowMediaCodec {
        /**
         * Static because the test reads them without a shadow instance; only sReleasedOutputs is
         * reset in tearDown.
         */
        static boolean sReleased;
        static long sLastInputTimeUs;
        static int sReleasedOutputs;

        @Implementation
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            sLastInputTimeUs = presentationTimeUs;
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }

        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            sReleasedOutputs++;
            super.releaseOutputBuffer(index, render);
        }

        @Implementation
        protected void native_release() {
            // Only records the release; it doesn't call the superclass.
            sReleased = true;
        }
    }

    /** A device without an H.264 encoder: creating one fails. */
    @Implements(MediaCodec.class)
    public static class ShadowNoAvcEncoder {
        @Implementation
        protected static MediaCodec createEncoderByType(String type) throws IOException {
            // Creating the encoder throws, so getSupportColorFomat gives 0, initEncoder returns -1
            // and logs the exception.
            throw new IOException("no encoder for " + type);
        }
    }

    @Test
    @Config(shadows = ShadowNoAvcEncoder.class)
    public void withoutEncoderReportsFailureAndEncodesNothing() {
        TXHWVideoEncoder encoder = new TXHWVideoEncoder();
        assertEquals(0, encoder.getSupportColorFomat());
        assertEquals(-1, initEncoder(encoder));
        // The first log entry under tag TXHWVideoEncoder must begin "initEncoder Exception".
        assertTrue(ShadowLog.getLogsForTag("TXHWVideoEncoder").get(0).msg.startsWith("initEncoder Exception"));
        // After a failed init, encode sends no frame to the library.
        encoder.encode(new byte[WIDTH * HEIGHT * 3 / 2], 0);
        assertTrue(ShadowH264Sink.sFrames.isEmpty());
    }
}
