package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Hears the push events (1002 push begun, negative codes for errors) and the periodic network
 * status of a publishing stream.
 */
public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
