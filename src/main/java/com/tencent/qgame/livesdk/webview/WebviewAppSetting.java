/*
 * Reports the SDK's fixed identity values and some device-derived strings to the web view
 * component. Debug mode is the inverse of the public-version flag. The extra user agent appends
 * the device IMEI, and the network string is built from the current connection type. The process
 * name, extra user agent and network strings all begin with a space.
 */
package com.tencent.qgame.livesdk.webview;

import com.tencent.component.utils.DeviceInfoUtil;
import com.tencent.component.utils.netinfo.NetInfoUtil;
import com.tencent.component.webview.interfaces.AppSettingInterface;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.LiveSdkConstants;

public class WebviewAppSetting implements AppSettingInterface {

    public WebviewAppSetting() {
    }

    @Override
    public boolean isDebugVersion() {
        return !LiveSdkConstants.IS_PUBLIC_VERSION;
    }

    @Override
    public String getProcessName() {
        return " qgame";
    }

    @Override
    public String getSubVersion() {
        return "0.0.1-alpha";
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(1);
    }

    @Override
    public String getAppName() {
        return "com.tencent.qgamekit";
    }

    @Override
    public String getExtraUA() {
        // The IMEI is read through the application context from LiveSdkManager, not through a
        // context passed in, so this works without any activity.
        return " IMEI/" + DeviceInfoUtil.getIMEI(LiveSdkManager.getInstance().getApplication().getApplicationContext());
    }

    /**
     * 网络类型 接口定义
     */
    @Override
    public String getNetWorkTypeString() {

        // The empty string is returned when neither Wi-Fi nor mobile data is connected, or when
        // the mobile type matches no case below.
        String netType = "";
        // Wi-Fi is checked first, so a device with both connections reports WIFI.
        if (NetInfoUtil.isWifiConn(LiveSdkManager.getInstance().getApplication())) {
            netType = " NetType/WIFI";

        } else if (NetInfoUtil.isMobileConn(LiveSdkManager.getInstance().getApplication())) {
            int netWorkType = NetInfoUtil.getMobileInfo(LiveSdkManager.getInstance().getApplication());
            switch (netWorkType) {
                case NetInfoUtil.MOBILE_2G:
                    netType = " NetType/2G";
                    break;
                case NetInfoUtil.MOBILE_3G:
                    netType = " NetType/3G";
                    break;
                case NetInfoUtil.MOBILE_4G:
                    netType = " NetType/4G";
                    break;
                // -1 and MOBILE_UNKNOWN both map to UNKNOWN; any other unmatched value leaves
                // netType empty.
                case -1:
                case NetInfoUtil.MOBILE_UNKNOWN:
                    netType = " NetType/UNKNOWN";
                    break;
            }
        }
        return netType;
    }

    @Override
    public String getChannelName() {
        return DeviceInfoUtil.getChannelName(LiveSdkManager.getInstance().getApplication(), "InstallChannel");
    }


}
