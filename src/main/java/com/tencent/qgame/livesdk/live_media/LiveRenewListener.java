/*
 * Callback through which the SDK passes updated live room info to the app.
 */
package com.tencent.qgame.livesdk.live_media;

import com.tencent.qgame.live.data.model.LiveApplyRspInfo;

public interface LiveRenewListener {

  // SDK更新直播间信息，用于App端更新直播间数据
  void onUpdateLiveInfo(LiveApplyRspInfo info);
}
