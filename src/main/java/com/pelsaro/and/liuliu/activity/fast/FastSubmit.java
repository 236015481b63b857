/*
 * Screenshot submission screen with up to two image slots. Each button records which slot is being
 * filled in upload_cur and opens the picker through uu, whose postFile uploads the chosen file and
 * stores the returned string in upload_img1 or upload_img2. Permission and activity results are
 * forwarded to uu so the picker flow can finish. The submit button checks the slots against
 * need_upload_img_count and sends tid plus the image results to one of two finish endpoints.
 */
package com.pelsaro.and.liuliu.activity.fast;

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

public class FastSubmit extends Fast {
  private UploadUtil uu = new UploadUtil() {
    @Override public void postFile(final File file) {
      new UploadThread(file, "https://img2.taskapp.example/upload/vote", "userfile", getApplicationContext()) {
        // A blank result counts as a failed upload and leaves both slots unchanged; upload_cur is
        // read only now, when the upload ends.
        protected void after(final String result) {
          if (AppUtil.isBlank(result)) {
            Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
          } else {
            if (upload_cur == 1) {
              upload_img1 = result;
              showUploadImg();
            }
            if (upload_cur == 2) {
              upload_img2 = result;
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
    setContentView(R.layout.fast_submit);
    initTask();
    // The second slot is shown only when more than one image is required.
    if (need_upload_img_count > 1) {
      findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
    }
    findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        upload_cur = 1;
        uu.openPhoto(getActivity());
      }
    });
    findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        upload_cur = 2;
        uu.openPhoto(getActivity());
      }
    });
    findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitTask();
      }
    });
    showPreChooseImg(uu);
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
    int[] grantResults) {
    uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    uu.onActivityResult(this, requestCode, resultCode, data);
  }

  private void submitTask() {
    // At least one image is always required, and when two are required both must be present.
    if (AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
      Alert.alert(getActivity(), "请上传截图，再提交");
    } else if (need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
      Alert.alert(getActivity(), "需上传两张截图");
    } else {
      // For two images the results are joined with a comma, so "a.jpg" and "b.jpg" give
      // imgs=a.jpg,b.jpg; otherwise only upload_img1 is sent.
      String imgs = upload_img1;
      if (need_upload_img_count == 2) {
        imgs = imgs + "," + upload_img2;
      }
      // A missing or non-integer local_task_type keeps the default 1, which selects the task
      // endpoint; any other value selects the exam endpoint.
      int local_task_type = 1;
      try {
        local_task_type = task.getInt("local_task_type");
      } catch (Exception e) {
        e.printStackTrace();
      }
      String uri;
      if (local_task_type == 1) {
        uri = "/v4/kuaishou/finish_kuaishou_task";
      } else {
        uri = "/v4/kuaishou/finish_kuaishou_exam";
      }
      String url = LoginInfo.getUrl(getActivity(), api(uri), "tid=" + tid + "&imgs=" + imgs);
      submitTask(url);
    }
  }
}
