package com.tencent.qgame.live.domain;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A use case builds its request Observable in execute. applySchedulers runs the request on the io
 * scheduler and delivers its results on the main thread.
 */
public abstract class Usecase<T> {

  public abstract Observable<T> execute();

  protected <R> Observable.Transformer<R, R> applySchedulers() {
    return new Observable.Transformer<R, R>() {
      @Override
      public Observable<R> call(Observable<R> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      }
    };
  }
}
