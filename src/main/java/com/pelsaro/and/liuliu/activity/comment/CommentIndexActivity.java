/*
 * Hosts the comment-task hub page in a WebView and gives its script a register_js bridge. The
 * page's calls open the history, start or submit screens. They can also fetch a link from the
 * server, share it to WeChat and record the day through SomeTask.lastTaskDay. History is opened
 * for a result, so this page reloads when that screen closes.
 */
package com.pelsaro.and.liuliu.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class CommentIndexActivity extends Comment {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_index);
        webView = findViewById(R.id.activity_commentindex_webview);
        AppUtil.setWebview(webView);

        String page = "https://h5.site.example/html/write/write_index.html";
        String suffix = "ts=" + System.currentTimeMillis();
        String url = LoginInfo.getUrl(getActivity(), page, suffix);
        webView.loadUrl(url);
        // Methods marked @JavascriptInterface are called from the page's script on a WebView
        // background thread, not the UI thread. Each one here only starts an activity or a
        // request.
        webView.addJavascriptInterface(new RegisterJs(getActivity(), webView) {

            @JavascriptInterface
            public void toHistory() {
                Intent intent = new Intent(CommentIndexActivity.this.getActivity(),
                        CommentHistoryListActivity.class);
                // Request code 2 is the one onActivityResult answers with a reload, so the hub is
                // fetched again after the history screen returns.
                CommentIndexActivity.this.startActivityForResult(intent, 2);
            }

            @JavascriptInterface
            public void toStart(String task) {
                // The task comes in as a JSON string. If it does not parse, the stack trace is
                // printed and nothing opens, and the page gets no error back.
                try {
                    JSONObject taskObj = new JSONObject(task);
                    CommentIndexActivity.this.go(taskObj, CommentStartActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmit(String task) {
                try {
                    JSONObject taskObj = new JSONObject(task);
                    CommentIndexActivity.this.go(taskObj, CommentSubmitActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toRead() {
                // The route from api is passed to LoginInfo.getUrl with a null suffix, unlike the
                // page loads, which add a ts value.
                String route = CommentIndexActivity.this.api("/v4/version/url_read");
                String loginUrl = LoginInfo.getUrl(CommentIndexActivity.this.getActivity(), route, null);
                HttpTool.get(CommentIndexActivity.this.getActivity(), loginUrl, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        JSONObject dataJson = json.getJSONObject("data");
                        String url = dataJson.getString("url") + "?uid="
                                + LoginInfo.getUidCode(CommentIndexActivity.this.getActivity());
                        if ("commonUser".equals("topSpeed")) {
                            String text = "优质文章推荐\n点开，读文章" + url;
                            WeixinUtil.share(CommentIndexActivity.this.getActivity(), text);
                        } else {
                            WeixinUtil.shareCard(CommentIndexActivity.this.getWxApi(), "优质文章推荐",
                                    "\n点开，读文章", url);
                        }
                        // Called after the share call returns, in the same callback, so it runs
                        // only when the reply held a url.
                        SomeTask.lastTaskDay(CommentIndexActivity.this.getActivity());
                    }

                });
            }

            @JavascriptInterface
            public void toSubscribe() {
                // Follows the same steps as toRead, but uses the subscribe route and a
                // recommendation text for accounts instead of articles.
                String route = CommentIndexActivity.this.api("/v4/version/url_subscribe");
                String loginUrl = LoginInfo.getUrl(CommentIndexActivity.this.getActivity(), route, null);
                HttpTool.get(CommentIndexActivity.this.getActivity(), loginUrl, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        JSONObject dataJson = json.getJSONObject("data");
                        String url = dataJson.getString("url") + "?uid="
                                + LoginInfo.getUidCode(CommentIndexActivity.this.getActivity());
                        if ("commonUser".equals("topSpeed")) {
                            String text = "优质公众号推荐\n点开，去看看" + url;
                            WeixinUtil.share(CommentIndexActivity.this.getActivity(), text);
                        } else {
                            WeixinUtil.shareCard(CommentIndexActivity.this.getWxApi(), "优质公众号推荐",
                                    "\n点开，去看看", url);
                        }
                        SomeTask.lastTaskDay(CommentIndexActivity.this.getActivity());
                    }
                });
            }

        }, "register_js");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 both reload the hub page. Any other code is ignored.
        switch (requestCode) {
            case 1:
                webView.reload();
                break;
            case 2:
                webView.reload();
                break;
            default:
                break;
        }
    }
}
