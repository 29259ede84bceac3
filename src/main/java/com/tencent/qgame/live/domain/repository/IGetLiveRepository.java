/*
 * Contract for the live-streaming data calls used by the domain layer. It covers login, user and
 * model configuration, applying for, starting, renewing and ending a live session, reporting, and
 * the admin and silence operations. Each method returns an rx Observable, so callers such as
 * ApplyLive and StartLive add scheduling through compose.
 */
package com.tencent.qgame.live.domain.repository;

import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.model.LiveRenewRspInfo;
import com.tencent.qgame.live.data.model.LiveStartRspInfo;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.data.model.UserConfigRspInfo;
import com.tencent.qgame.live.data.model.UserProfile;

import java.util.ArrayList;

import rx.Observable;

public interface IGetLiveRepository {

  Observable<UserProfile> loginAuth();

  Observable<UserConfigRspInfo> getUserConfig(String gameId);

  Observable<ModelConfig> getModelConfig(int density, int width, int height, String gameId);

  /**
   * ApplyLive calls this with its four constructor values in this order.
   */
  Observable<LiveApplyRspInfo> applyLive(String title, String description, String gameId, int expectDuration);

  /**
   * StartLive depends on this exact order, which includes four consecutive int parameters that the
   * compiler cannot tell apart.
   */
  Observable<LiveStartRspInfo> startLive(String pid, String sid, String pushUrl, String playUrl,
      String title, String description, String gameId, int resolution, int codeRate, int height, int width);

  Observable<LiveRenewRspInfo> renewLive(String sid, int averSpeed);

  Observable<String> endLive(String pid);

  Observable<String> reportInfo(ArrayList<String> reportList);

  /**
   * liveCancelAdmin and liveAddAdmin take the same (anchorId, uid) pair and return an Integer;
   * they differ only in the operation.
   */
  Observable<Integer> liveCancelAdmin(long anchorId, long uid);

  Observable<Integer> liveAddAdmin(long anchorId, long uid);

  Observable<Integer> liveSilenceUser(long anchorId, int silenceType, String pid, long uid, long duration);
}
