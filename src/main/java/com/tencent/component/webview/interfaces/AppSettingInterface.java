package com.tencent.component.webview.interfaces;

/**
 * The host app's settings that the web view needs: debug flag, process, version and user-agent
 * parts.
 */
public interface AppSettingInterface {
    boolean isDebugVersion();

    String getProcessName();

    String getSubVersion();

    String getVersionCode();

    String getAppName();

    String getExtraUA();

    /**
     * The " NetType/..." user-agent part, or "" when it is not known.
     */
    String getNetWorkTypeString();

    String getChannelName();
}
