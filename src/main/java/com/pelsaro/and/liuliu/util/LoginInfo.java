/*
 * Keeps the signed-in user's uid, uid_code and login_token in storage through SPUtil, and caches
 * them in the static li that the static getters read. isLogin(Context) loads li from storage when
 * it is null. login writes a complete record to storage, and logout clears both the cache and
 * storage. getLoginParam, getUrl and url build a login query string from the cached values and add
 * it to request URLs.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelsaro.and.liuliu.MainActivity;

import java.net.URLEncoder;

public class LoginInfo {
    private static final String key_uid = "uid";
    private static final String key_uid_code = "uid_code";
    private static final String key_login_token = "login_token";
    private static final String key_login_flag = "login_flag";
    private static final String key_login_info_str = "login_info_str";

    /**
     * This is the process-wide cache of the credentials. Null means not loaded or cleared, and
     * that is the only case in which isLogin(Context) rereads storage.
     */
    public static LoginInfo li = null;

    public int flag;
    public String info_str;
    public String uid;
    public String uid_code;
    public String login_token;

    public LoginInfo(String uid, String uid_code, String login_token) {
        this.uid = uid;
        this.uid_code = uid_code;
        this.login_token = login_token;
    }

    public LoginInfo(String uid, String uid_code, String login_token, int flag, String info_str) {
        this.uid = uid;
        this.uid_code = uid_code;
        this.login_token = login_token;
        this.flag = flag;
        this.info_str = info_str;
    }

    public static String getUid(Context context) {
        return isLogin(context) ? li.uid : null;
    }

    public static String getUidCode(Activity context) {
        return isLogin(context) ? li.uid_code : null;
    }

    public static String getLoginToken(Activity context) {
        return isLogin(context) ? li.login_token : null;
    }

    /**
     * A record counts as logged in only when all three credentials are non-null. flag and info_str
     * are never checked.
     */
    public boolean isLogin() {
        return uid != null && uid_code != null && login_token != null;
    }

    public static boolean isLogin(Context context) {
        if (li == null) readLoginInfo(context);//最后一种情况，重读，多线程操作有冲突风险
        return li != null && li.isLogin() ;
    }

    /**
     * A missing or empty stored flag gives 0. A non-numeric one such as "abc" makes
     * Integer.valueOf throw, and the catch then leaves li null, so the user reads as logged out.
     */
    public static void readLoginInfo(Context context) {
        try {
            String uid = SPUtil.read(context, key_uid);
            String uid_code = SPUtil.read(context, key_uid_code);
            String login_token = SPUtil.read(context, key_login_token);
            String sflag = SPUtil.read(context, key_login_flag);
            int flag = 0;
            if (!TextUtils.isEmpty(sflag))
                flag = Integer.valueOf(sflag);
            String info_str = SPUtil.read(context, key_login_info_str);
            li = new LoginInfo(uid, uid_code, login_token, flag, info_str);
        } catch (Exception e) {
            e.printStackTrace();
            li = null;
        }
    }

    /**
     * Nothing is written unless the record is complete. Only storage is changed and the cached li
     * stays as it was, so new values are seen only after li becomes null and is reread.
     */
    public static void login(Activity context, LoginInfo li) {
        if (li.isLogin()) {
            SPUtil.write(context, key_uid, li.uid);
            SPUtil.write(context, key_uid_code, li.uid_code);
            SPUtil.write(context, key_login_token, li.login_token);
            SPUtil.write(context, key_login_flag, li.flag);
            SPUtil.write(context, key_login_info_str, li.info_str);
        }
    }

    public static void logout(Activity context) {
        li = null;
        SPUtil.remove(context, key_uid);
        SPUtil.remove(context, key_uid_code);
        SPUtil.remove(context, key_login_token);
        SPUtil.remove(context, key_login_flag);
        SPUtil.remove(context, key_login_info_str);
        SPUtil.setIsBindPush(context, 2);
    }

    /**
     * Returns "" when the cache holds no complete login, without rereading storage. Otherwise it
     * returns a query opening with '?' whose uid parameter carries uid_code, and the URL-encoded
     * token, so "a b+c" becomes "a+b%2Bc".
     */
    public static String getLoginParam(Context context) {
        if (li != null && li.isLogin()) {
            try {
                return "?uid=" + li.uid_code
                        + "&login_token=" + URLEncoder.encode(li.login_token, "UTF-8");
            } catch (Exception e) {
                //强制下重登
                li = null;
                AppUtil.redirectToActivity(context, MainActivity.class);
                return null;
            }
        }
        return "";
    }

    /**
     * With param "page=2", this prepends '&' because the param is longer than one character. A
     * logged-in user then gets url + "?uid=...&login_token=..." + "&page=2", and a logged-out user
     * gets url + "?page=2".
     */
    public static String getUrl(Context context, String url, String param) {
        if (AppUtil.isBlank(param)) param = "";
        if (param.length() > 1 && !param.startsWith("&")) param = "&" + param;
        String login = getLoginParam(context);
        // Logged out there is no login query, so the first parameter opens the query itself.
        if (AppUtil.isBlank(login) && param.startsWith("&")) param = "?" + param.substring(1);
        return url + login + param;
    }

    /**
     * With params ("a=1", "b=2"), the param string is "&a=1&b=2", and it is placed after the login
     * query as in getUrl. With no params, only the login query is added.
     */
    public static String url(Activity context, String base_url, String... params) {
        String param = "";
        if (params != null && params.length > 0) {
            param = "&" + AppUtil.join(params, "&");
        }
        String login = LoginInfo.getLoginParam(context);
        if (AppUtil.isBlank(login) && param.startsWith("&")) param = "?" + param.substring(1);
        return base_url + login + param;
    }
}
