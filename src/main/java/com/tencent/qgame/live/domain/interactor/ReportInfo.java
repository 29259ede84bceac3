/*
 * Use case that hands a list of report strings to the shared live repository and returns its
 * string result through Usecase's scheduler transformer.
 */
package com.tencent.qgame.live.domain.interactor;

import com.tencent.qgame.live.data.repository.GetLiveRepositoryImpl;
import com.tencent.qgame.live.domain.Usecase;
import com.tencent.qgame.live.domain.repository.IGetLiveRepository;

import java.util.ArrayList;

import rx.Observable;

/**
 * Sends a batch of report records.
 */
public class ReportInfo extends Usecase<String> {

  private IGetLiveRepository getLiveRepository = GetLiveRepositoryImpl.getInstance();

  /**
   * The field stores the caller's list itself rather than a copy, so edits made before execute is
   * called are sent.
   */
  private ArrayList<String> reportList;

  public ReportInfo(ArrayList<String> reportList) {
    this.reportList = reportList;
  }

  @Override
  public Observable<String> execute() {
    return getLiveRepository.reportInfo(reportList).compose(this.<String>applySchedulers());
  }
}
