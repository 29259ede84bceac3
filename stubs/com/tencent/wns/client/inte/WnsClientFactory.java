// Stand-in for the WNS client SDK's factory: one WnsService per process.
package com.tencent.wns.client.inte;

public class WnsClientFactory {
    private static final WnsService SERVICE = new WnsService();

    public static WnsService getThirdPartyWnsService() {
        return SERVICE;
    }
}
