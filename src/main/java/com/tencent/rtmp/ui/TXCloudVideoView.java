package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXLog;

/**
 * The view a stream plays into. It holds the TextureView that the picture is drawn on (by the RTMP
 * library, or by the hardware decoder through TXFFPlayer) and turns it by the render rotation.
 */
public class TXCloudVideoView extends FrameLayout {

    private static final String TAG = "TXCloudVideoView";

    /** Render mode 0 fills the view when the picture is turned on its side, other modes fit it in. */
    private int mRenderMode;
    private int mRenderRotation;
    private final TextureView mTextureView;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    /**
     * Shows the last picture again with the current render mode and rotation.
     */
    public void refreshLastFrame() {
        float scale = 1f;
        int width = mTextureView.getWidth();
        int height = mTextureView.getHeight();
        if (mRenderRotation % 180 != 0 && width > 0 && height > 0) {
            float ratio = (float) width / height;
            scale = mRenderMode == 0 ? Math.max(ratio, 1 / ratio) : Math.min(ratio, 1 / ratio);
        }
        mTextureView.setRotation(mRenderRotation);
        mTextureView.setScaleX(scale);
        mTextureView.setScaleY(scale);
        mTextureView.invalidate();
    }

    public void onResume() {
        refreshLastFrame();
    }

    /**
     * The decoded pictures are kept by the RTMP library, which draws them; the view keeps none.
     */
    public void clearVideoDataCache() {
    }

    /**
     * The library clears its last picture (TXRtmpApi.clearGLBuffer); the view only redraws.
     */
    public void clearLastFrame(boolean clear) {
        if (clear) {
            mTextureView.invalidate();
        }
    }

    /**
     * Both kinds of decoding draw on the same TextureView.
     */
    public void enableHardwareDecode(boolean enable) {
    }

    /**
     * Writes the net status or the play event to the SDK log.
     */
    public void setLogText(Bundle status, Bundle param, int event) {
        if (status != null) {
            TXLog.d(TAG, "net status: " + status);
        }
        if (param != null) {
            TXLog.d(TAG, "play event " + event + ": " + param.getString("EVT_DESCRIPTION"));
        }
    }

    /**
     * The log goes to the SDK log, which the view does not clear.
     */
    public void clearLog() {
    }
}
