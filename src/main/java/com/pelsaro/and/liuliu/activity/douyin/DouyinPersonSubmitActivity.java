/*
 * Collects a first profile link from the H5 page in wv, verifies it, and gives the page the markup
 * of the linked profile. Verification and capture go through a second WebView, webView, which
 * loads the link and reports its rendered html to local_obj. The page's openDialog/closeDialog and
 * getHtmlLink drive a loading dialog that mHandler creates on the main thread. When a fetched body
 * contains tip, webView loads the link; MyWebViewClient then calls showSource, whose result
 * reaches the page's saveLink and ends the dialog.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DouyinPersonSubmitActivity extends BaseActivity {

    private WebView wv;
    /**
     * Never shown to the page; it only loads the user's link so showSource can read the result.
     */
    private WebView webView;
    /**
     * Assigned only inside mHandler, so it stays null until a message 1 has been handled.
     */
    private Dialog dialog;

    /**
     * Dialogs must be built on the main thread, and bridge calls run on a background thread, so
     * they send message 1 to this handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:

                    if(getActivity() != null){
                        dialog = Alert.loading(getActivity(), "正在验证中...", null);
                    }
                    break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_person_submit);

        webView = findViewById(R.id.webview);
        // Required for the delayed javascript: call that onPageFinished injects.
        webView.getSettings().setJavaScriptEnabled(true);
        try{
            webView.getSettings().setBlockNetworkImage(false);
            // setMixedContentMode was added in API 21. Allowing all mixed content keeps http
            // resources on an https profile page from being blocked.
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // ts carries the current time in milliseconds to defeat caching of the form page.
        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/douyin/douyin_person.html", "ts="+System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void openDialog(){
                DouyinPersonSubmitActivity.this.mHandler.sendEmptyMessage(1);
            }

            @JavascriptInterface
            public void closeDialog(){
                if(DouyinPersonSubmitActivity.this.dialog != null){
                    DouyinPersonSubmitActivity.this.dialog.dismiss();
                }
            }

            @JavascriptInterface
            public String getLink(String txt){
                // Maps a missing URL to "", so the script never receives null.
                String url = AppUtil.regUrlFromStr(txt);
                if(url == null){
                    url = "";
                }
                return url;
            }

            @JavascriptInterface
            public void getHtmlLink(final String txt, final String func, final String tip){
                // Queued before the link is parsed, so both branches below have to dismiss the
                // dialog this creates.
                DouyinPersonSubmitActivity.this.mHandler.sendEmptyMessage(1);
                final String url = AppUtil.regUrlFromStr(txt);
                // String.valueOf logs "null" when no URL was found.
                Log.d("url=", String.valueOf(url));
                if(url != null){
                    // Starts HttpGet from the main thread, which its callback also relies on when
                    // it calls webView.loadUrl.
                    DouyinPersonSubmitActivity.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new HttpGet(url){
                                @Override
                                protected void after(String result) {
                                    // Example: if tip is text printed only on profile pages, a
                                    // shop or video link fails here and the dialog closes. A
                                    // profile link is handed to webView.
                                    if(!result.contains(tip)){
                                        alert("请输入正确的个人中心链接");
                                        DouyinPersonSubmitActivity.this.dialog.dismiss();
                                    }else{
                                        // load the page in the hidden view so its html can be read back
                                        DouyinPersonSubmitActivity.this.webView.loadUrl(url);
                                    }
                                }
                            }.go();
                        }
                    });
                } else {
                    // No link in the text: say so and close the spinner (queued after the message that shows it).
                    DouyinPersonSubmitActivity.this.mHandler.post(() -> {
                        alert("请输入正确的个人中心链接");
                        DouyinPersonSubmitActivity.this.dialog.dismiss();
                    });
                }
            }
        }, "register_js");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages and runnables, so nothing builds or dismisses a dialog for a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(final String html) {

            // evaluateJavascript requires API 19, so earlier versions show an alert with the SDK
            // level instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                try {
                    final JSONObject res = new JSONObject();

                    // Greedy over any character, this spans from the first "<div " to the last
                    // "</div>". Example: x<div a>p</div>y<div>q</div>z yields <div
                    // a>p</div>y<div>q</div>.
                    Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                    Matcher m = p.matcher(html);

                    // When no div is present, the page is still called, with an empty object {}.
                    if(m.find()){
                        // UTF-8 bytes keep Chinese text intact, and Base64 turns the markup into
                        // plain text that can sit inside a JSON string.
                        String s = Base64.encodeToString(m.group().getBytes("UTF-8"), Base64.DEFAULT);
                        res.put("html", s);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // res.toString() is inlined as a script literal, giving
                            // saveLink({"html":"..."}). The callback ignores whatever saveLink
                            // returns.
                            wv.evaluateJavascript("(saveLink)("+res.toString()+")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });

                            dialog.dismiss();

                            SPUtil.setThirdAppDataDouyin2(getActivity(), null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Alert.alert(getActivity(), "版本不支持："+Build.VERSION.SDK_INT);
                dialog.dismiss();
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {

        /**
         * Returning true after loading the URL here keeps every redirect in webView, so the final
         * profile page is the one that is read.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // hand the rendered page html back to InJavaScriptLocalObj.showSource
            view.loadUrl("javascript:" +
                    "setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
        }
    }

}
