/*
 * Supplies the web view component with login state and the account cookies it sets on pages, all
 * read from the AccountManager singleton. getWebCookie asks the account to update, then builds six
 * pgg_ cookies, each with an empty path and the .qq.com domain. The static getters take a url but
 * ignore it, so every page gets the same values. Both flag methods return 0.
 */
package com.tencent.qgame.livesdk.webview;

import com.tencent.component.webview.cookie.WebCookie;
import com.tencent.component.webview.interfaces.AuthorInterface;

import java.util.ArrayList;

public class WebViewAuthor implements AuthorInterface {

    public String getLoginType() {
        return String.valueOf(AccountManager.getInstance().getLoginType());
    }

    public String getAppId() {
        return AccountManager.getInstance().getAppId();
    }

    public static String getPath() {
        return "";
    }

    /**
     * The leading dot makes each cookie apply to that domain and to its subdomains.
     */
    public static String getDomain() {
        return ".qq.com";
    }

    /**
     * The url argument is unused; the same account value is returned for any page.
     */
    public static String getOpenID(String url) {
        return AccountManager.getInstance().getOpenId();
    }

    public static String getUid(String url) {
        return String.valueOf(AccountManager.getInstance().getUid());
    }

    public static String getAccessToken(String url) {
        return AccountManager.getInstance().getAccessToken();
    }

    @Override
    public ArrayList<WebCookie> getWebCookie(String url) {
        ArrayList<WebCookie> resultList = new ArrayList<>();
        // updateAccount runs before any getter is read, so all six cookie values reflect whatever
        // it loads.
        AccountManager.getInstance().updateAccount();
        resultList.add(new WebCookie("pgg_uid", getUid(url), getPath(), getDomain()));
        resultList.add(new WebCookie("pgg_access_token", getAccessToken(url), getPath(), getDomain()));
        resultList.add(new WebCookie("pgg_openid", getOpenID(url), getPath(), getDomain()));
        resultList.add(new WebCookie("pgg_type", getLoginType(), getPath(), getDomain()));
        resultList.add(new WebCookie("pgg_appid", getAppId(), getPath(), getDomain()));
        // The user type is converted with String.valueOf, as are the uid and login type, so no
        // cookie value is built from a raw number.
        resultList.add(new WebCookie("pgg_user_type", String.valueOf(AccountManager.getInstance().getUserType()), getPath(), getDomain()));
        return resultList;
    }

    @Override
    public boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    @Override
    public int getIsPreGetKey() {
        return 0;
    }

    @Override
    public int getIsCheckCookie() {
        return 0;
    }


}
