// Stand-in for the X5 web SDK: the X5 core's web view extension. The system core has none, so
// WebView.getX5WebViewExtension() returns null and nothing implements this.
package com.tencent.smtt.export.external.extension.interfaces;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

public interface IX5WebViewExtension {
    void setWebViewClientExtension(ProxyWebViewClientExtension extension);
}
