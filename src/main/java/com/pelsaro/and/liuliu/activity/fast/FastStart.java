/*
 * Runs a task screen on top of Fast. After initTask it rejects a task whose need_upload_img_count
 * is 0 or loads the demo images. onResume wires a button that opens the task's url by scheme and a
 * text that gives up the task.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;

public class FastStart extends Fast {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_start);
		initTask();
		try {
			if (this.need_upload_img_count == 0) {
				Alert.alert(this.getActivity(), "任务异常：img_count=0");
				toIndex();
			} else {
				loadDemoImgs(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button sets ui to 2 before opening the task's url, so the next resume moves on to
		// FastSubmit; resetting ui to 1 makes that happen only once.
		if (ui == 2) {
			go(task, FastSubmit.class);
			ui = 1;
		}

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ui = 2;
				try {
					AppUtil.openAppByScheme(getActivity(), task.getString("url"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		new ClickTextView(findViewById(R.id.btn_tv1)) {
			@Override
			public void doClick(View v) {
				FastStart.this.giveupTask(FastStart.this.api("/v4/kuaishou/drop_kuaishou_task"));
			}
		};
	}
}
