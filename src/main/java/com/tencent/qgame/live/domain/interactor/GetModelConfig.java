/*
 * Passes the screen density, width, height and game id fixed at construction to the live
 * repository's model config request, with Usecase's schedulers applied to the result.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

/**
 * Fetches the model config of a game for this device's screen (dpi, width, height).
 */
public class GetModelConfig extends Usecase<ModelConfig> {

  /**
   * Taken from GetLiveRepositoryImpl.getInstance() when the use case is created.
   */
  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  private int density;

  private int width;

  private int height;

  private String gameId;

  public GetModelConfig(int density, int width, int height, String gameId) {
    this.density = density;
    this.width = width;
    this.height = height;
    this.gameId = gameId;
  }

  @Override
  public Observable<ModelConfig> execute() {
    // Each execute call asks the repository again; the use case keeps no earlier result.
    return getLiveRepository.getModelConfig(density, width, height, gameId)
        .compose(this.<ModelConfig>applySchedulers());
  }
}
