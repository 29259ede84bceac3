package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.player.TXMediaPlayer;

/**
 * Plays live and on-demand FLV over HTTP; the RTMP library fetches and demuxes the stream.
 */
public class TXFlvPlayer extends TXMediaPlayer {

    public TXFlvPlayer(Context context) {
        super(context);
    }
}
