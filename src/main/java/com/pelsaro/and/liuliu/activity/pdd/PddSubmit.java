/*
 * Lets the user pick one or two screenshots, uploads each one to the image host, and sends the
 * returned values with tid to the finish-task endpoint. A tap on btn1 or btn2 stores the slot
 * number in upload_cur and opens the picker through uu; permission and picker results are passed
 * back to uu. The upload itself runs in postFile, which is overridden here. When the upload thread
 * reports back, after() writes the result into upload_img1 or upload_img2 and refreshes the
 * previews. submitTask reads those two fields.
 */
package com.pelsaro.and.liuliu.activity.pdd;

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

public class PddSubmit extends Pdd {
    // 上传相关
    private UploadUtil uu = new UploadUtil() {
        public void postFile(File file) {
            new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
                // 图片上传结果
                protected void after(final String result) {
                    // 上传图片失败
                    if (AppUtil.isBlank(result)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // upload_img1
                    if (upload_cur == 1) {
                        // upload_cur is read when the upload finishes, not when it starts, so the
                        // result goes to whichever slot was tapped last. A blank result has
                        // already returned with a toast and leaves both slots unchanged.
                        upload_img1 = result;
                        showUploadImg();
                    }

                    // upload_img2
                    if (upload_cur == 2) {
                        upload_img2 = result;
                        showUploadImg();
                    }
                }
            }.go(100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_submit);
        initTask(); // 初始化任务

        // 多张截图
        if (need_upload_img_count > 1) findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);

        // btn1 [上传截图1]
        findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot number set here is what after() later reads to choose between
                // upload_img1 and upload_img2.
                upload_cur = 1;
                uu.openPhoto(getActivity());
            }
        });

        // btn2 [上传截图2]
        findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload_cur = 2;
                uu.openPhoto(getActivity());
            }
        });


        // btn  [提交任务]
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTask(); // 提交任务
            }
        });

        // 选择图片
        showPreChooseImg(uu);
    }

    // 权限请求结果处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uu receives the permission answer before the superclass call does.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 图片选择后处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uu.onActivityResult(this, requestCode, resultCode, data);
    }

    // 提交任务
    private void submitTask() {
        // 判断截图是否上传
        if (AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
            // This check only requires at least one slot to be filled; the number of slots
            // required is checked next.
            Alert.alert(getActivity(), "请上传截图，再提交任务");
            return;
        }

        // 多张截图
        if (need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
            // When two images are required, both slots must be filled, and a single image is
            // refused.
            Alert.alert(getActivity(), "需上传两张截图");
            return;
        }

        // img
        String imgs = upload_img1;
        // Builds the imgs value. With upload_img1 "a", upload_img2 "b" and a count of 2 it becomes
        // "a,b"; with a count of 1 only "a" is sent.
        if (need_upload_img_count == 2) imgs += "," + upload_img2;

        // url
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/finish_task"), "tid=" + tid + "&imgs=" + imgs);
        // tid and imgs go into the query that LoginInfo.getUrl builds, and the submitTask(String)
        // overload sends the request.
        submitTask(url);
    }
}
