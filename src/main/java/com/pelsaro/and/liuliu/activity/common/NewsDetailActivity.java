/*
 * Opens a news-app web page in a WebView set up by AppUtil.setWebview, with login parameters added
 * by LoginInfo.getUrl plus a millisecond ts value. It exposes a RegisterJs bridge as register_js,
 * whose extra toPointsLog method lets page script open NewsPointsLogActivity.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class NewsDetailActivity extends BaseActivity{
   private WebView wv;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // ts changes on every launch, so each request URL is different.
        String url = LoginInfo.getUrl(NewsDetailActivity.this, "https://h5.newsapp.example/html/user/news_detail.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this,wv){
            @JavascriptInterface
            public void toPointsLog(){
                Intent intent = new Intent(NewsDetailActivity.this.getActivity(), NewsPointsLogActivity.class);
                NewsDetailActivity.this.startActivity(intent);
            }
        },"register_js");
    }
}
