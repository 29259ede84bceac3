package com.tencent.rtmp.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays on-demand HLS and MP4 files. With hardware decoding the picture goes to the surface of the
 * player view's TextureView, which the surface listener follows while the texture comes and goes.
 */
public class TXFFPlayer extends TXMediaPlayer {

    private Surface mSurface;

    private final TextureView.SurfaceTextureListener mSurfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            setSurface(new Surface(surface));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            setSurface(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public TXFFPlayer(Context context) {
        super(context);
    }

    /**
     * The previous surface, if any, is released.
     */
    public void setSurface(Surface surface) {
        if (mSurface != null && mSurface != surface) {
            mSurface.release();
        }
        mSurface = surface;
    }

    public TextureView.SurfaceTextureListener getSurfaceListener() {
        return mSurfaceListener;
    }
}
