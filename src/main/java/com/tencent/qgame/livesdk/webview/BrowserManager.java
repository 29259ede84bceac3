/*
 * Shows web pages as an overlay inside a Unity game activity rather than in a separate activity,
 * through one LiveWebViewBuilder held by a singleton. Public calls post messages to a Handler on
 * the main looper, and handleMessage does the web view work there: the first open builds the web
 * view and adds its layout over the activity, and later opens reload it and show it again. A stack
 * of URLs, fed by start, loadUrl and OpenUrlEvent, drives back navigation, and the last back hides
 * the overlay. Each open and close is reported to Unity through UnitySendMessage, with
 * WEBVIEW_OPEN or WEBVIEW_CLOSED sent as a string.
 */
package com.tencent.qgame.livesdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.tencent.component.utils.RxBus;
import com.tencent.component.webview.build.IWebViewBuilder;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.LiveSdkSetting;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class BrowserManager implements Handler.Callback,LoginListener {

    private static final String TAG = "BrowserManager";
    /**
     * Message codes for handleMessage; web view actions are posted with one of these so they run
     * on the main thread.
     */
    private static final int MSG_BROWSER_OPEN_WEBVIEW = 0x01;
    private static final int MSG_WEBVIEW_ONCREATE  = 0x02;
    private static final int MSG_WEBVIEW_ONRESUME = 0x03;
    private static final int MSG_WEBVIEW_ONPAUSE = 0x04;
    private static final int MSG_WEBVIEW_ONDESTROY = 0x05;
    private static final int MSG_WEBVIEW_ONBACKPRESSED = 0x06;
    private static final int MSG_WEBVIEW_REFRESH = 0x07;
    private static final int MSG_WEBVIEW_LOGIN_FINISHED = 0x08;
    private static final String UNITY_MESSAGE_OBJECT_NAME = "QGameKitAndroidBridge";
    /**
     * Volatile because the do* methods and onLoginFinished read it on whatever thread calls them,
     * while handleMessage assigns and clears it on the main thread.
     */
    private volatile LiveWebViewBuilder mBuilder = null;
    private Handler mHandler;
    private Activity mActivity;
    /**
     * One intent reused for every open; each start overwrites its url extra, which the first build
     * and later reopens read.
     */
    private Intent mIntent;
    private RelativeLayout mContentLayout;
    private static volatile BrowserManager sInstance = null;
    private CompositeSubscription mOpenUrlSubscriber = new CompositeSubscription();
    private CompositeSubscription mPopBackSubscriber = new CompositeSubscription();
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private int mKeyboardHeight;
    /**
     * History of pages, newest last; back pops it. The synchronized wrapper makes each single add,
     * remove or get atomic.
     */
    private List<String> mWebViewUrls;
    public static final int WEBVIEW_OPEN = 0x00;
    public static final int WEBVIEW_CLOSED = 0x01;
    public static final String WEBVIEW_DELEGATE_METHOD = "WebViewStatusChanged";



    public static BrowserManager getInstance()
    {
        if(sInstance == null)
        {
            synchronized (BrowserManager.class)
            {
                if(sInstance == null)
                {
                    sInstance = new BrowserManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The first call, and the first after a destroy, sets up the handler, intent, stack and
     * subscriptions, and keeps this activity. Later calls only push the URL and post an open message.
     */
    public void start(Activity activity, String url)
    {
        if(mBuilder == null) {
            mActivity = activity;
            mHandler = new Handler(Looper.getMainLooper(), this);
            mIntent = new Intent();
            mWebViewUrls = Collections.synchronizedList(new ArrayList<String>());
            // Each OpenUrlEvent pushes its URL without loading it here, so back can return to the
            // page before it.
            mOpenUrlSubscriber.add(RxBus.getInstance().toObservable(OpenUrlEvent.class).subscribe(new Action1<OpenUrlEvent>() {
                @Override
                public void call(OpenUrlEvent openUrlEvent) {
                    mWebViewUrls.add(openUrlEvent.url);
                }
            }));

            // A PopBackEvent acts like the back key, with the result ignored.
            mPopBackSubscriber.add(RxBus.getInstance().toObservable(PopBackEvent.class).subscribe(new Action1<PopBackEvent>() {
                @Override
                public void call(PopBackEvent popBackEvent) {
                    doOnBackPressed();
                }
            }));

            LiveBroadcastManager.instance().setLoginListener(this);

        }
        // The URL is pushed now; the first open loads it from the intent, and a reopen loads it
        // from the intent without pushing it again.
        mIntent.putExtra("url", url);
        mWebViewUrls.add(url);
        mHandler.sendEmptyMessage(MSG_BROWSER_OPEN_WEBVIEW);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            case MSG_BROWSER_OPEN_WEBVIEW:
                LiveLog.d(TAG, "MSG_BROWSER_OPEN_WEBVIEW");
                // On the first open after start or destroy, the builder loads the url extra, and
                // the layout is added to the activity filling its parent, so it covers the game
                // view.
                if(mBuilder == null)
                {
                    mBuilder = (LiveWebViewBuilder) LiveWebViewBuilder.createBuilder(mActivity, mIntent).build(IWebViewBuilder.STEP_LOAD_URL);
                    mBuilder.getWebView().setBackgroundColor(Color.BLACK);
                    mContentLayout = mBuilder.mContentLayout;
                    RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    mActivity.addContentView(mContentLayout,rlp);

                    initKeyboardListener();

                    mBuilder.getWebView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Whether the touch counts as consumed follows isResume(). A paused web
                            // view leaves the touch to normal dispatch, which runs onTouchEvent once.
                            boolean resumed = mBuilder.getWebView().isResume();
                            LiveLog.d(TAG,"onTouchEvent return  ", resumed && v.onTouchEvent(event),"isResume=",resumed);
                            return resumed;
                        }
                    });
                    if(mBuilder.getWebView().getX5WebViewExtension() != null)//是否X5内核
                    {
                        LiveLog.d(TAG,"X5内核");
                    }else
                    {
                        LiveLog.d(TAG,"原生内核");
                    }

                }else
                {
                    // A web view that needs a load gets the SDK index page for the current game ID
                    // instead of the pushed URL; the stack is cleared first, so after loadUrl it
                    // holds only the index page. environmentType 1 and 0 pick one of two hosts;
                    // any other value loads nothing and leaves the stack empty, so back is then
                    // not taken.
                    if(mBuilder != null && mBuilder.getWebView().isNeedLoadUrl())
                    {
                        if(mWebViewUrls != null)
                        {
                            mWebViewUrls.clear();
                        }

                        if(LiveSdkSetting.environmentType == 1)
                        {
                            loadUrl(String.format("http://test.streamhub.example/sdk/index?egame_id=%s&_pggwv=16", LiveBroadcastManager.instance().getGameID()));
                        }else if(LiveSdkSetting.environmentType == 0)
                        {
                            loadUrl(String.format("http://streamhub.example/sdk/index?egame_id=%s&_pggwv=16",LiveBroadcastManager.instance().getGameID()));
                        }else
                        {
                            LiveLog.d(TAG,"environmentType can't recognize !");
                        }
                    }else
                    {
                        // Otherwise the URL this start pushed is loaded.
                        mBuilder.setUrl(mIntent.getStringExtra("url"));
                        mBuilder.loadUrl();
                    }
                    // Shows the overlay again after a final back hid it.
                    mContentLayout.setVisibility(View.VISIBLE);


                }
                // Sent on every open, including a reopen of the hidden overlay.
                UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT_NAME, WEBVIEW_DELEGATE_METHOD, String.valueOf(WEBVIEW_OPEN));
                break;
            case MSG_WEBVIEW_ONCREATE:
                if(mBuilder != null)
                {
                    mBuilder.onCreate();
                }
                break;
            case MSG_WEBVIEW_ONRESUME:
                if(mBuilder != null)
                {
                    mBuilder.onResume();
                }
                break;
            case MSG_WEBVIEW_ONPAUSE:
                if(mBuilder != null)
                {
                    mBuilder.onPause();
                }
                break;
            case MSG_WEBVIEW_ONDESTROY:
                if(mBuilder != null)
                {
                    mBuilder.onDestroy();
                    // The activity is gone: the next start builds a new web view in the one it is
                    // given.
                    mContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                    // clear() unsubscribes but keeps the composites usable, so the next start can
                    // add fresh subscriptions; unsubscribe() would unsubscribe anything added
                    // later at once.
                    mOpenUrlSubscriber.clear();
                    mPopBackSubscriber.clear();
                    // Nulling the builder is what makes the next start and open set everything up
                    // again.
                    mBuilder = null;
                }
                break;
            case MSG_WEBVIEW_ONBACKPRESSED:
                if(mBuilder != null)
                {
                    // The top URL is dropped and the one below is loaded through the builder
                    // directly, so it is not pushed again. Example: [A, B, C] becomes [A, B] with
                    // B loaded.
                    if(mWebViewUrls.size() > 1)
                    {
                        mWebViewUrls.remove(mWebViewUrls.size() - 1);
                        String url = mWebViewUrls.get(mWebViewUrls.size() - 1);
                        LiveLog.d(TAG,"load url " + url);
                        mBuilder.setUrl(url);
                        mBuilder.loadUrl();

                    }else if(mWebViewUrls.size() == 1)
                    {
                        LiveLog.d(TAG,"back to game");
                        mWebViewUrls.remove(0);
                        mContentLayout.setVisibility(View.GONE);
                        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_OBJECT_NAME, WEBVIEW_DELEGATE_METHOD, String.valueOf(WEBVIEW_CLOSED));
                    }

                }
                break;
            case MSG_WEBVIEW_REFRESH:
                if(mBuilder != null)
                {
                    mBuilder.refresh();
                }
                break;
            case MSG_WEBVIEW_LOGIN_FINISHED:
                if(mBuilder != null){
                    mBuilder.onLoginFinished();
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; this Handler is not
        // subclassed, so that adds nothing.
        return false;
    }

    public void doOnCreate()
    {
    }

    /**
     * Ignored until the first open has built the web view, and again after destroy.
     */
    public void doOnResume()
    {
        if(mBuilder != null)
            mHandler.sendEmptyMessage(MSG_WEBVIEW_ONRESUME);
    }

    public void doOnPause()
    {
        if(mBuilder != null)
            mHandler.sendEmptyMessage(MSG_WEBVIEW_ONPAUSE);
    }

    public void doOnDestroy()
    {
        if(mBuilder != null)
            mHandler.sendEmptyMessage(MSG_WEBVIEW_ONDESTROY);
    }

    /**
     * True means the web view took the back press and the game should not act on it; the pop
     * itself happens later on the main thread. False when no web view exists or the stack is
     * empty, as after the overlay was closed.
     */
    public boolean doOnBackPressed()
    {
        if(mBuilder != null && mWebViewUrls.size() >0)
        {
            mHandler.sendEmptyMessage(MSG_WEBVIEW_ONBACKPRESSED);
            return true;
        }

        return false;
    }
    /**
     * Height is the root view height minus the visible frame height minus the status bar height,
     * posted as KeyboardEvent only when it changes; e.g. root 1920, frame 72 to 1100 and a 72
     * status bar give 892 - 72 = 820.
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
                int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    heightDifference -= mActivity.getResources().getDimensionPixelSize(resourceId);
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

    /**
     * Like the lifecycle calls, ignored while no web view exists.
     */
    public void refreshWebView(){
        if(mBuilder != null)
            mHandler.sendEmptyMessage(MSG_WEBVIEW_REFRESH);
    }

    @Override
    public void onLoginFinished()
    {
        // The web view is reset at once on the calling thread, and the builder's login handling
        // follows later on the main thread through the handler.
        if(mBuilder != null)
        {
            mBuilder.getWebView().reset();
            mHandler.sendEmptyMessage(MSG_WEBVIEW_LOGIN_FINISHED);
        }
    }

    @Override
    public void onLogout()
    {

    }

    /**
     * Pushes the URL so back can return past it; before the first open nothing is recorded or
     * loaded.
     */
    public void loadUrl(String url)
    {
        if(mBuilder != null)
        {
            mWebViewUrls.add(url);
            LiveLog.d(TAG,"load url " + url);
            mBuilder.setUrl(url);
            mBuilder.loadUrl();
        }
    }

}
