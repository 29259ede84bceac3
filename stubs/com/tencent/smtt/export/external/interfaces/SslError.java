// Stand-in for the X5 web SDK: its SslError, a view of the system web view's certificate error.
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

public interface SslError {
    SslCertificate getCertificate();

    int getPrimaryError();
}
