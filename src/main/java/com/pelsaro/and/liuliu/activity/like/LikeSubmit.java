/*
 * Collects a screenshot for the current task and submits it. Photo picking goes through
 * uploadUtil, which needs the permission and activity results forwarded to it. The chosen file
 * comes back through postFile and is uploaded by an UploadThread; a non-blank server response is
 * kept in upload_img1. submitTask refuses to send until upload_img1 is set, then builds the
 * finish_task url with tid and the image value and hands it to the inherited submitTask(url).
 */
package com.pelsaro.and.liuliu.activity.like;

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

import org.json.JSONObject;

public class LikeSubmit extends Like {
    /**
     * postFile is the callback that receives the selected file; the upload posts it under the form
     * field name userfile.
     */
    private UploadUtil uploadUtil = new UploadUtil() {
        @Override
        public void postFile(File file) {
            new UploadThread(file, "https://img.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String result) {
                    // A blank result counts as a failed upload and leaves upload_img1 unchanged,
                    // so an earlier successful image still counts for submission.
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                    } else {
                        upload_img1 = result;
                        showUploadImg();
                    }
                }
            }.go(100L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_submit);

        initTask();

        try {
            JSONObject comment = task.getJSONObject("comment");
            String content = cutContent(comment.getString("content"));
            // The nickname gets a trailing colon and sits on its own line above the trimmed
            // content.
            String nickname = comment.getString("nickname") + "：";
            setText(R.id.content, nickname + "\n" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadUtil.openPhoto(getActivity());
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTask();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        uploadUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uploadUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    private void submitTask() {
        // Without an uploaded image only an alert is shown and no request is made.
        if (AppUtil.isBlank(upload_img1)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
        } else {
            String imgs = upload_img1;
            String path = api("/v4/like/finish_task");
            // For example, tid 42 and image value a.jpg give tid=42&imgs=a.jpg.
            String options = "tid=" + tid + "&imgs=" + imgs;
            String url = LoginInfo.getUrl(getActivity(), path, options);
            submitTask(url);
        }
    }
}
