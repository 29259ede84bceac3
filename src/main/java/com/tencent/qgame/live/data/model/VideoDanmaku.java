/*
 * Holds one danmaku message: sender uid and nick, message id, content, time, numeric type, a gift
 * color and a scene value. The type constants are plain codes compared by value, while every scene
 * constant except SCENE_ALL is a single distinct bit from 1 to 2048, so scene values can be tested
 * with bitwise AND.
 */
package com.tencent.qgame.live.data.model;

import android.graphics.Color;

import java.util.Map;

/**
 * Function: 弹幕消息实体类
 */

public class VideoDanmaku {
    /**
     * The type codes are not contiguous: 4 and 6 are unused and VIP is 20.
     */
    public static final int MESSAGE_TYPE_NORMAL = 0;
    public static final int MESSAGE_TYPE_TYPE_VIP = 20;
    public static final int MESSAGE_TYPE_SYSTEM = 1;
    public static final int MESSAGE_TYPE_ANCHOR = 2;
    public static final int MESSAGE_TYPE_ROOM_MANAGER = 3;
    public static final int MESSAGE_TYPE_SUPER_MANAGER = 5;
    public static final int MESSAGE_TYPE_GIFT = 7;
    public static final int MESSAGE_TYPE_WELCOME = 8;


    public Map<String, String> extMap;
    public long uid;
    public String nick;
    public String msgId;
    public String msgContent;
    public long msgTime;
    public int msgType;
    /**
     * Color.rgb packs an opaque ARGB int with alpha 0xff, so the default is fully opaque.
     */
    public int giftColor = Color.rgb(0xff, 0xcb, 0x59);
    //弹幕消息类型，
    public long scene;

    public static final long SCENE_ALL = 0;//直播+回看（所有用户，基线版本）
    public static final long SCENE_APP_NORMAL_LIVE = 0x01;//APP普通直播
    /**
     * The shift counts 01 to 07 are octal literals, equal to decimal 1 to 7, so these constants
     * are 2, 4, 8 up to 128.
     */
    public static final long SCENSE_APP_NORMAL_RECORD = 0x01 << 01;//APP普通回看
    public static final long SCENSE_APP_RACE_LIVE = 0x01 << 02;//APP赛事直播
    public static final long SCENSE_APP_RACE_RECORD = 0x01 << 03;//APP赛事回看
    public static final long SCENSE_SHARE_NORMAL_LIVE = 0x01 << 04;//分享普通直播
    public static final long SCENSE_SHARE_NORMAL_RECORD = 0x01 << 05;//分享普通回看
    public static final long SCENSE_SHARE_RACE_LIVE = 0x01 << 06;//分享赛事直播
    public static final long SCENSE_SHARE_RACE_RECORD = 0x01 << 07;//分享赛事回看
    /**
     * From here the counts are decimal; the largest, 0x01 << 11 = 2048, is computed as an int and
     * then widened to long.
     */
    public static final long SCENES_OUTER_ADMIN = 0x01 << 8;//外场或赛车专用终端
    public static final long SCENES_INNER_ADMIN = 0x01 << 9; //外场或赛车专用终端
    public static final long SCENES_GAME_SDK = 0x01 << 10; //游戏sdk
    public static final long SCENES_LIVE_ASSISTANT = 0x01 << 11;  //直播助手


    /**
     * Plain decimal text of the raw msgTime, e.g. 1500 becomes "1500", with no date formatting.
     */
    public String msgTime2String() {
        return Long.toString(msgTime);
    }

    @Override
    public String toString() {
        // StringBuilder.append writes null fields as "null", and extMap is printed through the
        // map's own toString.
        final StringBuilder sb = new StringBuilder("VideoDanmaku{");
        sb.append("extMap=").append(extMap);
        sb.append(", uid=").append(uid);
        sb.append(", nick='").append(nick).append('\'');
        sb.append(", msgId='").append(msgId).append('\'');
        sb.append(", msgContent='").append(msgContent).append('\'');
        sb.append(", msgTime=").append(msgTime);
        sb.append(", msgType=").append(msgType);
        sb.append(", giftColor=").append(giftColor);
        sb.append(", scene=").append(scene);
        sb.append('}');
        return sb.toString();
    }
}
