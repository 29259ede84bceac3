// Stand-in for the MSDK sign-in service's login record.
package com.tencent.msdk.api;

/**
 * A login record; flag 0 marks a valid one, anything else (the default -1) none.
 */
public class LoginRet {
    public int flag = -1;
    public String open_id;
}
