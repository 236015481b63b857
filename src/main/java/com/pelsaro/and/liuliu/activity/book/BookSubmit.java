/*
 * Collects one or two screenshots for the current task and submits their uploaded names to a
 * finish endpoint. Each pick button sets upload_cur before opening the photo picker through uu.
 * The activity passes picker results and permission replies back to uu, which calls postFile. When
 * an upload ends, its result is stored in upload_img1 or upload_img2 according to upload_cur at
 * that moment. submitTask then checks those fields against need_upload_img_count and chooses the
 * endpoint from local_task_type.
 */
package com.pelsaro.and.liuliu.activity.book;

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

public class BookSubmit extends Book {
	private UploadUtil uu = new UploadUtil() {
		@Override
		public void postFile(File file) {
			new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
				@Override
				protected void after(String result) {
					if (AppUtil.isBlank(result)) {
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else {
						// The slot is chosen by upload_cur as it stands when the result arrives; a
						// value other than 1 or 2 stores nothing.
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
        setContentView(R.layout.book_submit);

        initTask();
        
        // Only tasks that need more than one image show the second picker.
        if(need_upload_img_count > 1) {
        	this.findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
        }

        this.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload_cur = 1;
				uu.openPhoto(getActivity());
			}
		});
        this.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload_cur = 2;
				uu.openPhoto(getActivity());
			}
		});
        this.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitTask();
			}
		});
        
        showPreChooseImg(uu);
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		uu.onRequestPermissionsResult(BookSubmit.this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uu.onActivityResult(BookSubmit.this, requestCode, resultCode, data);
	}
    
    private void submitTask() {
		if(AppUtil.isBlank(upload_img1) && AppUtil.isBlank(upload_img2)) {
			Alert.alert(getActivity(), "请上传截图，再提交任务");
			return;
		}
		// When two images are required, a single missing upload is rejected here; the check above
		// already catches the case where neither was uploaded.
		if(need_upload_img_count == 2 && (AppUtil.isBlank(upload_img1) || AppUtil.isBlank(upload_img2))) {
			Alert.alert(getActivity(), "需上传两张截图");
			return;
		}
		
		// For example, upload_img1 "a.jpg" and upload_img2 "b.jpg" with a count of 2 give imgs
		// "a.jpg,b.jpg"; with a count of 1, only upload_img1 is sent.
		String imgs = upload_img1;
		if(need_upload_img_count == 2) {
			imgs += "," + upload_img2;
		}
		
		// Defaults to 1, so a task without local_task_type still submits to finish_task.
		int local_task_type = 1;
		try {
			local_task_type = task.getInt("local_task_type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String uri;
		// 1 maps to finish_task, 2 to finish_xhs_exam, and any other value, such as 3, to
		// finish_att_exam.
		if(local_task_type == 1) {
			uri = "/v4/xiaohongshu/finish_task";
		} else if(local_task_type == 2) {
			uri = "/v4/xiaohongshu/finish_xhs_exam";
		} else {
			uri = "/v4/xiaohongshu/finish_att_exam";
		}
		
		String url = LoginInfo.getUrl(getActivity(), api(uri), "tid=" + tid + "&imgs=" + imgs);
		submitTask(url);
    }
	
}
