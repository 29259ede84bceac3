package com.tencent.rtmp;

/**
 * Settings of a play stream, handed to the RTMP library by TXRtmpApi.setPlayConfig.
 */
public class TXLivePlayConfig {

    /** Cache times in seconds; the library adjusts its cache between min and max in auto mode. */
    boolean mAutoAdjustCacheTime = true;
    int mCacheTime = 5;
    int mMaxAutoAdjustCacheTime = 5;
    int mMinAutoAdjustCacheTime = 1;
    int mConnectRetryCount = 3;
    /** Seconds between reconnects. */
    int mConnectRetryInterval = 3;
}
