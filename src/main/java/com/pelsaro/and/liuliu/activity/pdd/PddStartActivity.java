/*
 * Web-page version of the task start step: it loads a hosted page into a WebView and exposes a
 * register_js bridge. Through the bridge the page reads tid and the task JSON, hands over the
 * token and link, drops the task, or asks for the submit screen. toPdd either copies the token and
 * calls open(), opens a link in the browser, or reports a broken task. The ui flag works as on the
 * native screen: the bridge sets it to 2 when the user leaves, and onResume then opens
 * PddSubmitActivity and sets ui back to 1.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PddStartActivity extends Pdd {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_start);
        initTask(); // 初始化任务

        Log.d("PddStartActivity=", task.toString());

        wv = findViewById(R.id.pdd_start_webview);  // 加载 页面
        AppUtil.setWebview(wv);

        String h5url = "https://h5.app.example/html/pdd/pdd_start.html";
        // LoginInfo.getUrl adds a ts value taken from the clock, so every load requests a
        // different URL.
        h5url = LoginInfo.getUrl(getActivity(), h5url, "ts=" + System.currentTimeMillis());
        wv.loadUrl(h5url);
        // The @JavascriptInterface methods are called by page script, and Android runs them on a
        // WebView background thread, not on the main thread.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                Log.d("PddStartActivity=", task.toString());
                return task.toString();
            }

            @JavascriptInterface
            public void toPdd(String code, String url) {
                Log.d("PddStartActivity=", "toPdd");

                // 口令为空
                if (AppUtil.isBlank(code)) {
                    Alert.alert(getActivity(), "当前任务异常，请直接放弃[1]");
                    return;
                }
                // 记录状态
                ui = 2;

                // 口令是链接 直接打开链接
                if (!isUniqueId(code) && AppUtil.isNotBlank(url) && url.startsWith("http")) {
                    // When the code is judged a link and url is an http address, url opens at once
                    // and the method ends with ui already 2, so returning to the app goes to the
                    // submit screen.
                    AppUtil.openUrl(getActivity(), url);  // 链接
                    return;
                }

                // 检测 code
                if (isUniqueId(code)) {  // 口令
                    AppUtil.copy(getActivity(), code);  // 口令
                    open();
                } else if (AppUtil.isNotBlank(url) && url.startsWith("http")) { // 链接
                    AppUtil.copy(getActivity(), url);  // 链接
                    Alert.alert(getActivity(), "链接已复制！！！请分享到微信打开。若微信打开无法做任务，请在浏览器打开。", new Runnable() {
                        @Override
                        public void run() {
                            WeixinUtil.share(getActivity(), url + "\n\n （微信里如果打不开，请复制上方链接在浏览器里打开）");
                        }
                    });
                } else {  // 异常状态码
                    ui = 1;  // 重置状态
                    Alert.alert(getActivity(), "当前任务异常，请直接放弃 " + code);
                }
            }

            @JavascriptInterface
            public void updateUI() {
                // Lets the page mark that the user left the app, so that the next onResume moves
                // on to submit.
                ui = 2;
            }

            @JavascriptInterface
            public void toSubmitActivity() {
                // 进入提交页面
                go(task, PddSubmitActivity.class);
            }

            @JavascriptInterface
            public void dropTask() {
                giveupTask(api("/v4/pinduoduo/drop_task"));
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 进入提交页面
        if (ui == 2) {
            // Happens once per trip out, because ui goes back to 1 right after the submit screen
            // opens.
            go(task, PddSubmitActivity.class);
            ui = 1;
        }
    }

    /**
     * 是否是口令 - true：是  false：否（链接）
     */
    private boolean isUniqueId(String code) {
        if (!code.contains("http://") && !code.contains("https://")) return true;
        // 从长口令中提取唯一码 至少13位
        Pattern p = Pattern.compile("\\w{13,}");
        Matcher m = p.matcher(code);
        if (m.find()) {
            String s = m.group();
            // 校验口令 是 url
            if (!code.contains("http://") && !code.contains("https://")) return true;
            // 如果是 订单号
            Pattern p1 = Pattern.compile("\\d{8,}");
            Matcher m1 = p1.matcher(s);
            return !m1.find();
        }
        return false;
    }
}
