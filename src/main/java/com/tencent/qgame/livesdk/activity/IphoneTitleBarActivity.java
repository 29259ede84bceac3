/*
 * Activity base that wraps every content view in a TitleBar configured from intent extras, then
 * forwards title bar setters and getters to it. Each setContentView variant inflates or takes the
 * view and builds a TitleBar with the Bundle from getTitleBarParams. It then sets the TitleBar
 * root as the real content and calls initSystemBarComp. mIsInitTitleBar gates every forwarding
 * method, so setters do nothing and getters return null both before a titled setContentView and
 * after the NoTitle variants.
 */
package com.tencent.qgame.livesdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.utils.Preconditions;
import com.tencent.qgame.livesdk.webview.TitleBar;

@SuppressLint("Registered")
public class IphoneTitleBarActivity extends BaseActivity {

    /**
     * 状态栏颜色设置
     */
    protected boolean mStatusTrans = false;
    /**
     * Defaults used when the intent lacks the matching extras; getTitleBarParams overwrites them
     * from the intent on each setContentView call.
     */
    protected boolean mTitleTrans = false;
    protected int mStatusColor = 0x00ffffff;
    // 是否初始化了头部控件
    private boolean mIsInitTitleBar;
    /**
     * Replaced by a new TitleBar on every setContentView variant; null until the first one runs.
     */
    protected TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarding stays off until a titled setContentView variant sets this to true.
        mIsInitTitleBar = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置页面布局
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout's root layout_ attributes are not applied; the
        // view is handed to TitleBar, whose root becomes the content.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        // getTitleBarParams(true) asks TitleBar to show the title bar.
        mTitleBar = new TitleBar(this, view, getTitleBarParams(true));
        mIsInitTitleBar = true;
        super.setContentView(mTitleBar.getViewRoot());
        // Runs after super.setContentView, so system bar setup happens once the TitleBar root is
        // already the activity's content.
        mTitleBar.initSystemBarComp();
    }

    @Override
    public void setContentView(View view) {
        Preconditions.checkNotNull(view);
        mTitleBar = new TitleBar(this, view, getTitleBarParams(true));
        mIsInitTitleBar = true;
        super.setContentView(mTitleBar.getViewRoot());
        mTitleBar.initSystemBarComp();
    }

    /**
     * Lets the caller choose whether TitleBar shows a title bar. mIsInitTitleBar is still set true
     * when isNeedTitleBar is false, so the forwarding setters keep acting on the TitleBar.
     */
    public void setContentView(View view, boolean isNeedTitleBar) {
        Preconditions.checkNotNull(view);
        mTitleBar = new TitleBar(this, view, getTitleBarParams(isNeedTitleBar));
        mIsInitTitleBar = true;
        super.setContentView(mTitleBar.getViewRoot());
        mTitleBar.initSystemBarComp();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        Preconditions.checkNotNull(view);
        mTitleBar = new TitleBar(this, view, getTitleBarParams(true));
        mIsInitTitleBar = true;
        super.setContentView(mTitleBar.getViewRoot());
        mTitleBar.initSystemBarComp();
    }

    /**
     * Same wrapping with title_bar false, but mIsInitTitleBar becomes false, so every forwarding
     * setter becomes a no-op and every getter returns null afterwards.
     */
    public void setContentViewNoTitle(View view) {
        Preconditions.checkNotNull(view);
        mTitleBar = new TitleBar(this, view, getTitleBarParams(false));
        mIsInitTitleBar = false;
        super.setContentView(mTitleBar.getViewRoot());
        mTitleBar.initSystemBarComp();
    }

    /**
     * Layout-ID form of setContentViewNoTitle, inflating with no parent as setContentView(int)
     * does.
     */
    public void setContentViewNoTitle(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        mTitleBar = new TitleBar(this, view, getTitleBarParams(false));
        mIsInitTitleBar = false;
        super.setContentView(mTitleBar.getViewRoot());
        mTitleBar.initSystemBarComp();
    }

    /**
     * 设置背景色
     */
    public void setTitleBarBackgroundColor(int color) {
        // Same guard as every forwarding method below: with no titled content view set, the call
        // is dropped silently.
        if (mIsInitTitleBar) {
            mTitleBar.setBackgroundColor(color);
        }
    }

    /**
     * 设置左侧点击事件
     */
    public void setLeftListener(View.OnClickListener listener) {
        if (mIsInitTitleBar) {
            mTitleBar.setLeftListener(listener);
        }
    }

    /**
     * 设置右侧点击事件
     */
    public void setRightListener(View.OnClickListener listener) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightListener(listener);
        }
    }

    // 设置右边角标
    public void setRightImgListener(View.OnClickListener listener) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightImgListener(listener);
        }
    }

    // 设置右边角标的图片
    public void setRightImgRes(int resId) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightImgRes(resId);
        }
    }

    public ImageView getRightImg() {
        // null when no titled content view is set, e.g. after setContentViewNoTitle.
        return mIsInitTitleBar ? mTitleBar.getRightImg() : null;
    }

    // 右边角标是否可见
    public void setRightImgVisible(boolean isVisible) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightImgVisible(isVisible);
        }
    }

    /**
     * 设置左侧按钮的可见性
     */
    public void setLeftTvVisbility(boolean show) {
        if (mIsInitTitleBar) {
            mTitleBar.setLeftTvVisbility(show);
        }
    }

    /**
     * 设置右侧文字按钮
     *
     * @param text 按钮内容
     * @param color 文字颜色
     */
    public void setRightButton(String text, String color) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightButton(text, color);
        }
    }

    /**
     * 设置右侧文字按钮的可见性
     */
    public void setRightTvVisbility(boolean show) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightTvVisibility(show);
        }
    }

    /**
     * 设置右侧文字按钮是否能点击
     */
    public void setRightTvEnable(boolean enable) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightTvEnable(enable);
        }
    }

    /**
     * 设置左侧显示的文字
     */
    public void setLeftText(CharSequence charsequence) {
        if (mIsInitTitleBar) {
            mTitleBar.setLeftText(charsequence);
        }
    }

    /**
     * 设置右侧显示的文字
     */
    public void setRightText(CharSequence charsequence) {
        if (mIsInitTitleBar) {
            mTitleBar.setRightText(charsequence);
        }
    }

    /**
     * 获取右侧控件的文本
     *
     * @return 标题栏已初始化就返回右侧控件的文本,否则返回null
     */
    public CharSequence getRightTextStr() {
        // Like the other getters, returns null before a titled content view is set.
        return mIsInitTitleBar ? mTitleBar.getRightText() : null;
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        // Does not call super, so the title goes only to the TitleBar, and nothing is set while
        // the TitleBar is not initialized.
        if (mIsInitTitleBar) {
            mTitleBar.setTitle(title);
        }
    }

    /**
     * 设置标题文字颜色
     */
    public void setTitleBarColor(int color) {
        if (mIsInitTitleBar) {
            mTitleBar.setTitleColor(color);
        }
    }


    /**
     * 设置title栏中间的图片，图片和tv互斥
     *
     * @param resID 图片资源ID
     */
    public void setTitleImg(int resID) {
        if (mIsInitTitleBar) {
            mTitleBar.setTitleImg(resID);
        }
    }

    /**
     * 设置title栏中间的图片的可见性
     *
     * @param visible true为显示图片，false为显示tv
     */
    public void setTitleImgVisible(boolean visible) {
        if (mIsInitTitleBar) {
            mTitleBar.setTitleImgVisible(visible);
        }
    }

    /**
     * 设置标题图片的大小
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    public void setTitleImageSize(int width, int height) {
        if (mIsInitTitleBar) {
            mTitleBar.setTitleImageSize(width, height);
        }
    }

    /**
     * 获得标题的文本
     *
     * @return 标题栏已初始化就返回标题文本, 否则返回null
     */
    public CharSequence getTitleText() {
        return mIsInitTitleBar ? mTitleBar.getTitleText() : null;
    }


    /**
     * 设置TitleBar标题点击事件
     *
     * @param listener View.OnClickListener
     */
    public void setTitleClickListener(View.OnClickListener listener) {
        if (mIsInitTitleBar) {
            mTitleBar.setTitleClickListener(listener);
        }
    }

    /**
     * 设置TitleBar标题图点击事件
     *
     * @param listener View.OnClickListener
     */
    public void setTitleImgClickListener(View.OnClickListener listener) {
        if (mIsInitTitleBar) {
            mTitleBar.setTitleImgClickListener(listener);
        }
    }

    /**
     * 从这里拿到自定义的layout
     */
    public View getCustomTitle() {
        // Returns the whole TitleBar root, the same view passed to super.setContentView, not only
        // the title area.
        return mIsInitTitleBar ? mTitleBar.getViewRoot() : null;
    }

    /**
     * 从Intent读取状态栏和标题栏参数
     */
    @SuppressWarnings("deprecation")
    private Bundle getTitleBarParams(boolean needTitleBar) {
        // Each extra falls back to the field's current value, and the fields are updated as a side
        // effect; e.g. with no "status_trans" extra, mStatusTrans keeps its previous value or the
        // default false.
        mStatusTrans = getIntent().getBooleanExtra("status_trans", mStatusTrans);
        mTitleTrans = getIntent().getBooleanExtra("title_trans", mTitleTrans);
        mStatusColor = getIntent().getIntExtra("tint_view_color", mStatusColor);
        Bundle bundle = new Bundle();
        bundle.putBoolean("status_trans", mStatusTrans);
        bundle.putBoolean("title_trans", mTitleTrans);
        bundle.putInt("tint_view_color", mStatusColor);
        // The only key not read from the intent; it comes from the caller's needTitleBar.
        bundle.putBoolean("title_bar", needTitleBar);
        return bundle;
    }


    public TextView getLeftBtn() {
        // Like the other getters, returns null before a titled content view is set.
        return mIsInitTitleBar ? mTitleBar.getLeftBtn() : null;
    }

    /**
     * 获取标题控件
     *
     * @return Title View
     */
    public TextView getTitleView() {
        return mIsInitTitleBar ? mTitleBar.getTitleView() : null;
    }

    /**
     * 获取右侧按钮
     *
     * @return Side Button
     */
    public TextView getRightBtn() {
        return mIsInitTitleBar ? mTitleBar.getRightBtn() : null;
    }

    public ImageView getRightCornerIcon() {
        return mIsInitTitleBar ? mTitleBar.getRightCornerIcon() : null;
    }
}
