/*
 * Finishes a Douyin task: it loads the submit page with a "register_js" bridge and collects the
 * proof screenshot. On each resume it either checks the like or follow count against the start
 * record saved by DouyinStartActivity and reports the gain to a named page function, or ends the
 * third-app session through ThirdAppDataUtil.douyinEnd and offers the image picker. A picked image
 * goes to uploadUtil.postFile, which uploads it, stores the server result in upload_img1, shows it
 * through the page's showImg, and may delete the phone's copy. upload_cur_key carries the page
 * slot from the pick to that callback.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinSubmitActivity extends Douyin {

    private WebView wv;
    private WebView webView;
    private String type;
    private String upload_cur_key;
    private int user_type;

    private int attModel = 0;
    private String url2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_douyin_submit);

        // 初始化任务
        this.initTask();

        // type is read first with optString, so it is always set, as an empty string when the key
        // is missing. If a getInt below throws, the remaining fields keep their default 0.
        try {
            type = task.optString("attention");
            attModel = task.getInt("wxzb_douyin_att_model");
            user_type = task.getInt("user_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-blank url2 makes onResume check profile counts instead of prompting for an image
        // straight away.
        url2 = task.optString("user_douyin_link2");

        wv = (WebView) this.findViewById(R.id.douyin_submit_webview);
        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(this.getActivity(), "https://h5.site.example/html/douyin/douyin_submit.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv) {
            @JavascriptInterface
            public String getTid(){
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                return task.toString();
            }

            @Override
            @JavascriptInterface
            public void toDouyin() {
                try {
                    if (task.getInt("attention") == 2) {
                        if (AppUtil.isNotBlank(task.getString("dyid")) && attModel == 1) {
                            AppUtil.copy0(getActivity(), task.getString("dyid"));
                        }
                        if (attModel == 1) { // 模式1,新打开抖音
                            Douyin.open(getActivity());
                        } else {
                            AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                        }
                    } else {
                        AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void getDouyinDataRequest(String func) {
                // func names a page function; getDouyinDataResult later calls it with the result
                // number.
                String url = task.optString("new_url");
                getDouyinDataResult(url, func);
            }

            @JavascriptInterface
            public String getDouyinData() {
                try{
                    // Returns the stored record as Base64 of its UTF-8 JSON, or an empty string
                    // when no start record exists. Base64.DEFAULT wraps the output with line
                    // breaks.
                    JSONObject data = douyinRecord();
                    if (data == null) return "";
                    return Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.DEFAULT);
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                return "";
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                // The callback is empty and the picker opens at once. The key is stored first so
                // that the later showImg call targets the slot the page asked for.
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                DouyinSubmitActivity.this.upload_cur_key = key;
                uploadUtil.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                DouyinSubmitActivity.this.toIndex();
            }

            @JavascriptInterface
            public void dropTask() {
                giveupTask(api("/v4/douyin2/drop_douyin_task"));
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A praise or attention value of "2" means the task needs a like or a follow. With no
        // url2, the user is prompted for an image unless one is already uploaded. With url2, the
        // counts are checked unless user_type is 2. Because this runs on every resume, a cancelled
        // pick prompts again the next time the screen returns.
        if("2".equals(task.optString("praise")) || "2".equals(task.optString("attention"))) {
            // 要 点赞或关注
            if(AppUtil.isBlank(url2)) {
                if(AppUtil.isBlank(upload_img1)) {
                    // 上传图片并提交
                    DouyinSubmitActivity.this.upload_cur_key = "img1";
                    // 结束三方应用
                    ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                        @Override
                        public void run() {
                            DouyinSubmitActivity.this.showPreChooseImg(uploadUtil);
                        }
                    });
                }
            } else {
                if(user_type != 2) {
                    getDouyinDataResult(task.optString("new_url"), "showResultState");
                }
            }
        } else {
            // 不需要点赞 或关注
            if(AppUtil.isBlank(upload_img1)) {
                // 上传图片，进行提交
                DouyinSubmitActivity.this.upload_cur_key = "img1";
                // 结束三方应用
                ThirdAppDataUtil.douyinEnd(getActivity(), task, new Runnable() {
                    @Override
                    public void run() {
                        DouyinSubmitActivity.this.showPreChooseImg(uploadUtil);
                    }
                });
            }
        }
    }

    /**
     * 抖音任务结果检查
     * @param url url
     * @param func 函数名 展示处理结果显示界面
     */
    private void getDouyinDataResult(String url, final String func) {
        // Without a start record, the page function gets 1 right away and nothing is fetched. 1 is
        // the same value the 10000 rule below forces.
        final JSONObject json = douyinRecord();
        if(json == null) {
            // 为空
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.evaluateJavascript("(" + func + ")(1)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                });
            } else {
                Alert.alert(getActivity(), "版本不支持：" + android.os.Build.VERSION.SDK_INT);
            }
        } else {
            // 不为空
            new HttpGet(url, 3000) {
                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) {
                        try{
                            JSONObject jsonObject = new JSONObject(result);

                            JSONObject user_info = jsonObject.getJSONObject("user_info");
                            int int_praise = user_info.getInt("favoriting_count");
                            int int_attention = user_info.getInt("following_count");

                            int end;
                            // Example: type "2" with a start follow count of 120 and a current
                            // count of 121 gives end = 1. For likes, 50 then 50 gives 0. An empty
                            // type falls through to the like comparison.
                            if(type.equals("2")) {
                                // 关注人数比较
                                end = int_attention - json.getInt("startAttentionNum");
                            } else {
                                end = int_praise - json.getInt("startPraiseNum");
                            }

                            if (int_praise >= 10000 || int_attention >= 10000) { //超过10000，直接判定成功
                                end = 1;
                            }

                            // The end counts are added to the same record and saved back.
                            // getDouyinData then returns both the start and the end values.
                            json.put("endPraiseNum", int_praise);
                            json.put("endAttentionNum", int_attention);

                            SPUtil.setThirdAppDataDouyin(getActivity(), json); // 保存

                            final int finalEnd = end;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // func is inserted as raw script text. For example,
                                        // "showResultState" with end 1 becomes
                                        // (showResultState)(1).
                                        wv.evaluateJavascript("(" + func + ")(" + finalEnd +")", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                                    }
                                });
                            } else {
                                Alert.alert(getActivity(), "版本不支持：" + android.os.Build.VERSION.SDK_INT);
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }.go();

        }
    }

    /** This flow's start record ({startPraiseNum, startAttentionNum}); null when none, or when the key holds ThirdAppDataUtil's {tid, url, start} record. */
    private JSONObject douyinRecord() {
        // The Douyin key in SPUtil can hold either record shape, so only a record with
        // startAttentionNum counts.
        JSONObject json = SPUtil.getThirdAppDataDouyin(this);
        return json != null && json.has("startAttentionNum") ? json : null;
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // When the page HTML contains "关注", the part from "page-reflow-user" up to
            // "pagelet-worklist" is stored.
            if(html != null && html.contains("关注")) {
                // 互关分割出来
                int start = html.indexOf("page-reflow-user");
                int end = html.indexOf("pagelet-worklist");
                SPUtil.setThirdAppHtmlDouyin(getActivity(), html.substring(start, end));
            }

            // The image prompt is skipped when the auto-submit flag is "1", which toSubmitActivity
            // sets on the start screen.
            if(!SPUtil.getIsAutoSubmit(getActivity()).equals("1")) {
                if (AppUtil.isBlank(upload_img1)) {
                    // 是空的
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

    final class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "onPageFinished ");
            // After each page load, a 500 ms timer sends the whole HTML to
            // window.local_obj.showSource.
            view.loadUrl("javascript:setTimeout(function(){window.local_obj.showSource('' + document.getElementsByTagName('html')[0].innerHTML);}, 500)"); //延迟读取网页源码
        }
    }

    private UploadUtil uploadUtil = new UploadUtil() {

        @Override
        public void postFile(final File file) {
            new UploadThread(file, "https://img2.site.example/upload/vote", "userfile", DouyinSubmitActivity.this.getApplicationContext()) {

                @Override
                protected void after(final String result) {
                    if(AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // Setting upload_img1 stops onResume and showSource from prompting again.
                        // The page update is posted to the UI thread.
                        upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns each value into an escaped JS string
                                // literal, so quotes in a key or URL cannot break the call.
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
                        // 同步删除手机原图
                        ContentResolver resolver =  getActivity().getContentResolver();
                        // The photo is looked up by file path in MediaStore's DATA column. The
                        // Audio _ID constant is the same "_id" column name. A found row is deleted
                        // through the resolver; otherwise the file itself and the stored
                        // submit-image path are deleted directly.
                        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {MediaStore.Audio.Media._ID},
                                MediaStore.Images.Media.DATA + "=?",
                                new String[] {file.getPath()}, null);

                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                        } else {

                            File file2 = new File(file.getPath());
                            file2.delete();

                            File submitImgFile; //如果手机找不到 就找抖音图片路径删除
                            submitImgFile = new File(SPUtil.getSubmitImagPath(getActivity()));
                            submitImgFile.delete();

                        }
                    }

                }
            }.go(100);

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to uploadUtil first, so a picker waiting on storage access can
        // continue.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image comes back here. uploadUtil handles it and eventually calls postFile.
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }
}
