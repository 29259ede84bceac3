package com.tencent.component.webview.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a page's video while it plays full screen.
 */
public class VideoContainer extends FrameLayout {
    public VideoContainer(Context context) {
        super(context);
    }
}
