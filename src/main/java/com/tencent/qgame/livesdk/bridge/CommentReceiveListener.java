package com.tencent.qgame.livesdk.bridge;

import com.tencent.qgame.live.data.model.VideoDanmaku;

import java.util.List;

/**
 * Receives the viewers' comments loaded during the live.
 */
public interface CommentReceiveListener {

    void onCommentReceive(List<VideoDanmaku> comments);
}
