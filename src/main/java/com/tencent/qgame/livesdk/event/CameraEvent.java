package com.tencent.qgame.livesdk.event;

/**
 * Posted on the RxBus when the camera preview is shown (true) or hidden (false).
 */
public class CameraEvent {

    public final boolean isOpen;

    public CameraEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
