/*
 * Web-page version of the screenshot submit step: a hosted page in a WebView asks for an image
 * through the register_js bridge, the activity picks and uploads it, and the result goes back to
 * the page through its showImg script function. uploadImg(key) saves the page's slot key in
 * upload_cur_key before it opens the picker through uu, and the upload callback reads that key
 * later, so this order must be kept. After a good upload the local photo is also deleted when the
 * stored setting equals 1. Permission and picker results are passed to uu.
 */
package com.pelsaro.and.liuliu.activity.pdd;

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

public class PddSubmitActivity extends Pdd {
    //上传相关
    private UploadUtil uu = new UploadUtil() {
        public void postFile(final File file) {
            new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
                protected void after(final String result) {

                    // 上传图片失败
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every good upload lands in upload_img1, whatever its slot. In this class
                        // that field only tells onResume that something was uploaded, so the
                        // chooser is not offered again.
                        upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);

                        // The script call is posted with runOnUiThread because WebView methods
                        // belong on the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Passes the slot key, the full image address from
                                // AppUtil.getImgUrl and the raw upload value to the page. The
                                // script's return value is ignored.
                                wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String saResult) {
                                        ;
                                    }
                                });
                            }
                        });
                    }

                    // 删除图片
                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
                        ContentResolver cr = getActivity().getContentResolver();
                        // Looks up the MediaStore row whose stored file path equals the uploaded
                        // file's path, and fetches only its _ID.
                        Cursor cur = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null);
                        if (cur.moveToFirst()) {      // 查询到图片在手机记录中
                            long imageId = cur.getLong(0);
                            // Builds the content URI from that id; deleting it through the
                            // resolver removes the media entry together with its file.
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                            getActivity().getContentResolver().delete(uri, null, null);     // 根据图片Id在数据库和本地删除图片
                        } else {      // 未查询到图片记录
                            // When there is no media entry, the file is deleted directly by its
                            // path, and the path saved by SPUtil.getSubmitImagPath is deleted as
                            // well.
                            File file1 = new File(file.getPath());       // 根据传入的file绝对路径删除本地图片
                            file1.delete();
                            File file2 = new File(SPUtil.getSubmitImagPath(getActivity()));    // 删除其余截图
                            file2.delete();
                        }
                    }
                }
            }.go(100);
        }
    };
    private WebView wv;
    private String upload_cur_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_submit);
        initTask();
        wv = findViewById(R.id.pdd_submit_webview);
        AppUtil.setWebview(wv);


        String url = "https://h5.app.example/html/pdd/pdd_submit.html";
        url = LoginInfo.getUrl(getActivity(), url, "ts=" + System.currentTimeMillis());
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
                // The key is kept in a field because the upload finishes later. If the page asks
                // again before then, the result is shown under the newer key.
                upload_cur_key = key;
                uu.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                // Qualified with the activity so that it calls the activity's toIndex and not this
                // bridge method.
                PddSubmitActivity.this.toIndex();
            }
        }, "register_js");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // While nothing has been uploaded, each resume calls showPreChooseImg again for slot img1.
        // Once upload_img1 is set, this stops.
        if (AppUtil.isBlank(upload_img1)) {
            upload_cur_key = "img1";
            showPreChooseImg(uu);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uu.onActivityResult(this, requestCode, resultCode, data);

    }
}
