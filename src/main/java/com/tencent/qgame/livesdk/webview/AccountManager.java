/*
 * Keeps the SDK's current login account in a process-wide singleton and answers account queries,
 * with fallback values when no account is set. The account comes from one of three places: a test
 * account, which wins whenever one is set; the host's UserAccountListener, asked again on each
 * updateAccount; or a direct setAccount. isLogin re-reads the account before it answers, while the
 * other getters return whatever was stored last.
 */
package com.tencent.qgame.livesdk.webview;

import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.ReportFields;
import com.tencent.qgame.livesdk.bridge.UserAccountListener;
import com.tencent.qgame.livesdk.live_media.LiveBroadcastManager;
import com.tencent.qgame.livesdk.util.LiveSdkReportUtils;

public class AccountManager {

    private UserAccountListener mUserAccountListener;
    /**
     * Null means logged out; the getters then return "" for token, openId and appId, 0 for login
     * and user type, and -1 for the uid.
     */
    private Account mAccount;
    private Account mTestAccount;

    private static AccountManager sInstance = null;

    public static AccountManager getInstance()
    {
        if(sInstance == null)
        {
            synchronized (AccountManager.class)
            {
                if(sInstance == null)
                {
                    sInstance = new AccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The account is refreshed from the new listener before the login and config requests start,
     * so it is already stored when they run; both config requests use the game ID current at this
     * call.
     */
    public void setUserAccountListener(UserAccountListener listener)
    {
        mUserAccountListener = listener;
        updateAccount();
        LiveDataManager.getInstance().loginAuth();
        LiveDataManager.getInstance().getUserConfig(LiveBroadcastManager.instance().getGameID());
        LiveDataManager.getInstance().getModelConfig(LiveBroadcastManager.instance().getGameID());
    }

    public void setAccount(Account account)
    {
        mAccount = account;
        LiveDataManager.getInstance().loginAuth();
    }

    public Account getAccount(){
        return mAccount;
    }

    /**
     * With neither a test account nor a listener, mAccount keeps its last value, such as one from
     * setAccount. On the listener path a report is sent before the result is checked, carrying the
     * new account's login type (0 when it is null), and the uid is copied from the cached user
     * profile when one exists.
     */
    public void updateAccount()
    {
        if(mTestAccount != null)
        {
            mAccount = mTestAccount;
        }else
        {
            if(mUserAccountListener != null)
            {
                mAccount = mUserAccountListener.getUserAccount();
                LiveSdkReportUtils.reportEvent(new ReportFields("14010301").setFlagInfo(String.valueOf(this.getLoginType())));
                if(mAccount == null){
                    LiveSdkReportUtils.reportEvent(new ReportFields("14010302"));
                }else{
                    if(LiveDataManager.getInstance().mUserProfile != null){
                        mAccount.setUid(LiveDataManager.getInstance().mUserProfile.uid);
                    }
                    LiveSdkReportUtils.reportEvent(new ReportFields("14010303"));
                }
            }
        }
    }

    public String getAccessToken()
    {
        return mAccount == null? "" : mAccount.accessToken;
    }

    public String getOpenId()
    {
        return mAccount == null? "" : mAccount.openId;
    }

    public int getLoginType()
    {
        return mAccount == null? 0 :mAccount.loginType;
    }

    public long getUid(){
        return  mAccount == null?-1:mAccount.getUid();
    }

    public boolean isLogin()
    {
        updateAccount();
        return mAccount != null;
    }

    public String getAppId(){
        return  mAccount == null?"":mAccount.appId;
    }

    public int getUserType(){
        return  mAccount == null?0:mAccount.userType;
    }

    //for test
    public void setTestAccount(Account account)
    {
        mTestAccount = account;
    }

    public void removeUserAccountListener()
    {
        mUserAccountListener = null;
    }
}
