/*
 * Forwards the three values given at construction to the video repository's danmaku request and
 * returns that request with Usecase's schedulers applied.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.data.repository.VideoRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IVideoRepository;

import rx.Observable;

/**
 * Fetches the danmakus of a video after lastTime, for the given scenes.
 */
public class GetLatestDanmaks extends Usecase<VideoLatestDanmakus> {

  /**
   * Taken from VideoRepositoryImpl.getInstance() when the use case is created.
   */
  private IVideoRepository videoRepository = VideoRepositoryImpl.getInstance();

  private String vid;

  private long lastTime;

  private long scenes;

  public GetLatestDanmaks(String vid, long lastTime, long scenes) {
    this.vid = vid;
    this.lastTime = lastTime;
    this.scenes = scenes;
  }

  @Override
  public Observable<VideoLatestDanmakus> execute() {
    // The explicit type argument lets compose keep VideoLatestDanmakus as the element type.
    return videoRepository.getLatestDanmakus(vid, lastTime, scenes)
        .compose(this.<VideoLatestDanmakus>applySchedulers());
  }
}
