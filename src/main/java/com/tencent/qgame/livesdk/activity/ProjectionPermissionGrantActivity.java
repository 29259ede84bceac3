/*
 * Asks the user for screen capture permission and reports the result back through a ResultReceiver
 * passed in the starting intent. onCreate launches the system consent intent. onActivityResult
 * saves the code and data and finishes, and onDestroy sends them. The callback therefore fires
 * only as the activity is torn down, and only if a result was recorded.
 */
package com.tencent.qgame.livesdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;

/**
 * MediaProjection授权页面
 */
public class ProjectionPermissionGrantActivity extends Activity {

    private static final String TAG = "PermissionGrantActivity";

    /** 权限获取Result回调 */
    public static final String KEY_PERMISSION_GRANT_CALLBACK = "PermissionGrantCallback";
    /** 回调 Bundle 中的 Result Intent */
    public static final String KEY_RESULT_INTENT = "ResultIntent";

    private ResultReceiver mPermissionCallback;
    /**
     * Integer rather than int so that null means no result yet; onDestroy sends nothing in that
     * case, e.g. when the activity is destroyed before the consent screen returns.
     */
    private Integer mResultCode;
    private Intent mResultData;


    /**
     * MediaProjectionManager and createScreenCaptureIntent are Lollipop APIs, so this activity
     * needs Lollipop or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver callback = getIntent().getParcelableExtra(KEY_PERMISSION_GRANT_CALLBACK);
        // Without the extra, the consent screen still appears but no result is sent back.
        if (null != callback) {
            mPermissionCallback = callback;
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        //唤起授权界面，会将授权结果通过onActivityResult回调
        startActivityForResult(permissionIntent, LiveBroadcastManager.REQUEST_MEDIA_PROJECTION);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mPermissionCallback && null != mResultCode) {
            Bundle resultData = new Bundle();
            resultData.putParcelable(KEY_RESULT_INTENT, mResultData);
            // The receiver gets the consent outcome as its result code and the returned Intent
            // under KEY_RESULT_INTENT; that Intent may be null when the user declines.
            mPermissionCallback.send(mResultCode, resultData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LiveBroadcastManager.REQUEST_MEDIA_PROJECTION == requestCode) {
            //拿到用户授权的回调结果，有此result和Intent，就可以正常使用MediaProjection了
            mResultCode = resultCode;
            mResultData = data;
        }

        // finish runs for any request code, so an unrelated result also closes the activity
        // without recording a result.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
