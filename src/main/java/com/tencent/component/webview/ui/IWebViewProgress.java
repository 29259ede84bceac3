package com.tencent.component.webview.ui;

/**
 * A view showing a page's load progress.
 */
public interface IWebViewProgress {
}
