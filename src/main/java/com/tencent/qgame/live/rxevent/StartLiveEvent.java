package com.tencent.qgame.live.rxevent;

/**
 * Posted on the RxBus when a live starts ("start_live_event") or stops ("stop_live_event"); code 0
 * means success.
 */
public class StartLiveEvent {
    public final String eventName;
    public final int code;
    public final String message;

    public StartLiveEvent(String eventName, int code, String message) {
        this.eventName = eventName;
        this.code = code;
        this.message = message;
    }
}
