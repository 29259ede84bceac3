package com.tencent.component.webview.webviewplugin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * What a page's host (activity or builder) offers the web view's UI.
 */
public class WebUiUtils {

    /**
     * The page's loading view.
     */
    public interface WebProgressInterface {
        void showLoading();

        void hideLoading();

        void setFinishTips(boolean isShow, String text);
    }

    /**
     * The title bar above the page.
     */
    public interface WebTitleBarInterface {
        void setWebTitle(String title);

        void resetTitleBarTextColor();

        void setTitleBarTextColor(int color);

        void setTitleBgColor(int color);

        void setLeftButton(String text, View.OnClickListener listener);

        void setRightButton(String text, String richTxt, String bgColor, boolean isShow, int drawable, int position,
                            View.OnClickListener listener);

        TextView getRightText();

        ImageView getRightImage();

        void setBackgroundColor(int color);
    }

    /**
     * Other UI the page may ask of its host.
     */
    public interface WebUiMethodInterface {
        void setBottomBarVisible(boolean visible);

        boolean isFullScreen();

        void pullInput(int type, String hint, int maxLen, String commentNum, String callback);
    }
}
