/*
 * Shows the beginners' tutorial page in a WebView with JavaScript and DOM storage enabled, and a
 * plain WebChromeClient attached.
 */
package com.pelsaro.and.liuliu.activity.douyin.live;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;

/**
 * 爆音直播 新手教程
 */

public class DyLiveNewerTechActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy_live_newer_tech);
        setActionBarTitle("爆音直播新手教程");
        setActionBarSubtitle("");
        WebView wv = findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        String tsUrl = "https://h5.liveapp.example/html/live/teach_dy_live.html";
        // The timestamp is appended directly with "?ts=" instead of through LoginInfo.getUrl, so
        // no login parameters are added to this URL.
        String url = tsUrl + "?ts=" + System.currentTimeMillis();
        wv.loadUrl(url);

    }
}
