/*
 * Bridge-package name for the live state machine's status listener; adds no methods.
 */
package com.tencent.qgame.livesdk.bridge;

import com.tencent.qgame.livesdk.live_media.LiveStateMachine;

public interface LiveStatusChangedListener extends LiveStateMachine.OnLiveStatusChangedListener {
}
