/*
 * Reads the current login's openid from the MSDK platform through reflection, so this code loads
 * and runs even when MSDK is absent. A LoginRet instance is created, filled by the static
 * WGGetLoginRecord call, and its flag and open_id fields are read. Any failure gives an empty
 * string.
 */
package com.tencent.gsdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 封装对msdk接口的访问（通过反射调用）
 */
public class MSDKApi {

    public static String getOpenid() {

        String openid = "";
        Field flag_field;
        Class wgplatformCls;
        Class loginRetCls;
        try {
            wgplatformCls = Class.forName("com.tencent.msdk.api.WGPlatform");
            loginRetCls = Class.forName("com.tencent.msdk.api.LoginRet");
        } catch (ClassNotFoundException e) {
            Logger.e("ClassNotFoundException, msg:" + e.getMessage());
            // Without both MSDK classes the result is the empty string.
            return openid;
        }

        try {
            Object loginRetObj = loginRetCls.newInstance();

            Method m_getrecord = wgplatformCls.getMethod("WGGetLoginRecord", loginRetCls);
            // WGGetLoginRecord is static, so the receiver is null; it writes its result into
            // loginRetObj.
            m_getrecord.invoke(null, loginRetObj);

            flag_field = loginRetCls.getField("flag");
            if (flag_field.getType().getName().equals("int")) {
                int flag = flag_field.getInt(loginRetObj);
                // Only a flag of 0 leads to open_id being read.
                if (flag == 0) {

                    Field openid_field = loginRetCls.getField("open_id");
                    if (openid_field.getType().getName().equals(String.class.getName())) {

                        openid = String.valueOf(openid_field.get(loginRetObj));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Exception occur, msg:" + e.getMessage());
        }

        return openid;
    }
}
