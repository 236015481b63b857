/*
 * Shows the start screen for the task held in the inherited task object, sends the user off to do
 * it, and on return forwards to BookSubmit. onCreate reads xhsid (only when attention is 2) and
 * ori_url from the task, checks need_upload_img_count and loads the demo images. onResume wires
 * the main button, whose action depends on which of those two values is set. The inherited ui
 * field links the two methods: a click sets it to 2, and the next onResume opens BookSubmit and
 * resets it to 1. needReadAttTeach gates both the first dialog and every click.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

public class BookStart extends Book {
	/**
	 * Stays -1 until onCreate reads the saved setting. Only 1 makes a click show a copy alert
	 * whose confirm calls open(); any other value copies with copy2 and does nothing more.
	 */
	private int auto_open_xhs = -1;
	private String xhsid, ori_url;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_start);

		initTask();
		auto_open_xhs = SPUtil.getAutoOpenXHS(getActivity());
		
		try {
			// xhsid stays null unless attention is 2, and a missing key is only logged, so every
			// later isNotBlank(xhsid) check is false for other tasks.
			if(task.getInt("attention") == 2) {
				xhsid = task.getString("xhsid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn = (Button)this.findViewById(R.id.btn);
		try {
			ori_url = task.getString("ori_url");
			// A non-blank ori_url changes the button label here and, in onResume, makes the button
			// share to WeChat.
			if(AppUtil.isNotBlank(ori_url)) {
				btn.setText("分享到微信做任务");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A task with zero images could never be submitted, so the user is alerted and sent
			// back to the index instead of seeing demo images.
			if(need_upload_img_count == 0) {
				Alert.alert(this.getActivity(), "任务异常：img_count=0");
				toIndex();
			} else {
				loadDemoImgs(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(AppUtil.isNotBlank(xhsid)) {
			// When the teach alert is shown, the attention dialog is skipped; nothing else in
			// onCreate follows it.
			if (needReadAttTeach()) {
				return;
			}

			final Dialog dl = new Dialog(getActivity());
			dl.setContentView(R.layout.alert_book_att);
			dl.setCancelable(false);
			TextView yes = (TextView) dl.findViewById(R.id.yes);
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl.dismiss();
				}
			});
			dl.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ui is 2 after a button click, so coming back from the other app moves on to submission
		// once; resetting it to 1 stops a later resume from opening BookSubmit again.
		if(ui == 2) {
			go(task, BookSubmit.class);
			ui = 1;
		}

		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (needReadAttTeach()) {
					return;
				}
				// Set before the action starts, so the next onResume forwards to BookSubmit even
				// when the action fails or is only a clipboard copy.
				ui = 2;
				if(AppUtil.isNotBlank(xhsid)) {
					if(auto_open_xhs == 1) {
						AppUtil.copy0(getActivity(), xhsid);
						Alert.alert(getActivity(), "复制成功！[小红薯id：" + xhsid + "]", new Runnable() {
							@Override
							public void run() {
								open();
							}
						}, new Alert.AlertOptions().setYesTips("打开“小红薯”"));
					} else {
						AppUtil.copy2(getActivity(), xhsid);
					}
				} else if(AppUtil.isNotBlank(ori_url)) {
					WeixinUtil.share(getActivity(), ori_url);
				} else {
					try {
						AppUtil.openAppByScheme(getActivity(), task.getString("url"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		new ClickTextView(findViewById(R.id.btn_tv1)) {
			@Override
			public void doClick(View v) {
				giveupTask(api("/v4/xiaohongshu/drop_task"));
			}
		};
	}

	/**
	 * Returns true only when xhsid is set, the task has attention 2 or local_task_type 3, and the
	 * saved read flag is 2; it then shows an alert whose confirm opens BookAttTeach with
	 * request_read "1". Any exception while reading the task is logged and yields false, so the
	 * user is not blocked.
	 */
	private boolean needReadAttTeach() {
		if (AppUtil.isNotBlank(xhsid)) {
			try {
				int attention = task.getInt("attention"),
						local_task_type = task.getInt("local_task_type");
				if (attention == 2 || local_task_type == 3) {
					int isReadAttTeach = SPUtil.getIsReadAttTeachXHS(getActivity());
					if (isReadAttTeach == 2) {
						Alert.alert(getActivity(), "请先阅读“关注任务教程”，阅读10秒后，滑动到页面底部，点按钮“开始做任务”", new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(getActivity(), BookAttTeach.class);
								Bundle bundle=new Bundle();
								bundle.putString("request_read", "1");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}, new Alert.AlertOptions().setTitle("这是一个关注任务").setYesTips("好的"));
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
