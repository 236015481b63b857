package com.pelsaro.and.liuliu.activity.huoshan;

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

import java.io.File;

public class HuoshanHistoryDetailActivity extends Huoshan {
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(final File f) {
            // 上传图片
            new UploadThread(f, "https://img2.host.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(final String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // upload_img1 is an inherited field; it holds the raw response of the
                        // latest successful upload, which showImg also receives as its third
                        // argument.
                        upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);
                        // WebView calls are posted to the UI thread because after() may run on
                        // another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    }

                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
                        // 删除图片
                        ContentResolver resolver = getActivity().getContentResolver();
                        // Finds the MediaStore row whose DATA column equals the uploaded file's
                        // path. Deleting through that row's content URI also removes the entry
                        // from the media index.
                        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.ImageColumns.DATA + "=?", new String[] { f.getPath() }, null);
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(0);
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            getActivity().getContentResolver().delete(uri, null, null);
                        } else {
                            File file = new File(f.getPath());
                            file.delete();

                            File file2 = new File(SPUtil.getSubmitImagPath(getActivity()));
                            file2.delete();
                        }
                    }
                }
            }.go(100L);
        }
    };
    private WebView wv;
    private String tid;
    private String upload_cur_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoshan_history_detail);
        wv = (WebView) findViewById(R.id.wv);
        // getStringExtra returns null when the extra is absent, and getTid then hands null to the
        // page.
        tid = getIntent().getStringExtra("tid");
        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(this, "https://h5.host.example/html/huoshan/huoshan_history_detail.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(HuoshanHistoryDetailActivity.this, wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public void toDouyin(String uri) {
                // The page-supplied URI is passed unchanged to openAppByScheme.
                AppUtil.openAppByScheme(getActivity(), uri);
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                upload_cur_key = key;
                uu.openPhoto(getActivity());
            }
        }, "register_js");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResult);
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uu.onActivityResult(this, requestCode, resultCode, data);
    }
}
