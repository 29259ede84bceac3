// Stand-in for the WNS client SDK's callbacks.
package com.tencent.wns.client.inte;

public interface IWnsCallback {

    interface WnsTransferCallback {
        void onTransferFinished(IWnsResult.IWnsTransferResult result);
    }

    interface WnsBindCallback {
        void onBindFinished(IWnsResult.IWnsBindResult result);
    }

    interface WnsUnbindCallback {
        void onUnbindFinished(IWnsResult.IWnsUnbindResult result);
    }
}
