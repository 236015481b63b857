/*
 * Submission screen for an official-account task, using two WebViews. The webview one loads the
 * task's user links and, through the local_obj bridge, receives the page HTML two seconds after
 * each load finishes. The wv one shows the submit form, and its register_js bridge exposes the
 * task, the tid, image upload and a return to the index. Uploads go through uu: the user picks a
 * photo, postFile sends it, and on success upload_img1 stores the result and the form's showImg is
 * called. upload_cur_key is shared state, set before every photo prompt, so the result lands in
 * the right form slot.
 */
package com.pelsaro.and.liuliu.activity.official;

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

public class OfficialAccountSubmitActivity extends OfficialAccount {

    private WebView wv;
    /**
     * Key of the form slot the next uploaded image fills. It is set from the page's key or to
     * "img1" before each photo prompt, and read by refreshWebView.
     */
    private String upload_cur_key;
    /**
     * The task's user links. Besides being loaded, they decide the auto-prompt in onResume, and
     * url2 decides which saved data set getParams reads.
     */
    private String url1;
    private String url2;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account_submit);
        // Runs before any later code reads task or tid.
        initTask();
        webView= (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Allows network images, and on Lollipop and later mixed http/https content. The try keeps
        // a settings failure from stopping onCreate.
        try {
            webView.getSettings().setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebViewClient(new MyWebViewClient());


        url1 = task.optString("user_douyin_link");
        url2 = task.optString("user_douyin_link2");
        if(AppUtil.isNotBlank(url1)){
            webView.loadUrl(url1);
        }
        // When both links are set, this second load supersedes the first, so the second page is
        // the one shown.
        if(AppUtil.isNotBlank(url2)){
            webView.loadUrl(url2);
        }

        AppUtil.setWebview(wv = (WebView) findViewById(R.id.wv));
        String url = LoginInfo.getUrl(getActivity(), "https://h5.portal.example/html/official/official_submit.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTask(){
                return task.toString();
            }

            @JavascriptInterface
            public String getTid(){
                return tid;
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                // douyinEnd gets a no-op callback here, so the photo picker opens at once instead
                // of waiting for it.
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // Stored before the picker opens, so the later upload result is shown in the slot
                // the page asked for.
                upload_cur_key = key;
                uu.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex(){
                OfficialAccountSubmitActivity.this.toIndex();
            }
        }, "register_js");
    }

    /**
     * Created when the activity object is constructed, so it already exists before onCreate and
     * the permission and result callbacks.
     */
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.portal.example/upload/vote", "userfile", getApplicationContext()){
                @Override
                protected void after(String result) {
                    if(AppUtil.isBlank(result)){
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    }else{
                        // upload_img1 being non-blank is what stops onResume and showSource from
                        // prompting for a photo again.
                        upload_img1 = result;
                        final String img_url = AppUtil.getImgUrl(result);
                        // WebView calls must happen on the UI thread, so the form update is posted
                        // there.
                        runOnUiThread(() -> {
                            refreshWebView(img_url, result);
                        });
                    }

                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if(AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1){
                        // The uploaded photo is looked up in MediaStore by its file path. If
                        // found, it is deleted through the content resolver; if not, the file and
                        // the path stored in SPUtil are deleted directly.
                        ContentResolver resolver = getActivity().getContentResolver();
                        Cursor cursor = MediaStore.Images.Media.query(resolver,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                                new String[]{file.getPath()}, null);
                        //删除图片
                        if (cursor.moveToFirst()) {
                            // Column 0 is _ID, the only column requested in the projection.
                            long id = cursor.getLong(0);
                            Uri deleteUri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                        } else {
                            File file1 = new File(file.getPath());
                            file1.delete();
                            File file2 = new File(SPUtil.getSubmitImagPath(getActivity()));
                            file2.delete();
                        }
                    }
                }
            }.go(100);
        }

        @Override
        public Map<String, Object> getParams() {
            try {
                JSONObject json = null;
                if(AppUtil.isBlank(url2)) {
                    json = SPUtil.getThirdAppDataDouyin(getActivity());
                }else{
                    json = SPUtil.getThirdAppDataDouyin2(getActivity());
                }
                if(json != null){
                    if(tid.equals(json.optString("tid"))) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("key", "douyinData");
                        map.put("start", json.optString("start"));
                        map.put("end", json.optString("end"));
                        map.put("tid", tid);
                        map.put("uid", LoginInfo.getUid(getActivity()));
                        return map;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // For praise or attention tasks, the photo prompt opens automatically only when neither
        // link is set and no image is uploaded, and only through the douyinEnd callback. Other
        // tasks prompt whenever no image has been uploaded yet.
        if("2".equals(task.optString("praise")) || "2".equals(task.optString("attention"))){
            if(AppUtil.isBlank(url1) && AppUtil.isBlank(url2) && AppUtil.isBlank(upload_img1)){
                upload_cur_key = "img1";
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        showPreChooseImg(uu);
                    }
                });
            }
        }else{
            if(AppUtil.isBlank(upload_img1)){
                upload_cur_key = "img1";
                showPreChooseImg(uu);
            }
        }
    }

    private void refreshWebView(String img_url, String result) {
        // evaluateJavascript exists only from KitKat, so on older devices the form is not updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Calls the form's showImg with the slot key, the displayable image URL and the raw
            // upload result.
            wv.evaluateJavascript("showImg('"+upload_cur_key+"', '"+img_url+"', '"+result+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to uu first, so uu can act on the permissions its photo picker requested.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the picker result to uu, which handles the chosen photo.
        uu.onActivityResult(this, requestCode, resultCode, data);

    }

    /**
     * Exposed to the link pages as local_obj. It receives each page's HTML from the script
     * injected in onPageFinished.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("html", html);
            if(html != null && html.contains("关注")){
                // Keeps the text from "page-reflow-user" up to, but not including,
                // "pagelet-worklist". If either marker is missing (-1) or they are out of order,
                // nothing is stored.
                int start = html.indexOf("page-reflow-user");
                int end = html.indexOf("pagelet-worklist");
                if (start >= 0 && end >= start) {
                    SPUtil.setThirdAppHtmlDouyin(getActivity(), html.substring(start, end));
                }
            }
            // Called once per finished page load, so with both links set this check can run twice.
            // The upload_img1 test stops further prompts once an image is uploaded.
            if(task.optString("wxzb_huoshan_att_model_mix_pic").equals("0")
                    && !SPUtil.getIsAutoSubmit(getActivity()).equals("1") && AppUtil.isBlank(upload_img1) ) {
                upload_cur_key = "img1";
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        showPreChooseImg(uu);
                    }
                });
            }
        }
    }

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView, and returning true stops the system
            // from handling the URL.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "onPageFinished ");
            // After 2000 ms, the injected script passes the html element's innerHTML to
            // showSource; the leading '' + ensures a string is sent.
            view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + " +
                    "document.getElementsByTagName('html')[0].innerHTML);}, 2000)");
        }
    }
}
