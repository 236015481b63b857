/*
 * Hosts the WeChat task index page in a WebView and turns calls from that page into app actions.
 * When it is started with openAdvert set, ads are inflated into the WebView and its link clicks
 * are routed. The bridge methods open the history screen, start a video or comment task from JSON
 * the page passes in, or fetch a read or subscribe link from the server and share it to WeChat.
 * onResume reloads the page at most once per ten seconds. Extending WXVideo gives it the inherited
 * go, api and getWxApi helpers.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.comment.CommentStartActivity;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class WXTaskIndexActivity extends WXVideo {

    private WebView webView;
    /**
     * Set when the activity is constructed, so the first onResume that follows onCreate is under
     * ten seconds and does not reload the page that was just loaded.
     */
    private long ts_refresh = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxtask);
        webView = findViewById(R.id.wv);

        AppUtil.setWebview(webView);

        String url = LoginInfo.getUrl(this, "https://h5.example/html/wxtask/wx_index.html", "ts=" + System.currentTimeMillis());

        // Defaults to false when the launching Intent has no such extra, so ads are inflated only
        // when a caller sets it true.
        boolean openAdvert = getIntent().getBooleanExtra("openAdvert", false);
        if (openAdvert) {
            WNAds wnAds = new WNAds();
            wnAds.inflateAds(webView, AdvertUtil.getAdsProperties("read"), new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    if (!AppUtil.openOtherSite(WXTaskIndexActivity.this, url, link)) view.loadUrl(link);
                    return true;
                }
            }, null);
        }

        webView.loadUrl(url);

        // Android calls these bridge methods on a WebView background thread, not on the UI thread.
        webView.addJavascriptInterface(new RegisterJs(this, webView) {

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(getActivity(), WXTaskHistoryActivity.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void startTask(String details_json) {
                try {
                    // If the page passes malformed JSON, this throws and the exception is only
                    // printed, so no task screen opens.
                    JSONObject jo = new JSONObject(details_json);
                    go(jo, WXVideoStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @JavascriptInterface
            public void toStart(String details_json) {
                try {
                    JSONObject jo = new JSONObject(details_json);
                    go(jo, CommentStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toRead() {
                // No extra query is added here, unlike the timestamp used for the page URLs.
                String url = LoginInfo.getUrl(getActivity(), api("/v4/version/url_read"), null);
                HttpTool.get(getActivity(), url, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject jo) throws Exception {
                        JSONObject data = jo.getJSONObject("data");
                        // The uid code is joined to the server url with a literal '?' as its query
                        // parameter.
                        final String taskurl = data.getString("url") + "?uid=" + LoginInfo.getUidCode(getActivity());
                        if ("commonUser".equals("topSpeed")) {
                            WeixinUtil.share(getActivity(), "优质文章推荐" + "\n" + "点开，读文章" + taskurl);
                        } else {
                            WeixinUtil.shareCard(getWxApi(), "优质文章推荐", "\n" + "点开，读文章", taskurl);
                        }
                        // Runs after either share call returns, so the task day is recorded as
                        // soon as sharing has been started.
                        SomeTask.lastTaskDay(getActivity());
                    }
                });
            }

            @JavascriptInterface
            public void toSubscribe() {
                // Same flow as toRead but for the subscribe link; only the endpoint and the share
                // text differ.
                String url = LoginInfo.getUrl(getActivity(), api("/v4/version/url_subscribe"), null);
                HttpTool.get(getActivity(), url, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject jo) throws Exception {
                        JSONObject data = jo.getJSONObject("data");
                        final String taskurl = data.getString("url") + "?uid=" + LoginInfo.getUidCode(getActivity());
                        if ("commonUser".equals("topSpeed")) {
                            WeixinUtil.share(getActivity(), "优质公众号推荐" + "\n" + "点开，去看看" + taskurl);
                        } else {
                            WeixinUtil.shareCard(getWxApi(), "优质公众号推荐", "\n" + "点开，去看看", taskurl);
                        }
                        SomeTask.lastTaskDay(getActivity());
                    }
                });
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when more than 10000 ms have passed since the last refresh. For example,
        // returning after 12 s reloads and restarts the timer, while returning after 4 s does
        // nothing.
        if (System.currentTimeMillis() - ts_refresh > 10000) {
            ts_refresh = System.currentTimeMillis();
            webView.reload();
        }
    }
}
