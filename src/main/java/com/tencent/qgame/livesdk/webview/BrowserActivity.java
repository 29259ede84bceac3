/*
 * Shows a web page in its own activity, built by LiveWebViewBuilder from the launch intent.
 * onCreate makes sure the SDK is set up, stamps timing extras on the intent, builds the web view,
 * applies the rule bits the builder reads from the URL to the title bar, status bar and
 * orientation, and then installs the content. Lifecycle calls, activity results, loading display
 * and login completion are passed on to the builder, and keyboard height changes are posted on
 * RxBus as KeyboardEvent. The activity registers as the LiveBroadcastManager login listener on
 * create and clears that on destroy.
 */
package com.tencent.qgame.livesdk.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.RxBus;
import com.tencent.component.webview.build.IWebViewBuilder;
import com.tencent.component.webview.webviewplugin.WebUiUtils;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.live.util.ReportUtil;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.activity.IphoneTitleBarActivity;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;
import com.tencent.qgame.livesdk.wns.GetErrorEventListener;
import com.tencent.qgame.livesdk.wns.GetLiveSdkDataListener;

public class BrowserActivity extends IphoneTitleBarActivity implements WebUiUtils.WebProgressInterface, WebUiUtils.WebTitleBarInterface,
        WebUiUtils.WebUiMethodInterface, LoginListener {

    private LiveWebViewBuilder mBuilder = null;

    /**
     * Bit flags from the page URL: 1 hides the back button, 4 makes the status and title bars
     * transparent, 8 only the title bar, 0x10 hides the title layout, 32 forces landscape and
     * 0x400 forces portrait.
     */
    private long mRulesFromUrl = 0;// URL传入的字段

    private int mTitleColor;

    RelativeLayout mContentLayout;

    private boolean mIsLandscape;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Last keyboard height in pixels measured by the layout listener; 0 until the first change is
     * seen.
     */
    private int mKeyboardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs only while the SDK's isInit flag is false, and the flag is set right after,
        // so later activities skip it.
        if(!LiveSdkManager.getInstance().isInit){
            LiveSdkManager.getInstance().initLiveSDK(this.getApplication(),new GetLiveSdkDataListener());
            LiveSdkManager.getInstance().setErrorEventListener(new GetErrorEventListener());
            LiveSdkManager.getInstance().isInit = true;
        }

        //耗时监控
        Intent startIntent = getIntent();
        // A launch that did not go through start carries no click times (they read as 0), so
        // creation time is used instead; pageClickTime and the other stamps use uptime while
        // webPageClickTime uses wall-clock time, so only stamps from the same clock can be
        // compared.
        long clickTime = startIntent.getLongExtra("pageClickTime",0l);
        long webClickTime = startIntent.getLongExtra("webPageClickTime",0l);

        if(clickTime == 0){
            startIntent.putExtra("pageClickTime", SystemClock.uptimeMillis());
        }
        if(webClickTime == 0){
            startIntent.putExtra("webPageClickTime",System.currentTimeMillis());
        }
        startIntent.putExtra("webViewActivityOnCreateTime",SystemClock.uptimeMillis());


        super.onCreate(savedInstanceState);
        // The no-title extra is put on the intent before the builder is created from that intent
        // below.
        startIntent.putExtra("window_no_title", true);

        startIntent.putExtra("createBuilderTime",SystemClock.uptimeMillis());

        // The default orientation comes from the broadcast manager; preInitWVParam may then
        // override it with URL bits.
        mIsLandscape = LiveBroadcastManager.instance().isLandscape();

        mBuilder = (LiveWebViewBuilder) LiveWebViewBuilder.createBuilder(this, startIntent).build(IWebViewBuilder.STEP_LOAD_URL);
        mContentLayout = mBuilder.mContentLayout;

        mRulesFromUrl = mBuilder.getRuleFromUrl();

        // Must run after the builder has read the URL rules and before the orientation branch,
        // which uses the mIsLandscape it may change.
        preInitWVParam();

        if(mIsLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Android accepts requestWindowFeature only before setContentView, which is why this
            // branch sits above it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(mContentLayout);
        // Its null checks leave the title bar untouched when the bar or its views are absent.
        initWVParam();
        mTitleBar.setLeftText(this.getResources().getString(R.string.game));

        mTitleBar.setRightImgRes(R.drawable.video_player_share);
        mTitleBar.setRightImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only an offline start is reported; the page is built and loaded either way.
        if(!NetworkUtils.isNetworkAvailable(this)){
            LiveSdkReportUtils.reportEvent(new ReportFields("14010103"));
        }
        initKeyboardListener();

        // onDestroy clears this registration, so a closed page stops hearing login completion.
        LiveBroadcastManager.instance().setLoginListener(this);

    }

    public static void start(Context context, String url) {
        BrowserActivity.start(context, url, "", "", 0L);
    }

    /**
     * A webClickTime of 0 means now by wall clock; pageClickTime is always stamped here, so
     * onCreate keeps it instead of using its own time.
     */
    public static void start(Context context, String url, String leftName,String title,long webClickTime) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("webview_show_loading", true);
        intent.putExtra("webview_left_name",leftName);
        intent.putExtra("webview_title",title);
        intent.putExtra("pageClickTime",SystemClock.uptimeMillis());
        if(webClickTime!=0){
            intent.putExtra("webPageClickTime",webClickTime);
        }else{
            intent.putExtra("webPageClickTime",System.currentTimeMillis());
        }
        context.startActivity(intent);
    }


    /**
     * On each layout pass the keyboard height is the root view height minus the visible frame
     * height minus the status bar height. Example: root 1920, frame top 72 and bottom 1100 gives
     * 1920 - 1028 = 892, minus a 72 status bar gives 820; with the keyboard hidden, bottom 1920
     * gives 72 - 72 = 0.
     */
    private void initKeyboardListener(){
        //设置键盘监听对象
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override

            public void onGlobalLayout() {

                //取得当前rootview的显示尺寸信息
                Rect r = new Rect();
                mContentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mContentLayout.getRootView().getHeight();
                int heightDifference = (screenHeight - (r.bottom - r.top));
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    heightDifference -= getResources().getDimensionPixelSize(resourceId);
                }
                // 如果两次高度不一致
                if (heightDifference != mKeyboardHeight) {
                    mKeyboardHeight = heightDifference;
                    RxBus.getInstance().post(new KeyboardEvent(mKeyboardHeight));
                }

                LiveLog.d("Keyboard Size", "Size: ", heightDifference);
            }
        };
        mContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }


    public int getKeyboardHeight()
    {
        return mKeyboardHeight;
    }

    private void preInitWVParam(){
        //状态栏透明
        if((mRulesFromUrl&4l) != 0){
            mStatusTrans=true;
            mTitleTrans = true;
            mStatusColor = 0xFFFFFF;
            mTitleColor = 0;
        }
        //头部透明
        if((mRulesFromUrl&8l) != 0){
            mTitleTrans = true;
            mTitleColor = 0;
        }
        if((mRulesFromUrl&32l) != 0){
            mIsLandscape = true;
        }
        // Checked after bit 32, so when both bits are set portrait wins.
        if((mRulesFromUrl&0x00000400) != 0){
            mIsLandscape = false;
        }
    }

    private void initWVParam(){
        //hide back
        if((mRulesFromUrl&1l) != 0 && null != mTitleBar && null != mTitleBar.getLeftBtn()){
            mTitleBar.getLeftBtn().setVisibility(View.GONE);
        }
        //hide head
        if((mRulesFromUrl&0x10l) != 0 && null != mTitleBar && null != mTitleBar.getViewRoot()){
            mTitleBar.getTitleLayout().setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBuilder != null)
            mBuilder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mBuilder != null)
            mBuilder.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mBuilder != null)
            mBuilder.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The layout listener holds mContentLayout and this activity, so it is removed before the
        // builder is torn down.
        mContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        if (mBuilder != null)
            mBuilder.onDestroy();
        // The closed page no longer hears login completion.
        LiveBroadcastManager.instance().setLoginListener(null);

        // Pending report data is flushed when the page closes.
        ReportUtil.flushReportData();
    }

    @Override
    public void setWebTitle(String title) {
    }

    @Override
    public void resetTitleBarTextColor() {
    }

    @Override
    public void setTitleBarTextColor(int color) {
    }

    @Override
    public void setTitleBgColor(int color) {
    }

    @Override
    public void setLeftButton(String text, final View.OnClickListener listener)
    {
    }

    @Override
    public void setRightButton(String text, String richTxt, String bgColor, boolean isShow, int drawable, int position, View.OnClickListener listener) {
    }

    @Override
    public TextView getRightText() {
        return null;
    }

    @Override
    public ImageView getRightImage() {
        return null;
    }

    @Override
    public void setFinishTips(boolean isShow, String text) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void showLoading() {
        if(mBuilder != null)
            mBuilder.showLoading();

    }

    @Override
    public void hideLoading() {
        if(mBuilder != null)
            mBuilder.hideLoading();
    }

    @Override
    public void pullInput(int type, String hint, int maxLen, String commentNum, String callback) {

    }

    @Override
    public void setBottomBarVisible(boolean visible) {

    }

    /**
     * 设置标题栏是否可见
     * @param visible
     */
    public void setTitleBarVisible(boolean visible){
        // GONE rather than INVISIBLE, so a hidden title bar takes up no layout space.
        if(visible){
            mTitleBar.setTitleBarVisible(View.VISIBLE);
        }else{
            mTitleBar.setTitleBarVisible(View.GONE);
        }
    }

    /**
     * Reached while this activity is the broadcast manager's login listener; the builder handles
     * what the page does after login.
     */
    @Override
    public void onLoginFinished(){
        if(mBuilder != null){
            mBuilder.onLoginFinished();
        }
    }
    @Override
    public void onLogout(){

    }


}
