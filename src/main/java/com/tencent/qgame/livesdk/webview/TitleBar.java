/*
 * Wraps a content view in a layout with a title bar on top and exposes the bar's parts. The
 * constructor inflates the bar, fills its left, centre and right containers, reads the display
 * flags from params, and adds the content either below the bar or underneath it. getViewRoot then
 * returns the whole tree for the caller to place as the activity's content, after which
 * initSystemBarComp can colour the status bar. The remaining methods set text, images, colours,
 * visibility and click listeners on the bar's views.
 */
package com.tencent.qgame.livesdk.webview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qgame.livesdk.R;

/**
 * Puts a title bar (left button, title text or image, right text button and right image) above a
 * content view. The parameters are those IphoneTitleBarActivity reads: "title_bar" shows the bar,
 * "title_trans" lays a transparent bar over the content, "status_trans" tints the status bar with
 * "tint_view_color".
 */
public class TitleBar {

    private final Activity mActivity;
    private final RelativeLayout mRoot;
    private final View mTitleLayout;
    private final TextView mLeftBtn;
    private final TextView mTitleView;
    private final ImageView mTitleImg;
    private final TextView mRightBtn;
    private final ImageView mRightImg;
    private final boolean mStatusTrans;
    private final int mStatusColor;

    public TitleBar(final Activity activity, View content, Bundle params) {
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the root only gets layout params once the caller places it.
        mRoot = (RelativeLayout) inflater.inflate(R.layout.titlebar, null);
        mTitleLayout = mRoot.findViewById(R.id.common_title);
        // Each side layout is attached into its container, so the findViewById calls below can
        // find the buttons inside it.
        inflater.inflate(R.layout.title_bar_left_view, (ViewGroup) mRoot.findViewById(R.id.container_left), true);
        inflater.inflate(R.layout.title_bar_center_view, (ViewGroup) mRoot.findViewById(R.id.container_center), true);
        inflater.inflate(R.layout.title_bar_right_view, (ViewGroup) mRoot.findViewById(R.id.container_right), true);
        mLeftBtn = (TextView) mRoot.findViewById(R.id.ivTitleBtnLeft);
        mTitleView = (TextView) mRoot.findViewById(R.id.ivTitleName);
        mTitleImg = (ImageView) mRoot.findViewById(R.id.ivTitleImg);
        mRightBtn = (TextView) mRoot.findViewById(R.id.ivTitleBtnRightText);
        mRightImg = (ImageView) mRoot.findViewById(R.id.ivTitleBtnRightImage);

        mStatusTrans = params.getBoolean("status_trans");
        // A missing key reads as 0, which is a fully transparent colour.
        mStatusColor = params.getInt("tint_view_color");
        boolean titleTrans = params.getBoolean("title_trans");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // With a transparent bar the content gets no BELOW rule, so it fills the root and shows
        // through the bar; otherwise it starts under the bar.
        if (titleTrans) {
            mTitleLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.common_title);
        }
        // Index 0 keeps the bar drawn above the content.
        mRoot.addView(content, 0, lp);
        // The bar is shown unless params holds "title_bar" set to false.
        if (!params.getBoolean("title_bar", true)) {
            mTitleLayout.setVisibility(View.GONE);
        }
        // The left button goes back by default.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public View getViewRoot() {
        return mRoot;
    }

    public View getTitleLayout() {
        return mTitleLayout;
    }

    /**
     * Tints the status bar once the root is the activity's content.
     */
    public void initSystemBarComp() {
        if (mStatusTrans) {
            Window window = mActivity.getWindow();
            // This flag lets the window draw the status bar background, so the colour set next
            // takes effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mStatusColor);
        }
    }

    public void setTitleBarVisible(int visibility) {
        mTitleLayout.setVisibility(visibility);
    }

    public void setBackgroundColor(int color) {
        mTitleLayout.setBackgroundColor(color);
    }

    public void setLeftListener(View.OnClickListener listener) {
        // Replaces the default listener that finishes the activity.
        mLeftBtn.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void setRightImgListener(View.OnClickListener listener) {
        mRightImg.setOnClickListener(listener);
    }

    public void setRightImgRes(int resId) {
        // Setting an image also makes the view visible.
        mRightImg.setImageResource(resId);
        mRightImg.setVisibility(View.VISIBLE);
    }

    public ImageView getRightImg() {
        return mRightImg;
    }

    /**
     * Returns the same view as getRightImg.
     */
    public ImageView getRightCornerIcon() {
        return mRightImg;
    }

    public void setRightImgVisible(boolean visible) {
        mRightImg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftTvVisbility(boolean show) {
        mLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the right text button with the given text and, if given, a colour such as "#ffffff".
     */
    public void setRightButton(String text, String color) {
        mRightBtn.setText(text);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read; by then the
        // text is already set, but the button is not made visible.
        if (!TextUtils.isEmpty(color)) {
            mRightBtn.setTextColor(Color.parseColor(color));
        }
        mRightBtn.setVisibility(View.VISIBLE);
    }

    public void setRightTvVisibility(boolean show) {
        mRightBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTvEnable(boolean enable) {
        mRightBtn.setEnabled(enable);
    }

    public void setLeftText(CharSequence text) {
        mLeftBtn.setText(text);
    }

    public void setRightText(CharSequence text) {
        mRightBtn.setText(text);
        // Setting text also shows the button, so call setRightTvVisibility(false) afterwards to
        // keep it hidden.
        mRightBtn.setVisibility(View.VISIBLE);
    }

    public CharSequence getRightText() {
        return mRightBtn.getText();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitleText() {
        return mTitleView.getText();
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * Does not change visibility; call setTitleImgVisible(true) to swap the image in for the text.
     */
    public void setTitleImg(int resId) {
        mTitleImg.setImageResource(resId);
    }

    /**
     * The title image and the title text take turns: showing one hides the other.
     */
    public void setTitleImgVisible(boolean visible) {
        mTitleImg.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTitleView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setTitleImageSize(int width, int height) {
        // The image got its layout params when it was inflated into its container, so they are not
        // null here; the sizes are in pixels.
        ViewGroup.LayoutParams lp = mTitleImg.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mTitleImg.setLayoutParams(lp);
    }

    public void setTitleClickListener(View.OnClickListener listener) {
        // Only the text view gets this listener; the image takes its own through
        // setTitleImgClickListener.
        mTitleView.setOnClickListener(listener);
    }

    public void setTitleImgClickListener(View.OnClickListener listener) {
        mTitleImg.setOnClickListener(listener);
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }
}
