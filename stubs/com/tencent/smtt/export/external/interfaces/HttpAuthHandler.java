// Stand-in for the X5 web SDK: its HttpAuthHandler, handing on to the system one.
package com.tencent.smtt.export.external.interfaces;

public interface HttpAuthHandler {
    void cancel();
}
