// Stand-in for the device's pixel copy of RGB_565 bitmaps (Robolectric's legacy graphics copies only 4-byte pixels).
package com.tencent.qgame.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * copyPixelsToBuffer of an RGB_565 bitmap writes its pixels as little-endian 16-bit values, as
 * a device does; every other bitmap is left to Robolectric.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

    @RealObject
    private Bitmap mBitmap;

    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        if (mBitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        ByteBuffer out = (ByteBuffer) dst;
        for (int y = 0; y < mBitmap.getHeight(); y++) {
            for (int x = 0; x < mBitmap.getWidth(); x++) {
                int c = mBitmap.getPixel(x, y);
                int v = ((Color.red(c) >> 3) << 11) | ((Color.green(c) >> 2) << 5) | (Color.blue(c) >> 3);
                out.put((byte) v).put((byte) (v >> 8));
            }
        }
    }
}
