/*
 * Use case that starts a live broadcast. The constructor captures the stream ids, push and play
 * URLs, title, description, game id and encoding settings. execute hands all eleven values to
 * startLive on the shared GetLiveRepositoryImpl, wrapped with the Usecase scheduler transform.
 * Nothing is validated here; the values reach the repository exactly as given.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.LiveStartRspInfo;
import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

public class StartLive extends Usecase<LiveStartRspInfo> {

  /**
   * Taken from the singleton when the object is created, so every StartLive talks to the same
   * repository instance.
   */
  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  private String pid;

  private String sid;

  private String pushUrl;

  private String playUrl;

  private String title;

  private String description;

  private String gameId;

  private int resolution;

  private int codeRate;

  private int height;

  private int width;

  /**
   * Parameter order matters: resolution, codeRate, height and width are all int, so swapping them
   * still compiles but sends the wrong values. execute passes them in the same order that
   * IGetLiveRepository.startLive declares.
   */
  public StartLive(String pid, String sid, String pushUrl, String playUrl, String title,
      String description, String gameId, int resolution, int codeRate, int height, int width) {
    this.pid = pid;
    this.sid = sid;
    this.pushUrl = pushUrl;
    this.playUrl = playUrl;
    this.title = title;
    this.description = description;
    this.gameId = gameId;
    this.resolution = resolution;
    this.codeRate = codeRate;
    this.height = height;
    this.width = width;
  }

  @Override
  public Observable<LiveStartRspInfo> execute() {
    // The Observable returned by the repository is only wrapped with applySchedulers; the result
    // type stays LiveStartRspInfo.
    return getLiveRepository
        .startLive(pid, sid, pushUrl, playUrl, title, description, gameId, resolution, codeRate,
            height,
            width)
        .compose(this.<LiveStartRspInfo>applySchedulers());
  }
}
