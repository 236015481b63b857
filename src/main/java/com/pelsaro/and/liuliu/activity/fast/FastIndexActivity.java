/*
 * Web version of the fast-task home page: a WebView shows the page, and a JavaScript bridge lets
 * the page open the native screens for starting a task, audit, history, support and personal info.
 * The page is reloaded when the user comes back after more than ten seconds away, and an ad can be
 * placed into the same WebView when the launching intent asks for it.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.index.Kefu;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import org.json.JSONObject;

public class FastIndexActivity extends Fast {
  private WebView wv;
  /**
   * Starts at creation time, so the first onResume right after onCreate does not reload the page
   * that was just loaded.
   */
  private long ts_refresh = System.currentTimeMillis();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fast_index);
    StatisticsUtil.access(this.getActivity(), 2);
    this.wv = (WebView) findViewById(R.id.wv);
    AppUtil.setWebview(this.wv);
    String url = LoginInfo.getUrl(this, "https://h5.app.example/html/fast/fast_index.html", "ts=" + System.currentTimeMillis());
    // Only launches that set openAdvert to true, such as the links from the native index's no-task
    // panel, put an ad into the WebView.
    if (this.getIntent().getBooleanExtra("openAdvert", false)) {
      new WNAds().inflateAds(wv, AdvertUtil.getAdsProperties("fast"), new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
          // The link is opened outside when openOtherSite returns true and loaded in this WebView
          // otherwise; returning true means the WebView does not load it by itself.
          if (!AppUtil.openOtherSite(FastIndexActivity.this, url, link)) view.loadUrl(link);
          return true;
        }
      }, null);
    }
    wv.loadUrl(url);
    wv.addJavascriptInterface(new RegisterJs(this, wv) {
      @JavascriptInterface
      public void startTask(String str) {
        try {
          JSONObject task = new JSONObject(str);
          FastIndexActivity.this.go(task, FastStartActivity.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @JavascriptInterface
      public void toAudit() {
        Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastAuditActivity.class);
        FastIndexActivity.this.startActivity(intent);
      }

      @JavascriptInterface
      public void toHistory() {
        Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastHistoryList.class);
        FastIndexActivity.this.startActivity(intent);
      }

      @JavascriptInterface
      public void toHistory1() {
        Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastHistoryListActivity.class);
        FastIndexActivity.this.startActivity(intent);
      }

      @JavascriptInterface
      public void toCancelTeach(String url) {
        Intent intent = new Intent(FastIndexActivity.this.getActivity(), Kefu.class);
        intent.putExtra("kfurl", url);
        FastIndexActivity.this.startActivity(intent);
      }

      @JavascriptInterface
      public void toPerson() {
        Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastPersonSubmitActivity.class);
        FastIndexActivity.this.startActivity(intent);
      }

      @JavascriptInterface
      public void toShowPerson() {
        Intent intent = new Intent(FastIndexActivity.this.getActivity(), FastPersonShowActivity.class);
        FastIndexActivity.this.startActivity(intent);
      }
    }, "register_js");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The ten-second window is measured from the last reload; for example, coming back after 5 s
    // does nothing, and after 12 s it reloads and restarts the window.
    if (System.currentTimeMillis() - this.ts_refresh > 10 * 1000) {
      this.ts_refresh = System.currentTimeMillis();
      wv.reload();
    }
  }
}
