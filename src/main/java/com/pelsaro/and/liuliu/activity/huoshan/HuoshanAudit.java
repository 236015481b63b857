/*
 * Runs the qualification check page: it loads the audit HTML with login parameters and lets the
 * page request image uploads through register_js. It pushes each upload result back into the page.
 * On open it shows an alert whose action opens HuoshanAuditTeach. Permission and activity results
 * are forwarded to the UploadUtil so that the photo pick started by uploadImg can complete.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class HuoshanAudit extends Huoshan {
    /**
     * postFile sends the picked file to the profile upload endpoint in the form field "userfile".
     * A blank response shows a toast. Otherwise the page's showImg is called with the requesting
     * field key, the image URL derived from the response, and the raw response.
     */
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File f) {
            // 上传图片
            new UploadThread(f, "https://img2.host.example/upload_profile.php", "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        final String url = AppUtil.getImgUrl(result);
                        wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
            }.go(100L);
        }
    };
    private WebView wv;
    /**
     * Key of the page field that asked for the upload. uploadImg sets it before the picker opens,
     * and it is read when the upload finishes, so a second request made before the first completes
     * replaces it.
     */
    private String upload_cur_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_audit);

        wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The current-millis ts parameter gives each load a different query string.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.host.example/html/huoshan/huoshan_audit.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);

        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toIndex() {
                HuoshanAudit.this.toIndex();
            }

            @JavascriptInterface
            public void uploadImg(String key) {
                upload_cur_key = key;
                uu.openPhoto(getActivity());
            }
        }, "register_js");

        // The alert's action starts the tutorial on top of this screen; the audit page stays
        // loaded underneath.
        Alert.alert(getActivity(), "请先阅读资质验证教程（需阅读10秒以上）", new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getActivity(), HuoshanAuditTeach.class);
                startActivity(i);
            }
        });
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
