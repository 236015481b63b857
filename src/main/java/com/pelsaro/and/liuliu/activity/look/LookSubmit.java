/*
 * Captures the proof screenshot and submits it. Tapping btn1 opens the photo picker through the
 * UploadUtil. The chosen file is uploaded in an UploadThread, and the returned string is stored in
 * upload_img1 and shown. Tapping btn then sends the tid and that string to finish_look_task
 * through the inherited submitTask.
 */
package com.pelsaro.and.liuliu.activity.look;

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

public class LookSubmit extends Look {
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img2.imagehost.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    // A blank result means the upload failed; any earlier upload_img1 is kept.
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each new upload replaces the last, so only one screenshot is ever submitted.
                    upload_img1 = result;
                    showUploadImg();
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_submit);
        initTask();

        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uu.openPhoto(getActivity());
            }
        });
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTask();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the UploadUtil can carry on once the permission prompt it raised is
        // answered.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked photo comes back through this result, so uu must receive it.
        uu.onActivityResult(this, requestCode, resultCode, data);
    }

    // 提交任务
    private void submitTask() {
        // Blocks submission until an upload has returned a non-blank result.
        if (AppUtil.isBlank(upload_img1)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
            return;
        }
        String imgs = upload_img1;
        String link;
        link = LoginInfo.getUrl(getActivity(), api("/v4/look/finish_look_task"),
                "tid=" + tid + "&imgs=" + imgs);
        submitTask(link);
    }
}
