/*
 * Shows the privacy policy: a titled screen whose WebView, set up through AppUtil.setWebview,
 * loads the fixed H5.app_policy page with no login data or script bridge.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.H5;

public class AppPolicy extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_policy);
        setActionBarTitle("隐私政策");

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        wv.loadUrl(H5.app_policy);
    }
}
