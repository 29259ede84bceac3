package com.tencent.qgame.live.domain.repository;

import com.tencent.qgame.live.data.model.VideoLatestDanmakus;

import rx.Observable;

/**
 * Video operations; VideoRepositoryImpl implements it.
 */
public interface IVideoRepository {

  /**
   * The danmakus of a video after lastTime, for the given scenes.
   */
  Observable<VideoLatestDanmakus> getLatestDanmakus(String vid, long lastTime, long scenes);
}
