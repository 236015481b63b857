/*
 * Checks login on every resume, so the ID appears as soon as the user comes back from logging in.
 */
package com.pelsaro.and.liuliu;

import com.pelsaro.and.liuliu.util.LoginInfo;

/**
 * 用户相关页面（首页、徒弟列表）的基类：已登录时标题栏显示用户ID
 */
public class BaseExtActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        if (LoginInfo.isLogin(this)) {
            showUid();
        }
    }
}
