/*
 * Fetches the latest danmaku messages for a video over WNS and turns the response into a
 * VideoLatestDanmakus model. getLatestDanmakus builds a request with a fixed command and a
 * 10-second timeout, sends it through the WnsClient singleton, and maps each response message
 * emitted by the Observable into the model, with items sorted by time. A single shared instance is
 * reached through getInstance, which reads it from a lazily loaded holder class.
 */
package com.tencent.qgame.live.data.repository;

import com.tencent.component.utils.StringAddition;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.domain.repository.IVideoRepository;
import com.tencent.qgame.live.protocol.QGameBarrage.SBarrageItem;
import com.tencent.qgame.live.protocol.QGameBarrage.SGetLastestBarrageReq;
import com.tencent.qgame.live.protocol.QGameBarrage.SGetLastestBarrageRsp;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.wns.FromServiceMsg;
import com.tencent.qgame.wns.ToServiceMsg;
import com.tencent.qgame.wns.WnsClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class VideoRepositoryImpl implements IVideoRepository {

  private static final String TAG = "VideoRepositoryImpl";

  /**
   * Timeout in milliseconds: 10 * 1000 = 10000 ms, passed to the request builder.
   */
  public static final int DANMAKU_REQUEST_TIMEOUT = 10 * 1000;

  private VideoRepositoryImpl() {
  }

  /**
   * Holder idiom: INSTANCE is created when this nested class is first loaded, which is on the
   * first getInstance call. JVM class initialization makes that construction happen once, even
   * across threads.
   */
  private static class SingletonHolder {
    private static final VideoRepositoryImpl INSTANCE = new VideoRepositoryImpl();
  }

  public static VideoRepositoryImpl getInstance() {
    return SingletonHolder.INSTANCE;
  }

  @Override
  public Observable<VideoLatestDanmakus> getLatestDanmakus(String vid, long lastTime, long scenes) {
    ToServiceMsg<SGetLastestBarrageReq> req = ToServiceMsg.<SGetLastestBarrageReq>newBuilder()
        .setCmd("pgg_live_barrage_svr.get_barrage")
        .setTimeout(DANMAKU_REQUEST_TIMEOUT)
        .build();
    SGetLastestBarrageReq lastestBarrageReq = new SGetLastestBarrageReq(vid, lastTime, scenes);
    req.setRequestPacket(lastestBarrageReq);
    Observable<FromServiceMsg<SGetLastestBarrageRsp>> rspObservable = WnsClient.getInstance().sendWnsRequest(
        req, SGetLastestBarrageRsp.class);

    // The mapping runs once per emitted response message and builds a fresh model each time, so no
    // state is shared between emissions.
    return rspObservable.map(new Func1<FromServiceMsg<SGetLastestBarrageRsp>, VideoLatestDanmakus>() {
      @Override
      public VideoLatestDanmakus call(FromServiceMsg<SGetLastestBarrageRsp> rspMsg) {
        SGetLastestBarrageRsp lastestBarrageRsp = rspMsg.getData();
        VideoLatestDanmakus videoLatestDanmakus = new VideoLatestDanmakus();
        videoLatestDanmakus.lastTime = lastestBarrageRsp.last_tm;
        videoLatestDanmakus.playPeroid = lastestBarrageRsp.play_period;
        videoLatestDanmakus.onlineCount = lastestBarrageRsp.online_count;
        // 点播在线人数为0，如果服务器没返回需求进行特殊处理
        if (lastestBarrageRsp.online_count <= 0) {
          videoLatestDanmakus.onlineCount = 1;
          LiveLog.w(TAG, "getLatestDanmakus, invalid online count from svr response, online count=",
                  lastestBarrageRsp.online_count);
        }
        videoLatestDanmakus.videoType = lastestBarrageRsp.video_type;
        List<VideoDanmaku> videoDanmakus = new ArrayList<VideoDanmaku>();
        // A null or empty msg_list leaves the list empty rather than null, so videoDanmakus is
        // always a non-null list.
        if (lastestBarrageRsp.msg_list != null && lastestBarrageRsp.msg_list.size() > 0) {
          VideoDanmaku videoDanmaku;
          for (SBarrageItem barrageItem : lastestBarrageRsp.msg_list) {
            videoDanmaku = new VideoDanmaku();
            videoDanmaku.uid = barrageItem.uid;
            // Only the nickname goes through line-break filtering; the content and every other
            // field are copied as received.
            videoDanmaku.nick = StringAddition.filterLineBreak(barrageItem.nick);
            videoDanmaku.msgId = barrageItem.msgid;
            videoDanmaku.msgContent = barrageItem.content;
            videoDanmaku.msgTime = barrageItem.tm;
            videoDanmaku.msgType = barrageItem.type;
            videoDanmaku.extMap = barrageItem.ext;
            videoDanmaku.scene = barrageItem.send_scenes;
            videoDanmakus.add(videoDanmaku);
          }
        }
        // 消息按照时间正序
        Collections.sort(videoDanmakus, new Comparator<VideoDanmaku>() {
          @Override
          public int compare(VideoDanmaku lhs, VideoDanmaku rhs) {
            // Returns 1, -1 or 0 from explicit comparisons. For example, times 5 and 3 give 1, so
            // the message at 3 sorts first.
            return lhs.msgTime > rhs.msgTime ? 1 : (lhs.msgTime < rhs.msgTime) ? -1 : 0;
          }
        });
        videoLatestDanmakus.videoDanmakus = videoDanmakus;
        return videoLatestDanmakus;
      }
    });
  }
}
