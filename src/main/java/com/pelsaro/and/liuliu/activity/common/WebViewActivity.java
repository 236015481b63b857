/*
 * Shows a given page in a WebView under a given title, injects ads through WNAds, and lets the
 * page start the shot task screens through a JavaScript bridge. go packs the URL and title into
 * extras, and onCreate reads them and configures the view. onResume loads the URL and registers
 * the bridge each time the activity comes to the front. Back presses walk the page history before
 * leaving the activity.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.shot.ShotStart;
import com.pelsaro.and.liuliu.activity.shot.ShotSubmit;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;

public class WebViewActivity extends BaseTaskActivity {
    private String url;
    private String title;
    private WebView wv;

    public static void go(Context activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // A blank or null title falls back to the 66联盟 label.
        bundle.putString("title", AppUtil.isBlank(title) ? "66联盟" : title);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_web_view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }
        setActionBarTitle(title);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        new WNAds().inflateAds(wv, AdvertUtil.getAdsProperties("fast"), new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Links that AppUtil.openOtherSite does not handle load in this same view;
                // returning true in both cases stops the WebView from navigating on its own.
                if (!AppUtil.openOtherSite(WebViewActivity.this, url, link)) view.loadUrl(link);
                return true;
            }
        }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning from another screen reloads the page from url
        // instead of keeping where the user had browsed.
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toStart(String id) {
                try {
                    JSONObject jsonObject = new JSONObject(id);
                    WebViewActivity.this.go(jsonObject, ShotStart.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmit(String id) {
                try {
                    JSONObject jsonObject = new JSONObject(id);
                    WebViewActivity.this.go(jsonObject, ShotSubmit.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "register_js");
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps within the page only when it has history; otherwise normal back handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    protected void setTaskRequire(JSONObject task) {
    }

    @Override
    protected void toIndex() {

    }

}
