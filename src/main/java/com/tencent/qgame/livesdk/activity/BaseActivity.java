package com.tencent.qgame.livesdk.activity;

import android.app.Activity;

/**
 * Common base of the SDK's own activities.
 */
public class BaseActivity extends Activity {
}
