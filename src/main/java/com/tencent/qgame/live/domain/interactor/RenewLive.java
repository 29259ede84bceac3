/*
 * Wraps the repository's renew call as a use case. Each execute passes the pid and expected
 * duration given at construction on unchanged, and the result carries Usecase's scheduler
 * transformer.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.model.LiveRenewRspInfo;
import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import rx.Observable;

/**
 * Asks for a new push address of the live with the given pid.
 */
public class RenewLive extends Usecase<LiveRenewRspInfo> {

  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  private String pid;

  /**
   * Sent exactly as the caller gave it; nothing here checks its range.
   */
  private int expectDuration;

  public RenewLive(String pid, int expectDuration) {
    this.pid = pid;
    this.expectDuration = expectDuration;
  }

  @Override
  public Observable<LiveRenewRspInfo> execute() {
    return getLiveRepository.renewLive(pid, expectDuration)
        .compose(this.<LiveRenewRspInfo>applySchedulers());
  }
}
