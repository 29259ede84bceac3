// Stand-in for the GPU behind GLESCaptureHelper: a Robolectric shadow of the GLES calls it makes.
package com.tencent.qgame.shadows;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A GLES 3 context whose screen holds the colour last given to glClearColor: glReadPixels fills
 * the buffer with it as RGBA bytes or RGB565. Robolectric's own GLES20 shadow answers the rest.
 */
@Implements(GLES20.class)
public class ShadowGLESGpu extends ShadowGLES20 {

    private static float[] sClearColor = new float[4];

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 3.0 stand-in" : "stand-in";
    }

    @Implementation
    protected static synchronized void glClearColor(float red, float green, float blue, float alpha) {
        sClearColor = new float[] {red, green, blue, alpha};
    }

    @Implementation
    protected static synchronized void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        ByteBuffer out = ((ByteBuffer) pixels).duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int r = Math.round(sClearColor[0] * 255);
        int g = Math.round(sClearColor[1] * 255);
        int b = Math.round(sClearColor[2] * 255);
        int a = Math.round(sClearColor[3] * 255);
        for (int i = 0; i < width * height; i++) {
            if (type == GLES20.GL_UNSIGNED_SHORT_5_6_5) {
                out.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
            } else {
                out.put((byte) r).put((byte) g).put((byte) b).put((byte) a);
            }
        }
    }

    @Resetter
    public static synchronized void reset() {
        sClearColor = new float[4];
    }
}
