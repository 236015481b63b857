/*
 * Hosts a web page for the audit and gives it a JavaScript bridge named register_js. The page
 * calls uploadImg with a key, which is remembered in upload_cur_key before the photo picker opens.
 * After the upload, the page's showImg receives that key, an image URL built by AppUtil.getImgUrl
 * and the raw upload response. toIndex on the bridge hands off to the activity's own toIndex.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class FastAuditActivity extends Fast {
    private WebView wv;
    /**
     * Holds only the latest key: a second uploadImg call before the first upload finishes replaces
     * it, so both results are reported under the second key.
     */
    private String upload_cur_key;
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File file) {
            UploadThread ut = new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String data) {
                    if (AppUtil.isBlank(data)) {
                        Toast.makeText(getApplicationContext(),"图片上传失败，请重新上传",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The response is passed twice, once turned into a display URL and once
                    // unchanged; for example, key k and response r give showImg('k', getImgUrl(r),
                    // 'r').
                    String url = AppUtil.getImgUrl(data);
                    String js = "showImg('" + upload_cur_key + "', '" + url + "', '" + data + "')";
                    wv.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            };
            ut.go(100L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_audit);

        wv = (WebView) findViewById(R.id.fast_audit_webview);
        AppUtil.setWebview(wv);
        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/fast/fast_audit.html", null);
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void uploadImg(String key) {
                upload_cur_key = key;
                uu.openPhoto(getActivity());
            }

            @JavascriptInterface
            public void toIndex() {
                // Qualified with the outer class because the bridge object declares its own
                // toIndex, and an unqualified call would call that method again.
                FastAuditActivity.this.toIndex();
            }
        }, "register_js");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission and activity results are forwarded to uu, which handles the picker it opened
        // from uploadImg.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uu.onActivityResult(this, requestCode, resultCode, data);

    }
}
