/*
 * Shows the submit page of a WeChat video task and handles its screenshot upload. The page asks
 * for a photo through uploadImg, which records the target slot and opens the picker through
 * UploadUtil; permission and activity results are routed back into that same UploadUtil. When a
 * file arrives, postFile starts an UploadThread to the image server. Its after() callback stores
 * the result, calls the page's showImg, and may delete the local photo. onResume keeps offering
 * the chooser for slot img1 until upload_img1 is set.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import org.json.JSONObject;

import java.io.File;

public class WXVideoSubmitActivity extends WXVideo {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxvideo_finish);

        initTask();

        webView = findViewById(R.id.wxvideo_submit_web);

        AppUtil.setWebview(webView);

        String url = LoginInfo.getUrl(getActivity(), "https://h5.example/html/wxtask/wxvideo_submit.html", "ts=" + System.currentTimeMillis());
        webView.loadUrl(url);

        webView.addJavascriptInterface(new RegisterJs(getActivity(), webView) {

            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                return task.toString();
            }

            @JavascriptInterface
            public void uploadImg(String cur_key) {
                // Must be set before openPhoto, because after() reads it later to tell showImg
                // which slot to fill. A second uploadImg before the first upload finishes
                // overwrites it.
                upload_cur_key = cur_key;
                uu.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                // Delegates to the activity's own toIndex, which WXVideo sends to
                // WXTaskIndexActivity.
                WXVideoSubmitActivity.this.toIndex();
            }

        }, "register_js");

    }

    /**
     * 上传图片
     */
    private String upload_cur_key;
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File imgFile) {
            String uploadurl = "https://img2.example/upload/vote";
            String fileKey = "userfile";
            UploadThread ut = new UploadThread(imgFile, uploadurl, fileKey, getApplicationContext()) {

                @Override
                protected void after(String result) {
                    // A blank result counts as a failure. Only a toast is shown and upload_img1
                    // stays blank, so the next onResume prompts again.
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // Once upload_img1 is non-blank, onResume stops reopening the chooser.
                        upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);
                        // WebView methods must be called on the UI thread, so the
                        // evaluateJavascript call is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each argument goes through jsString, so quotes or line breaks in
                                // the slot key or the server result cannot break the generated
                                // showImg call. The callback ignores the value showImg returns.
                                webView.evaluateJavascript("showImg(" + jsString(upload_cur_key) + ", " + jsString(url) + ", " + jsString(result) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                    // 需要删除的话，执行删除操作
                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
                        ContentResolver resolver = getActivity().getContentResolver();
                        // Looks the photo up in MediaStore by its file path in the DATA column; a
                        // matching row is deleted through its content Uri.
                        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                                new String[]{imgFile.getPath()}, null);
                        // No MediaStore row for that path means the files are removed directly
                        // instead: both the original and the submit copy whose path SPUtil keeps.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                        } else {
                            // 删除原图片文件
                            File f = new File(imgFile.getPath());
                            f.delete();
                            // 删除提交图片文件
                            f = new File(SPUtil.getSubmitImagPath(getActivity()));
                            f.delete();
                        }
                    }
                }
            };
            ut.go(100);
        }
    };

    /**
     * JSONObject.quote returns a double-quoted, escaped JSON string literal, so img1 becomes
     * "img1" with its quotes, and null becomes an empty literal. U+2028 and U+2029 may appear raw
     * in JSON but end a line in older JavaScript, so they are escaped as well.
     */
    private static String jsString(String value) {
        return JSONObject.quote(value == null ? "" : value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While no image has been uploaded, each resume resets the slot to img1 and shows the
        // inherited pre-choose prompt.
        if (AppUtil.isBlank(upload_img1)) {
            upload_cur_key = "img1";
            showPreChooseImg(uu);
        }
    }

    // ----------上传图片--start-------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach uu before the default handling.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are passed to uu after the base class has handled them; uu then calls
        // postFile with the chosen file.
        uu.onActivityResult(this, requestCode, resultCode, data);
    }
    // ----------上传图片--end-------------

}
