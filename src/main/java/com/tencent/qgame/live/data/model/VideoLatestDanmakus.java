/*
 * Groups a batch of VideoDanmaku messages with a last time, play period, video type and an online
 * count that starts at 0; toString prints each message through the list's toString.
 */
package com.tencent.qgame.live.data.model;

import java.util.List;

public class  VideoLatestDanmakus {
    public long lastTime;
    public int playPeroid;
    public int videoType;
    public List<VideoDanmaku> videoDanmakus;
    public long onlineCount = 0;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoLatestDanmakus{");
        sb.append("lastTime=").append(lastTime);
        sb.append(", playPeroid=").append(playPeroid);
        sb.append(", videoType=").append(videoType);
        sb.append(", videoDanmakus=").append(videoDanmakus);
        sb.append(", onlineCount=").append(onlineCount);
        sb.append('}');
        return sb.toString();
    }
}
