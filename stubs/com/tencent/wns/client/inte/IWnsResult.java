// Stand-in for the WNS client SDK's result types handed to the callbacks.
package com.tencent.wns.client.inte;

public interface IWnsResult {

    /**
     * 0 on success, else a WNS transport error.
     */
    int getWnsCode();

    interface IWnsTransferResult extends IWnsResult {
        /**
         * The reply bytes of the business server.
         */
        byte[] getBusiBuffer();
    }

    interface IWnsBindResult extends IWnsResult {
    }

    interface IWnsUnbindResult extends IWnsResult {
    }
}
