package com.tencent.qgame.livesdk.gles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Reads the game's screen on its GL thread and converts frames to I420. A captured frame is kept
 * as RGB565 at capture size, rows bottom first as GL reads them, until the next capture.
 */
public class GLESCaptureHelper {

    private static final Object sLock = new Object();
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sCaptureWidth;
    private static int sCaptureHeight;
    private static ByteBuffer sScreen;   // RGBA of the whole screen
    private static byte[] sFrame;        // RGB565 of the last frame
    private static int sFrameLength;

    /**
     * Major version of the current GL context, e.g. 3 for "OpenGL ES 3.0 ...", or 0 without one.
     */
    public static int getGlesMajorVersion() {
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        String prefix = "OpenGL ES ";
        if (version != null && version.startsWith(prefix) && version.length() > prefix.length()
                && Character.isDigit(version.charAt(prefix.length()))) {
            return version.charAt(prefix.length()) - '0';
        }
        return 0;
    }

    public static boolean setup(int screenWidth, int screenHeight, int captureWidth, int captureHeight) {
        synchronized (sLock) {
            sScreenWidth = screenWidth;
            sScreenHeight = screenHeight;
            sScreen = ByteBuffer.allocate(screenWidth * screenHeight * 4);
            nativeResetGrabbingSize(captureWidth, captureHeight);
        }
        return true;
    }

    public static void nativeResetGrabbingSize(int captureWidth, int captureHeight) {
        synchronized (sLock) {
            sCaptureWidth = captureWidth;
            sCaptureHeight = captureHeight;
            sFrame = new byte[captureWidth * captureHeight * 2];
            sFrameLength = 0;
        }
    }

    public static void tearDown() {
        synchronized (sLock) {
            sScreen = null;
            sFrame = null;
            sFrameLength = 0;
        }
    }

    /**
     * Reads the screen of the current context and scales it to the capture size. Runs on the GL
     * thread.
     */
    public static void nativeCaptureFrame() {
        synchronized (sLock) {
            if (sScreen == null) {
                return;
            }
            sScreen.clear();
            GLES20.glReadPixels(0, 0, sScreenWidth, sScreenHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, sScreen);
            byte[] screen = sScreen.array();
            for (int y = 0; y < sCaptureHeight; y++) {
                int sy = y * sScreenHeight / sCaptureHeight;
                for (int x = 0; x < sCaptureWidth; x++) {
                    int i = (sy * sScreenWidth + x * sScreenWidth / sCaptureWidth) * 4;
                    int v = ((screen[i] & 0xf8) << 8) | ((screen[i + 1] & 0xfc) << 3) | ((screen[i + 2] & 0xff) >> 3);
                    int o = (y * sCaptureWidth + x) * 2;
                    sFrame[o] = (byte) v;
                    sFrame[o + 1] = (byte) (v >> 8);
                }
            }
            sFrameLength = sCaptureWidth * sCaptureHeight * 2;
        }
    }

    /**
     * Copies the last frame to the start of out (flipped for reading).
     *
     * @return its length in bytes, 0 when nothing was captured yet
     */
    public static int nativeGetLastFrame(ByteBuffer out) {
        synchronized (sLock) {
            if (sFrameLength == 0 || out == null || out.capacity() < sFrameLength) {
                return 0;
            }
            out.clear();
            out.put(sFrame, 0, sFrameLength);
            out.flip();
            return sFrameLength;
        }
    }

    /**
     * RGB565 (little-endian 16-bit pixels, stride in pixels) to I420. With flip the rows are taken
     * bottom first.
     */
    public static void nativeRGB565ToI420(ByteBuffer src, ByteBuffer dst, int width, int height, int stride, boolean flip) {
        byte[] in = read(src, ((height - 1) * stride + width) * 2);
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = (flip ? height - 1 - y : y) * stride * 2;
            for (int x = 0; x < width; x++) {
                int v = (in[row + x * 2] & 0xff) | ((in[row + x * 2 + 1] & 0xff) << 8);
                int r = (v >> 11) & 0x1f;
                int g = (v >> 5) & 0x3f;
                int b = v & 0x1f;
                rgb[y * width + x] = ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
            }
        }
        toI420(rgb, width, height, dst);
    }

    /**
     * 32-bit pixels in R, G, B, A byte order (stride in pixels) to I420.
     */
    public static void nativeARGBToI420(ByteBuffer src, ByteBuffer dst, int width, int height, int stride) {
        byte[] in = read(src, ((height - 1) * stride + width) * 4);
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * stride + x) * 4;
                rgb[y * width + x] = ((in[i] & 0xff) << 16) | ((in[i + 1] & 0xff) << 8) | (in[i + 2] & 0xff);
            }
        }
        toI420(rgb, width, height, dst);
    }

    private static byte[] read(ByteBuffer src, int length) {
        byte[] in = new byte[length];
        ByteBuffer copy = src.duplicate();
        copy.clear();
        copy.get(in);
        return in;
    }

    /**
     * BT.601 studio range; each chroma sample is taken from the mean of its 2x2 pixels. The frame
     * is left flipped in dst for reading.
     */
    private static void toI420(int[] rgb, int width, int height, ByteBuffer dst) {
        int cw = width / 2;
        int ch = height / 2;
        byte[] out = new byte[width * height + cw * ch * 2];
        for (int i = 0; i < width * height; i++) {
            int r = (rgb[i] >> 16) & 0xff, g = (rgb[i] >> 8) & 0xff, b = rgb[i] & 0xff;
            out[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    int p = rgb[(y * 2 + k / 2) * width + x * 2 + k % 2];
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                r /= 4;
                g /= 4;
                b /= 4;
                out[width * height + y * cw + x] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                out[width * height + cw * ch + y * cw + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        dst.clear();
        dst.put(out);
        dst.flip();
    }
}
