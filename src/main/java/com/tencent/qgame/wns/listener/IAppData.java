package com.tencent.qgame.wns.listener;

/**
 * App数据接口
 */
public interface IAppData {
    /**
     * 获取App数据.
     * 
     * @param key Key
     * @return 值对象
     */
    public Object getAppInfo(String key);

    /**
     * 获取当前账号对象
     * 
     * @return 账号对象
     */
    public Object getUidSession();
    
    /**
     * 获取通信的协议CMD
     * 
     * @return Cmd
     */
    public String getWnsCmd();
}
