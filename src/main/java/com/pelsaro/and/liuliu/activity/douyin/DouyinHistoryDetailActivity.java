package com.pelsaro.and.liuliu.activity.douyin;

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

public class DouyinHistoryDetailActivity extends Douyin {
    private WebView wv;
    /**
     * This private field hides the inherited tid that DouyinHistoryDetail assigns, so only code in
     * this class sees the value set here.
     */
    private String tid;
    private String upload_cur_key;

    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(final File file) {
            new UploadThread(file, "https://img2.taskapp.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(final String data) {
                    if (AppUtil.isBlank(data)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // upload_img1 is inherited rather than declared here, and it holds the
                        // latest successful upload response.
                        upload_img1 = data;
                        final String url = AppUtil.getImgUrl(data);

                        // WebView methods must be called on the UI thread, so the script call is
                        // posted through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wv.evaluateJavascript(
                                        "showImg('" + upload_cur_key + "', '" + url + "', '" + data + "')",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                            }
                        });
                    }

                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if (AppUtil.isNotBlank(data) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
                        ContentResolver resolver = getActivity().getContentResolver();
                        // Finds the image's media store row by matching the file path against the
                        // DATA column, asking only for _ID.
                        Cursor cursor = MediaStore.Images.Media.query(
                                resolver,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=?",
                                new String[] { file.getPath() },
                                null
                        );

                        // When a row is found, the entry is deleted through its content URI; for
                        // example, id 42 becomes EXTERNAL_CONTENT_URI with /42 appended.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(0);

                            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                            Uri uri = ContentUris.withAppendedId(contentUri, id);

                            getActivity().getContentResolver().delete(uri, null, null);
                        } else {
                            File f = new File(file.getPath());
                            f.delete();

                            File submitImgFile = new File(SPUtil.getSubmitImagPath(getActivity()));
                            submitImgFile.delete();
                        }
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_douyin_history_detail);

        wv = findViewById(R.id.wv);

        tid = getIntent().getStringExtra("tid");

        AppUtil.setWebview(wv);

        // The current time as ts makes every opening request a distinct URL.
        String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/html/douyin/douyin_history_detail.html", "ts=" + System.currentTimeMillis());

        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public void toDouyin(String url) {
                // The page supplies the URL, and AppUtil.openAppByScheme uses it to open the
                // matching app.
                AppUtil.openAppByScheme(getActivity(), url);
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                upload_cur_key = key;

                uu.openPhoto(getActivity());
            }
        }, "register_js");
    }

    /**
     * Forwarded to uu first, so a photo pick that waited on a permission can carry on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * uu receives the picker's result and starts postFile with the chosen file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        uu.onActivityResult(this, requestCode, resultCode, data);
    }
}
