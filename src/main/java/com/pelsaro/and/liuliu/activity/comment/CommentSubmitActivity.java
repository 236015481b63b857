/*
 * Shows the page where a task is submitted and handles picking and uploading images for it. The
 * page calls uploadImg with a slot key, and UploadUtil picks a photo through the permission and
 * activity results forwarded here. postFile then uploads the photo on an UploadThread. On success
 * the returned name is saved as upload_img1 and passed to the page's showImg. A saved setting
 * decides whether the local photo is then deleted.
 */
package com.pelsaro.and.liuliu.activity.comment;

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

public class CommentSubmitActivity extends Comment {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_submit);
        initTask();
        webView = findViewById(R.id.activity_commentsubmit_webview);
        AppUtil.setWebview(webView);
        String page = "https://h5.site.example/html/write/write_submit.html";
        String suffix = "ts=" + System.currentTimeMillis();
        String url = LoginInfo.getUrl(getActivity(), page, suffix);
        webView.loadUrl(url);
        webView.addJavascriptInterface(new RegisterJs(getActivity(), webView) {

            @JavascriptInterface
            public String getTid() {
                return CommentSubmitActivity.this.tid;
            }

            @JavascriptInterface
            public String getTask() {
                return CommentSubmitActivity.this.task.toString();
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                // The key is stored before the picker opens so that showImg can later place the
                // image in that slot. A second call before the upload finishes replaces the key.
                CommentSubmitActivity.this.upload_cur_key = key;
                CommentSubmitActivity.this.uploadUtil.openPhoto(CommentSubmitActivity.this.getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                CommentSubmitActivity.this.toIndex();
            }
        }, "register_js");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While nothing has been uploaded, every resume sets the slot to img1 and calls
        // showPreChooseImg again.
        if(AppUtil.isBlank(upload_img1)){
            upload_cur_key = "img1";
            showPreChooseImg(uploadUtil);
        }
    }

    private String upload_cur_key;
    /**
     * Created together with the activity. The permission and activity results are forwarded to it,
     * and it calls postFile with the chosen file.
     */
    private UploadUtil uploadUtil = new UploadUtil() {
        @Override
        public void postFile(final File uploadFile) {
            // Posts the file under the form field userfile to the vote upload address. go(100L)
            // starts the thread.
            new UploadThread(uploadFile,
                    "https://img2.site.example/upload/vote", "userfile",
                    CommentSubmitActivity.this.getApplicationContext()) {
                @Override
                protected void after(final String result) {
                    // A blank result means the upload failed. Only a toast is shown, and
                    // upload_img1 keeps its earlier value.
                    if (AppUtil.isBlank(result)) {
                        Toast toast = Toast.makeText(CommentSubmitActivity.this.getApplicationContext(),
                                "图片上传失败，请重新上传", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The result is stored in upload_img1 whichever slot key is current.
                        CommentSubmitActivity.this.upload_img1 = result;
                        final String url = AppUtil.getImgUrl(result);
                        // WebView calls must run on the UI thread, so the script call is posted
                        // there from the upload callback.
                        CommentSubmitActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // JSONObject.quote turns each value into a quoted, escaped string
                                // literal. For example, the key img1 becomes "img1", so the script
                                // call still parses when a value contains quotes.
                                CommentSubmitActivity.this.webView.evaluateJavascript("showImg(" + JSONObject.quote(CommentSubmitActivity.this.upload_cur_key) + ", " + JSONObject.quote(url) + ", " + JSONObject.quote(result) + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    }
                    // 删除原图或删除复制版图片
                    // only a photo the server has is deleted: after a failed upload the user sends it again
                    if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(CommentSubmitActivity.this.getActivity()) == 1) {
                        ContentResolver contentResolver = CommentSubmitActivity.this.getActivity().getContentResolver();
                        // Looks up the MediaStore row whose DATA column equals the uploaded file's
                        // path and asks only for its _ID.
                        Cursor cursorTemp = MediaStore.Images.Media.query(contentResolver,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{uploadFile.getPath()}, null);
                        // If a row is found, the gallery entry is deleted by its id. Otherwise the
                        // file at the uploaded path and the file at the saved submit-image path
                        // are both deleted directly.
                        if (cursorTemp.moveToFirst()) {
                            long id = cursorTemp.getLong(0);
                            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            // withAppendedId adds the id as the last path segment, so id 42 gives
                            // the external images URI followed by /42.
                            Uri uri = ContentUris.withAppendedId(contentUri, id);
                            CommentSubmitActivity.this.getActivity().getContentResolver().delete(uri, null, null);
                        } else {
                            File originalFile = new File(uploadFile.getPath());
                            originalFile.delete();
                            File submitImageFile = new File(
                                    SPUtil.getSubmitImagPath(CommentSubmitActivity.this.getActivity()));
                            submitImageFile.delete();
                        }
                    }
                }
            }.go(100L);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to UploadUtil before super, so it receives the answers to the permission
        // requests made while picking a photo.
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to UploadUtil, which handles the result of the photo picker it
        // opened.
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }
}
