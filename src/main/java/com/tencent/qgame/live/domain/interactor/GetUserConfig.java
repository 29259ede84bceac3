package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.UserConfigRspInfo;
import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

/**
 * Fetches the user config (dump flags, log level) and stores it for the given game.
 */
public class GetUserConfig extends Usecase<UserConfigRspInfo> {

  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  private String gameId;

  public GetUserConfig(String gameId) {
    this.gameId = gameId;
  }

  @Override
  public Observable<UserConfigRspInfo> execute() {
    return getLiveRepository.getUserConfig(gameId).compose(this.<UserConfigRspInfo>applySchedulers());
  }
}
