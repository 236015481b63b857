/*
 * Shows the task-start page in one WebView and, when the task's attention value is "2", also loads
 * the user's own link in a second WebView. That page's rendered HTML is read back through a
 * JavaScript bridge and saved either as a status code or as start data for the later submission.
 * The start page calls the activity through register_js: toFast opens the target app by scheme and
 * sets ui to 2, so the next onResume moves on to FastSubmitActivity and resets ui to 1. initTask
 * must run first, since every later step reads task and tid.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;

public class FastStartActivity extends Fast {
  private WebView wv;
  /**
   * The link actually loaded into the capture view, kept so showSource can store it beside the
   * captured HTML.
   */
  private String url1;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fast_start);
    initTask();
    // Comparing against the literal also gives false when the field is missing, because optString
    // then yields an empty string.
    if ("2".equals(task.optString("attention"))) {
      WebView webView = findViewById(R.id.webview);
      WebSettings s = webView.getSettings();
      s.setJavaScriptEnabled(true);
      s.setDomStorageEnabled(true);
      try {
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      WebChromeClient webChromeClient = new WebChromeClient();
      webView.setWebChromeClient(webChromeClient);
      webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
      webView.setWebViewClient(new MyWebViewClient());
      // user_fast_link wins, and user_fast_link2 is tried only when the first is blank; when both
      // are blank nothing loads and showSource is never called.
      this.url1 = task.optString("user_fast_link");
      if (AppUtil.isNotBlank(url1)) {
        webView.loadUrl(url1);
      } else {
        this.url1 = task.optString("user_fast_link2");
        if (AppUtil.isNotBlank(url1)) {
          webView.loadUrl(url1);
        }
      }
    }
    AppUtil.setWebview(wv = findViewById(R.id.fast_start_webview));
    // The ts value is the current time in milliseconds, so each open builds a different URL.
    String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/fast/fast_start.html", "ts=" + System.currentTimeMillis());
    wv.loadUrl(url);
    wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
      @JavascriptInterface
      public String getTid() {
        return tid;
      }
      @JavascriptInterface
      public String getTask() {
        return task.toString();
      }
      @JavascriptInterface
      public void toFast() {
        // Set before leaving for the other app, so that onResume sees 2 on return and opens the
        // submit screen.
        ui = 2;
        try {
          AppUtil.openAppByScheme(getActivity(), task.getString("url"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      @JavascriptInterface
      public void changeUI() {
        // Marks the task as started without opening an app, so the next onResume still opens the
        // submit screen.
        ui = 2;
     }
      @JavascriptInterface
      public void toSubmitActivity() {
        go(task, FastSubmitActivity.class);
      }
      @JavascriptInterface
      public void dropTask() {
        giveupTask(api("/v4/kuaishou/drop_kuaishou_task"));
      }
    }, "register_js");
  }

  final class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loading every link in this same view keeps redirects inside it, so onPageFinished and the
      // capture also run on the final page.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url){
      super.onPageFinished(view, url);
      // The 500 ms delay gives page scripts time to render before the html element's inner markup
      // is passed to local_obj.showSource; the leading '' + turns the value into a string.
      view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
    }
  }

  final class InJavaScriptLocalObj {
    @JavascriptInterface
    public void showSource(String html) {
      // Runs on a WebView bridge thread, not the UI thread. It stores "-2" when the security-check
      // prompt appears, "-3" when the second marker text is absent, and "-4" for blank HTML;
      // otherwise tid, url1 and the HTML are saved as a JSON object under start.
      Log.d("html", html);
      if (AppUtil.isNotBlank(html)) {
        if (html.contains("请进行安全验证")) {
          SPUtil.setThirdAppHtmlFast(getActivity(), "-2");
        } else if (!html.contains("快手")) {
          SPUtil.setThirdAppHtmlFast(getActivity(), "-3");
        } else {
          try {
            JSONObject data = new JSONObject();
            data.put("tid", tid);
            data.put("url", url1);
            data.put("start", html);
            SPUtil.setThirdAppDataFast(getActivity(), data);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        SPUtil.setThirdAppHtmlFast(getActivity(), "-4");
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // ui is reset to 1 after navigating, so later resumes do not open the submit screen again.
    if (ui == 2) {
      go(task, FastSubmitActivity.class);
      ui = 1;
    }
  }

}
