/*
 * Collects the task's screenshots and submits them. Each pick button records which slot it fills
 * in upload_cur, and UploadUtil then opens the picker. postFile uploads the chosen file on an
 * UploadThread, whose after() stores the returned URL in upload_img1 or upload_img2. submitTask
 * checks the stored URLs against need_upload_img_count and sends them, joined by commas, together
 * with the task id.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class MiniSubmit extends Mini {

    /**
     * after() reads upload_cur as it is when the upload finishes; any value other than 1 or 2
     * stores nothing.
     */
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img.upload.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String url) {
                    // A blank URL counts as a failed upload; neither slot changes, so the user can
                    // pick again.
                    if (AppUtil.isBlank(url)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        if (upload_cur == 1) {
                            upload_img1 = url;
                            showUploadImg();
                        }
                        if (upload_cur == 2) {
                            upload_img2 = url;
                            showUploadImg();
                        }
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_submit);

        initTask();
        // The second slot appears only when two or more screenshots are required.
        if (need_upload_img_count > 1) {
            findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload_cur = 1;
                uu.openPhoto(getActivity());
            }
        });
        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload_cur = 2;
                uu.openPhoto(getActivity());
            }
        });
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTask();
            }
        });

        showPreChooseImg(uu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed to uu so it can continue the photo pick it started.
        uu.onRequestPermissionsResult(this, requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are passed to uu, which then calls postFile with the chosen file.
        uu.onActivityResult(this, requestCode, resultCode,data);
    }

    private void submitTask() {
        if (AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
            return;
        }
        // When one image is required, the first check alone applies, and only upload_img1 is sent.
        if (need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
            Alert.alert(getActivity(), "需上传两张截图");
            return;
        }

        // For example, a count of 2 with URLs a and b gives "a,b", and a count of 1 gives just
        // "a".
        String imgs = upload_img1;
        if (need_upload_img_count == 2) {
            imgs = imgs + "," +upload_img2;
        }

        String http = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/finish_miniprogram_task"), "tid=" + tid + "&imgs=" + imgs);
        submitTask(http);
    }
}
