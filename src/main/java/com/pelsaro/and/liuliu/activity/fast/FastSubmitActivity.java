/*
 * Submission screen that shows a web form and, for tasks whose attention value is "2", captures
 * the user's link page in a second WebView the same way as the start screen, here saving the raw
 * HTML through setThirdAppFastHtml. The form calls uploadImg with a slot key, which is stored in
 * upload_cur_key before the picker opens through uu. postFile then uploads the file, keeps the
 * result in upload_img1 and hands the image URL back to the page through showImg. getParams adds
 * extra upload fields built from the saved page state. onResume and showSource both start the
 * first-image step while no image is held.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FastSubmitActivity extends Fast {
  private WebView wv;
  private String url1;

  private UploadUtil uu = new UploadUtil() {
    @Override public void postFile(final File file) {
      new UploadThread(file, "https://img2.taskapp.example/upload/vote", "userfile", getApplicationContext()) {
        protected void after(final String result) {
          if (AppUtil.isBlank(result)) {
            Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
          } else {
            // Whatever the current slot key, the result is stored in upload_img1, and the page
            // receives upload_cur_key to know where to place the image.
            upload_img1 = result;
            // The WebView call is posted with runOnUiThread because WebView methods belong on the
            // UI thread.
            runOnUiThread(new Runnable() {
              @Override public void run() {
                String url = AppUtil.getImgUrl(result);
                // JSONObject.quote turns each value into an escaped JavaScript string literal, so
                // quotes in a key or URL cannot break the call; the returned value is ignored.
                wv.evaluateJavascript("showImg(" + JSONObject.quote(upload_cur_key) + ", " + JSONObject.quote(url) + ", " + JSONObject.quote(result) + ")", new ValueCallback<String>() {
                  @Override
                  public void onReceiveValue(String s) {
                  }
                });
              }
            });
          }
          // only a photo the server has is deleted: after a failed upload the user sends it again
          if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
            ContentResolver resolver = getActivity().getContentResolver();
            // The photo is looked up in MediaStore by matching its file path against the DATA
            // column and deleted by its content URI. When no row matches, the file itself and the
            // stored submit image path are deleted directly.
            Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()}, null);
            if (cursor.moveToFirst()) {
              long id = cursor.getLong(0);
              Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
              getActivity().getContentResolver().delete(deleteUri, null, null);
            } else {
              File file2 = new File(file.getPath());
              file2.delete();
              file2 = new File(SPUtil.getSubmitImagPath(getActivity()));
              file2.delete();
            }
          }
        }
      }.go(100);
    }

    @Override
    public Map<String, Object> getParams() {
      try {
        String states = SPUtil.getThirdAppHtmlFast(getActivity());
        // A status other than "1" sends an error record carrying that status. With "1", saved data
        // is sent only when its tid matches this task; data for another task gives null, as does
        // any exception.
        if (!states.equals("1")) {
          Map<String, Object> postMap = new HashMap<String, Object>();
          postMap.put("key", "douyinErrData");
          postMap.put("status", states);
          postMap.put("tid", tid);
          postMap.put("uid", LoginInfo.getUid(getActivity()));
          return postMap;
        } else {
          JSONObject data = SPUtil.getThirdAppDataFast(getActivity());
          if (data != null && tid.equals(data.optString("tid"))) {
            Map<String, Object> postMap = new HashMap<String, Object>();
            postMap.put("key", "douyinData");
            postMap.put("start", data.optString("start"));
            postMap.put("end", data.optString("end"));
            postMap.put("status", states);
            postMap.put("tid", tid);
            postMap.put("uid", LoginInfo.getUid(getActivity()));
            return postMap;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fast_submit);
    initTask();
    // Same capture setup as the start screen: it runs only for attention "2" and loads the first
    // non-blank user link.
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
      url1 = task.optString("user_fast_link");
      if (AppUtil.isNotBlank(url1)) {
        webView.loadUrl(url1);
      } else {
        url1 = task.optString("user_fast_link2");
        if (AppUtil.isNotBlank(url1)) {
          webView.loadUrl(url1);
        }
      }
    }
    AppUtil.setWebview(wv = findViewById(R.id.fast_submit_webview));
    String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/fast/fast_submit.html", "ts=" + System.currentTimeMillis());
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
      public void uploadImg(final String key) {
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override public void run() {
          }
        });
        upload_cur_key = key;
        uu.openPhoto(getActivity());
      }
      @JavascriptInterface
      public void toIndex() {
        FastSubmitActivity.this.toIndex();
      }
    }, "register_js");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This branch starts the first-image step, while upload_img1 is blank, in two cases: when
    // there is no capture, or when there is capture but no user link, so showSource never runs.
    if (!"2".equals(task.optString("attention"))) {
      if (AppUtil.isBlank(upload_img1)) {
        upload_cur_key = "img1";
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override public void run() {
            showPreChooseImg(uu);
          }
        });
      }
    } else {
      if (AppUtil.isBlank(task.optString("user_fast_link")) && AppUtil.isBlank(task.optString("user_fast_link2")) && AppUtil.isBlank(upload_img1)) {
        upload_cur_key = "img1";
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override public void run() {
            showPreChooseImg(uu);
          }
        });
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
    uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    uu.onActivityResult(this, requestCode, resultCode, data);
  }
  final class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Keeps every navigation in this view, so the capture also runs on the page reached after
      // redirects.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url){
      super.onPageFinished(view, url);
      Log.d("WebView", "onPageFinished ");
      // Waits 500 ms for the page to render, then passes the html element's markup to
      // local_obj.showSource.
      view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)");
    }
  }

  /**
   * Slot key sent by the page, such as "img1"; postFile passes it back to showImg.
   */
  private String upload_cur_key;
  final class InJavaScriptLocalObj {
    @JavascriptInterface
    public void showSource(String html) {
      // The raw HTML is stored unchanged. Then, if no image is held yet, fastEnd runs and its
      // callback opens the pre-chosen image step for slot img1.
      SPUtil.setThirdAppFastHtml(getActivity(), html);
      if (AppUtil.isBlank(upload_img1)) {
        upload_cur_key = "img1";
        ThirdAppDataUtil.fastEnd(getActivity(), task, new Runnable() {
          @Override public void run() {
            showPreChooseImg(uu);
          }
        });
      }
    }
  }

}
