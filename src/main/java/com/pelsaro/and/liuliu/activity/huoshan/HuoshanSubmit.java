/*
 * Gathers proof for a task in two WebViews. `webView` loads the user's profile links from the
 * task; after each page finishes, a script hands its HTML to `InJavaScriptLocalObj`, which stores
 * a slice of it and may prompt for a screenshot. `wv` shows the submit page, whose script asks to
 * upload an image under a key. The photo goes through `uploadUtil` to `UploadThread`, and the
 * result is pushed back to the page with `showImg`. `upload_cur_key` and the parent's
 * `upload_img1` carry state between these steps, and the activity result and permission callbacks
 * must be forwarded to `uploadUtil` for the picker to complete.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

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

public class HuoshanSubmit extends Huoshan {

    /**
     * Loads the profile pages that get scraped; `wv` below hosts the task's own page.
     */
    private WebView webView;

    private WebView wv;
    /**
     * Key that `refreshWebView` passes back to `showImg`; set by `uploadImg`, or to "img1" by the
     * automatic prompts.
     */
    private String upload_cur_key;
    /**
     * Profile links from the task, empty when absent because `optString` defaults to "". Whether
     * `url2` is blank also decides which stored data set `getParams` sends.
     */
    private String url1;
    private String url2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_submit);

        initTask();

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        try {
            settings.setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Mixed：表示与非安全的来源允许
//                Compatibility：表示兼容模式，尽可能的兼容
//                Never Allow：表示The WebView will not allow a secure origin to load content from any other origin.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //与js交互
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        //不用系统自带的浏览器继续访问
        webView.setWebViewClient(new MyWebViewClient());

        url1 = task.optString("user_douyin_link");
        url2 = task.optString("user_douyin_link2");
        if (AppUtil.isNotBlank(url1)) webView.loadUrl(url1);
        // When both links are set, the second load is issued right after the first on the same
        // view.
        if (AppUtil.isNotBlank(url2)) webView.loadUrl(url2);

        wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(getActivity(), "https://h5.tasksite.example/html/huoshan/huoshan_submit.html", "ts=" + System.currentTimeMillis());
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
            public void uploadImg(String key) {
                // The completion callback is empty, so the picker opens at once without waiting
                // for `douyinEnd`.
                ThirdAppDataUtil.douyinEnd(HuoshanSubmit.this.getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // Stored before the picker opens, so the later `showImg` call tags the result with
                // this key.
                upload_cur_key = key;
                uploadUtil.openPhoto(HuoshanSubmit.this.getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                HuoshanSubmit.this.toIndex();
            }
        }, "register_js");
    }

    /**
     * js通信接口
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("html", html);

            // Only pages containing "关注" are sliced, keeping the text from the first marker up to
            // the second. For example, start 120 and end 900 store characters 120 to 899; if
            // either marker is missing, or end comes before start, nothing is stored.
            if (html != null && html.contains("关注")) {
                int start = html.indexOf("page-reflow-user");
                int end = html.indexOf("pagelet-worklist");
                if (start >= 0 && end >= start) {
                    SPUtil.setThirdAppHtmlDouyin(getActivity(), html.substring(start, end));
                }
            }

            // Auto-prompts only when the mix-pic option is "0", the user did not come through
            // `toSubmitActivity`, and no image is uploaded yet.
            if (task.optString("wxzb_huoshan_att_model_mix_pic").equals("0") && !SPUtil.getIsAutoSubmit(getActivity()).equals("1")) {
                if (AppUtil.isBlank(upload_img1)) {
                    upload_cur_key = "img1";
                    ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                        @Override
                        public void run() {
                            showPreChooseImg(uploadUtil);
                        }
                    });
                }
            }
        }
    }

    /**
     * 页面内跳转留在本WebView，加载完成后把页面源码交给 local_obj
     */
    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside this view; returning true stops the WebView from
            // handling the url itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "onPageFinished ");
            //执行javaScript代码
            view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 2000)");

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // For praise or attention tasks, the prompt happens here only when there are no profile
        // links to scrape and no image yet; with links, `showSource` decides after scraping. Other
        // tasks prompt whenever no image is uploaded.
        if ("2".equals(task.optString("praise")) || "2".equals(task.optString("attention"))) {
            if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2) && AppUtil.isBlank(upload_img1)) {
                upload_cur_key = "img1";
                Toast.makeText(HuoshanSubmit.this, "自动上传截图", Toast.LENGTH_SHORT).show();
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        showPreChooseImg(uploadUtil);
                    }
                });
            }
        } else {

            if (AppUtil.isBlank(upload_img1)) {
                upload_cur_key = "img1";
                showPreChooseImg(uploadUtil);
            }

        }
    }

    private void refreshWebView(String url, String result) {
        // `evaluateJavascript` exists from KitKat; on older devices the page is not updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwarded so `uploadUtil` can continue the picker once permission is answered.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * `postFile` receives the chosen file and uploads it; `getParams` returns extra fields, or
     * null when nothing stored matches this task.
     */
    private UploadUtil uploadUtil = new UploadUtil() {

        @Override
        public void postFile(final File file) {
            // Posts the file under the form field "userfile"; `after` receives the server's reply.
            new UploadThread(file, "https://img2.tasksite.example/upload/vote", "userfile", HuoshanSubmit.this.getApplicationContext()) {

                @Override
                protected void after(final String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(HuoshanSubmit.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // Once set, `onResume` and `showSource` stop prompting for a screenshot.
                        upload_img1 = result;
                        final String img = AppUtil.getImgUrl(result);
                        // The WebView must be called on the UI thread, and `after` may not run
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshWebView(img, result);
                            }
                        });
                    }

                    // 判断是否删除照片
                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(HuoshanSubmit.this.getActivity()) == 1) {
                        // Looks up the media row by file path. If found, the row is deleted
                        // through its content uri; otherwise the file itself and the path saved by
                        // `getSubmitImagPath` are deleted.
                        ContentResolver resolver = HuoshanSubmit.this.getActivity().getContentResolver();
                        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID}, "_data=?",
                                new String[]{file.getPath()}, null);
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Uri uri = ContentUris.withAppendedId(contentUri, id);
                            HuoshanSubmit.this.getActivity().getContentResolver().delete(uri, null, null);
                        } else {
                            File photo = new File(file.getPath());
                            photo.delete();

                            photo = new File(SPUtil.getSubmitImagPath(HuoshanSubmit.this.getActivity()));
                            photo.delete();
                        }
                    }
                }
            }.go(100);
        }

        @Override
        public Map<String, Object> getParams() {
            try {
                JSONObject json = null;
                // Uses the first stored data set when there is no second link, and the second set
                // otherwise.
                if (AppUtil.isBlank(url2)) {
                    json = SPUtil.getThirdAppDataDouyin(HuoshanSubmit.this.getActivity());
                } else {
                    json = SPUtil.getThirdAppDataDouyin2(HuoshanSubmit.this.getActivity());
                }
                // Data is sent only when it was stored for this same task id, so data from another
                // task is never attached.
                if (json != null && tid.equals(json.optString("tid"))) {
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("key", "douyinData");
                    parameters.put("start", json.optString("start"));
                    parameters.put("end", json.optString("end"));
                    parameters.put("tid", tid);
                    parameters.put("uid", LoginInfo.getUid(HuoshanSubmit.this.getActivity()));
                    return parameters;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null results from no stored data, a tid mismatch or an exception.
            return null;
        }
    };

}
