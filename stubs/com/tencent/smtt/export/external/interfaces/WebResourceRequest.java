// Stand-in for the X5 web SDK: its WebResourceRequest, a view of the system web view's request.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    Map<String, String> getRequestHeaders();

    String getMethod();
}
