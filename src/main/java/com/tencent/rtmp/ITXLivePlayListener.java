package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Hears the play events (2004 playback begun) and the periodic network status of a playing stream.
 */
public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
