/*
 * Callbacks that report whether starting the stream push succeeded or failed.
 */
package com.tencent.qgame.livesdk.live_media;

public interface LivePushListener {

  // 推流启动成功
  void onStartSuccess();

  // 推流启动失败
  void onStartFailed();
}
