package com.tencent.qgame.wns.listener;

/**
 * Wns事件监听
 */
public interface IWnsReportEvent {
	
	/**
	 * 当wns执行发包流程的时候激发该事件
	 * @param startTime wns发包流程开始的时间
	 */
	public void onWnsSendBegin(long startTime);
	
	/**
	 * 当wns执行发包流程的时候在预处理阶段激发事件
	 *  如果wns启动发包动作则执行onWnsSendInit()
	 *  
	 * @param reqCmd 发送命令
	 */
	public void onWnsSendInit(String reqCmd);
   
	/**
	 * 当wns执行发包失败的时候激发事件
	 * 
	 * @param errCode 出错代码
	 */
	public void onWnsSendError(int errCode);
	
	/**
	 * 当wns执行发包完成的时候激发事件
	 */
	public void onWnsSendEnd();
	
	/**
	 * 当wns接收开始处理报文的时候激发事件
	 */
	public void onWnsSuccess(int resultCode);
	
	/**
	 * 当wns执行接受失败的时候激发事件
	 * 
	 * @param errCode 出错代码
	 */
	public void onWnsError(int errCode);
	
	/**
	 * 当wns执行接受完成时
	 */
	public void onResultSuccess();
	
	/**
	 * 当wns执行接受出错的时候
	 * @param errCode 出错代码
	 */
	public void onResultError(int errCode);
	
	/**
	 * 当wns执行接受完成时实时传输的信息
	 * @param totalSize 总共文件大小
	 * @param receiveSize 当前处理文件的尺寸
	 */
	public void onTransferFinished(long totalSize, long receiveSize);
	
	
}
