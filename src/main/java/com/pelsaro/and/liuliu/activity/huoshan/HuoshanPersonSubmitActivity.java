/*
 * Lets the user add a profile entry by pasting a link to their personal page. Two WebViews
 * cooperate: wv shows the form page and exposes register_js, while webView loads the pasted link
 * and, after each page finishes, runs a script that returns the page's HTML through local_obj.
 * showSource keeps the span from the first div to the last closing div, Base64-encodes it and
 * passes it to the form page's saveLink function, then closes the loading dialog. The dialog is
 * always created on the main thread by mHandler message 1 and can be dismissed by several of these
 * paths.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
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

public class HuoshanPersonSubmitActivity extends BaseActivity {
    private WebView webView;
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_person_submit);
        webView = (WebView) findViewById(R.id.webview);
        //设置Web视图
        webView.getSettings().setJavaScriptEnabled(true);
        try {
            // Wrapped in try because a settings failure should not stop the screen from opening.
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= 21) {
                // setMixedContentMode exists from API 21; ALWAYS_ALLOW lets an https page in
                // webView load http resources.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered before webView loads anything, so the script injected by
        // MyWebViewClient.onPageFinished finds window.local_obj.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());
        wv =  (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl ( this , "https://h5.webapp.example/html/huoshan/huoshan_person.html" , "ts=" + System.currentTimeMillis() );
        wv.loadUrl ( url );
        wv.addJavascriptInterface ( new RegisterJs ( this, wv ) {


            // Sends message 1 instead of building the dialog on the bridge thread, so it is always
            // created on the main thread that owns mHandler.
            @JavascriptInterface
            public void openDialog(){
                HuoshanPersonSubmitActivity.this.mHandler.sendEmptyMessage(1);
            }

            // Does nothing until message 1 has created a dialog.
            @JavascriptInterface
            public void closeDialog(){
                if(HuoshanPersonSubmitActivity.this.dialog!=null)
                    HuoshanPersonSubmitActivity.this.dialog.dismiss();
            }

            // Returns an empty string instead of null when text holds no URL.
            @JavascriptInterface
            public String getLink(String text){
                String url = AppUtil.regUrlFromStr(text);
                return url == null?"":url;
            }

            // Shows the spinner, extracts the first URL from text, fetches it, and loads it in
            // webView only if the response contains tip; a response without tip ends with a
            // message and a closed spinner.
            @JavascriptInterface
            public void getHtmlLink(String text, final String func, final String tip){
                HuoshanPersonSubmitActivity.this.mHandler.sendEmptyMessage(1);
                final String url = AppUtil.regUrlFromStr(text);
                if(url != null){
                    // The fetch is started from the UI thread rather than from the calling bridge
                    // thread.
                    HuoshanPersonSubmitActivity.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new HttpGet(url){
                                @Override
                                protected void after(String result) {
                                    if(!result.contains(tip)){
                                        alert("请输入正确的个人中心链接");
                                        HuoshanPersonSubmitActivity.this.dialog.dismiss();
                                        return;
                                    }
                                    // Loading the same URL in webView leads to onPageFinished and
                                    // the HTML hand-back; the spinner stays up until showSource
                                    // dismisses it.
                                    HuoshanPersonSubmitActivity.this.webView.loadUrl(url);
                                }
                            }.go();
                        }
                    });
                } else {
                    // No link in the text: say so and close the spinner (queued after the message that shows it).
                    HuoshanPersonSubmitActivity.this.mHandler.post(() -> {
                        alert("请输入正确的个人中心链接");
                        HuoshanPersonSubmitActivity.this.dialog.dismiss();
                    });
                }
            }

        }, "register_js" );

    }
    /**
     * Holds the latest loading dialog; each message 1 replaces it, so only the newest one can be
     * dismissed.
     */
    private Dialog dialog;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1 is handled; returning false lets the default Handler.handleMessage,
            // which does nothing, run too.
            if(msg.what == 1){
                if(getActivity() != null){
                    dialog = Alert.loading(getActivity(),"正在验证中...",null);
                }
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and runnables so none of them touches a dialog after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Exposed to webView as local_obj; showSource receives the inner HTML of the html element.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // evaluateJavascript, used below, exists only from API 19.
            if (currentapiVersion >= 19) {
                try{
                    final JSONObject res = new JSONObject();
                    // Greedy and matching across line breaks, so the result runs from the first
                    // "<div " to the last "</div>" in the page, with any divs in between kept
                    // inside it.
                    Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                    Matcher m = p.matcher(html);
                    // With no match res stays empty and saveLink receives {}.
                    if (m.find()) {
                        String s = Base64.encodeToString(m.group().getBytes("UTF-8"),Base64.DEFAULT);
                        res.put("html",s);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // res.toString() is a JSON object literal, so the built string is a
                            // valid call; its return value is ignored.
                            wv.evaluateJavascript("(saveLink)("+res.toString()+")",new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });
                            // Runs after every finished load in webView, including each redirect.
                            dialog.dismiss();
                            SPUtil.setThirdAppDataDouyin2(getActivity(),null);
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                // Below API 19 the flow stops here with a message showing the device's API level.
                Alert.alert(getActivity(),"版本不支持："+Build.VERSION.SDK_INT);
                dialog.dismiss();
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL itself keeps every link and redirect inside
            // webView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Waits 500 ms after the load so content added by the page's own scripts shortly after
            // loading is included, then passes the markup as a string to local_obj.showSource.
            view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
        }
    }
}
