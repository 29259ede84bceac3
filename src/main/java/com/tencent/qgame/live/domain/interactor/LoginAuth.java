/*
 * Builds the observable that loads the profile of the current session's user from the shared live
 * repository, with the transformer from Usecase.applySchedulers composed on.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

/**
 * Fetches the profile of the user logged in to the current session.
 */
public class LoginAuth extends Usecase<UserProfile> {

  /**
   * The repository is the singleton from GetLiveRepositoryImpl, so every use case uses the same
   * instance.
   */
  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  @Override
  public Observable<UserProfile> execute() {
    return getLiveRepository.loginAuth().compose(this.<UserProfile>applySchedulers());
  }
}
