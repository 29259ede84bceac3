package com.tencent.qgame.live.rxevent;

/**
 * Posted on the RxBus with the end-live request's result; code 0 means success.
 */
public class EndLiveEvent {
    public final String eventName;
    public final int code;
    public final String message;

    public EndLiveEvent(String eventName, int code, String message) {
        this.eventName = eventName;
        this.code = code;
        this.message = message;
    }
}
