package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXRtmpApi;

/**
 * Plays a live RTMP stream through the RTMP library. The library's play events and net status are
 * handed to the listener on the main thread.
 */
public class TXMediaPlayer {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener mListener;
    private boolean mHWDec;
    private int mPlayType;
    private boolean mPlaying;

    private final ITXLivePlayListener mRelay = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(final int event, final Bundle param) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ITXLivePlayListener listener = mListener;
                    if (listener != null) {
                        listener.onPlayEvent(event, param);
                    }
                }
            });
        }

        @Override
        public void onNetStatus(final Bundle status) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ITXLivePlayListener listener = mListener;
                    if (listener != null) {
                        listener.onNetStatus(status);
                    }
                }
            });
        }
    };

    /**
     * The library keeps its own state, so the context is not needed here.
     */
    public TXMediaPlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    /**
     * Takes effect at the next start.
     */
    public void setHWDec(boolean enable) {
        mHWDec = enable;
    }

    public void setPlayType(int playType) {
        mPlayType = playType;
    }

    /**
     * The library answers with play event 2004 once playback has begun.
     */
    public void start(String playUrl) {
        TXRtmpApi.addPlayListener(mRelay);
        TXRtmpApi.enableHardwareDecode(mHWDec);
        TXRtmpApi.startPlay(playUrl, mPlayType);
        mPlaying = true;
    }

    public void stop() {
        mPlaying = false;
        TXRtmpApi.stopPlay();
        TXRtmpApi.delPlayListener(mRelay);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void pause() {
        TXRtmpApi.pause();
    }

    public void resume() {
        TXRtmpApi.resume();
    }

    public void seek(int position) {
        TXRtmpApi.seek(position);
    }
}
