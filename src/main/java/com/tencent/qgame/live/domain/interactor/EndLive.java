/*
 * Asks the live repository to end the live for the pid given at construction, through the
 * schedulers that Usecase.applySchedulers sets.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

/**
 * Ends the live of the given pid.
 */
public class EndLive extends Usecase<String> {

  /**
   * Taken from GetLiveRepositoryImpl.getInstance() when this use case is created.
   */
  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  private String pid;

  public EndLive(String pid) {
    this.pid = pid;
  }

  @Override
  public Observable<String> execute() {
    return getLiveRepository.endLive(pid).compose(this.<String>applySchedulers());
  }
}
