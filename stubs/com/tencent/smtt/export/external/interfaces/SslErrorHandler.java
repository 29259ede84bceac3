// Stand-in for the X5 web SDK: its SslErrorHandler, handing on to the system one.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
