/*
 * Use case that asks the live repository to apply for a live session, using a title, description,
 * game id and expected duration fixed at construction. execute forwards these to the shared
 * GetLiveRepositoryImpl instance and composes the Usecase's applySchedulers onto the result, so
 * the caller gets one Observable of LiveApplyRspInfo.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

public class ApplyLive extends Usecase<LiveApplyRspInfo> {

  /**
   * Bound to the concrete singleton at construction; nothing here lets another IGetLiveRepository
   * be supplied.
   */
  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  private String title;

  private String description;

  private String gameId;

  private int expectDuration;

  public ApplyLive(String title, String description, String gameId, int expectDuration) {
    this.title = title;
    this.description = description;
    this.gameId = gameId;
    this.expectDuration = expectDuration;
  }

  @Override
  public Observable<LiveApplyRspInfo> execute() {
    // Every call passes the same stored arguments, because the fields are set only in the
    // constructor.
    return getLiveRepository
        .applyLive(title, description, gameId, expectDuration)
        .compose(this.<LiveApplyRspInfo>applySchedulers());
  }
}
