/*
 * Checks GLESCaptureHelper's conversions to I420 on 2x2 pictures and FrameBufferGrabber's frame
 * format after a second setup. The two conversions start from different layouts, RGB565 stored
 * bottom row first and RGBA with padding at the end of each row, yet both must produce
 * RED_OVER_BLUE: four Y bytes, then one U byte and one V byte for the whole picture.
 */
package com.tencent.qgame.livesdk.gles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLESCaptureHelperTest {

    // I420 of a 2x2 frame, red row over blue row: Y 82 (red) / 41 (blue), U 165 and V 175 from their mean
    private static final byte[] RED_OVER_BLUE = {82, 82, 41, 41, (byte) 165, (byte) 175};

    @Test
    public void glRowsAreFlippedUpright() {
        // RGB565 as GL reads it: bottom row (blue) first
        ByteBuffer rgb565 = ByteBuffer.wrap(new byte[] {0x1f, 0, 0x1f, 0, 0, (byte) 0xf8, 0, (byte) 0xf8});
        ByteBuffer out = ByteBuffer.allocate(6);
        // The final true flips the rows, turning GL's bottom-first order into the top-first order
        // RED_OVER_BLUE expects.
        GLESCaptureHelper.nativeRGB565ToI420(rgb565, out, 2, 2, 2, true);
        assertArrayEquals(RED_OVER_BLUE, Arrays.copyOf(out.array(), out.limit()));
    }

    @Test
    public void rgbaPixelsSkipTheStridePadding() {
        byte[] w = {-1, -1, -1, -1};
        ByteBuffer rgba = ByteBuffer.allocateDirect(24);
        // Each row is two 4-byte pixels plus a 4-byte white padding pixel, 12 bytes, so the 24
        // bytes hold two rows; flip sets position 0 and limit 24 for reading. White padding
        // leaking into the output would change both Y and the averaged chroma.
        rgba.put(new byte[] {-1, 0, 0, -1, -1, 0, 0, -1}).put(w).put(new byte[] {0, 0, -1, -1, 0, 0, -1, -1}).put(w).flip();
        ByteBuffer out = ByteBuffer.allocate(6);
        // A stride of 3 pixels, 12 bytes, matches the padded rows.
        GLESCaptureHelper.nativeARGBToI420(rgba, out, 2, 2, 3);
        assertArrayEquals(RED_OVER_BLUE, Arrays.copyOf(out.array(), out.limit()));
    }

    @Test
    public void aGrabberSetUpAgainHandsOnFramesOfTheNewSize() {
        FrameBufferGrabber grabber = new FrameBufferGrabber();
        assertTrue(grabber.setup(8, 4, 8, 4));
        // The second setup shrinks the output from 8x4 to 4x2, and the frame handed on must report
        // the new size.
        assertTrue(grabber.setup(8, 4, 4, 2));
        List<int[]> frames = new ArrayList<>();
        grabber.setOnFrameAvailableListener((buffer, format) ->
                frames.add(new int[] {format.width, format.height, format.stride, buffer.limit()}),
                new Handler(Looper.getMainLooper()));
        assertTrue(grabber.startGrabbing());
        grabber.captureFrame();
        // The listener is posted to the main looper, so idling it runs the callback before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        grabber.release();
        // RGB565: 4 x 2 pixels of 2 bytes
        assertArrayEquals(new int[] {4, 2, 4, 16}, frames.get(0));
    }
}
