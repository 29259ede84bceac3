package com.tencent.qgame.live.data.model;

/**
 * Function: 上报用户配置rsp Info
 */

public class UserConfigRspInfo {

    //日志级别
   public int logLevel;
    //DumpYUV文件功能开关
    public int dumpYUVEnabled;
    //DumpFlv文件功能开关
    public int dumpFlvEnabled;
}
