/*
 * Lists the user's like-task history. The list is requested once in onCreate. For each entry,
 * loadDatas adds a separator via addLine and then addItem builds a horizontal row. Each row holds
 * four cells: the shortened tid, the finish date, the points and the review status.
 */
package com.pelsaro.and.liuliu.activity.like;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeHistoryList extends Like {

	private LinearLayout items;
	/**
	 * Full-width, content-height layout for each row.
	 */
	private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Every cell gets weight 1, so the four cells split the row width equally.
	 */
	private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

	/**
	 * Month.day format, e.g. "03.07". Locale.US keeps the digits ASCII.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.like_history_list);

		items = (LinearLayout)findViewById(R.id.items);

		loadDatas();
	}

	private void loadDatas() {
		String url = LoginInfo.getUrl(getActivity(), api("/v4/like/check_list"), null);
		HttpTool.get(getActivity(), url, new HttpTool.Run() {

			@Override
			public void if100000(JSONObject json) throws Exception {
				JSONObject data = json.getJSONObject("data");

				JSONArray datas = data.getJSONArray("list");
				// An empty list adds no rows and shows no message.
				if (datas.length() > 0) {
					for (int i=0; i< datas.length(); i++) {
						addLine(items);
						addItem(datas.getJSONObject(i));
					}
				}
			}
		});
	}

	private void addItem(JSONObject obj) {
		try {
			LinearLayout item = new LinearLayout(getActivity());
			item.setLayoutParams(lp1);
			item.setOrientation(LinearLayout.HORIZONTAL);
			// Vertical padding of 24 px is in raw pixels, not dp.
			item.setPadding(0, 24, 0, 24);


            String tid = obj.getString("tid");
            long finish_time = obj.getLong("finish_time");

			TextView tv = new TextView(getActivity());
			tv.setLayoutParams(lp2);
			tv.setGravity(Gravity.CENTER);
			tv.setText(tidTo5(tid));
			item.addView(tv);


            TextView tv1 = new TextView(getActivity());
			tv1.setLayoutParams(lp2);
			tv1.setGravity(Gravity.CENTER);
			// finish_time is in seconds, so it is multiplied by 1000 for Date, which expects
			// milliseconds.
			tv1.setText(sdf.format(new Date(finish_time*1000)));
			item.addView(tv1);

			TextView tv2 = new TextView(getActivity());
			tv2.setLayoutParams(lp2);
			tv2.setGravity(Gravity.CENTER);
            // Same scaling as the task requirement: price × 10000 shown as points.
            tv2.setText(AppUtil.simplifyNumber(obj.getDouble("price")*10000));
			item.addView(tv2);

			TextView tv3 = new TextView(getActivity());
			tv3.setLayoutParams(lp2);
			tv3.setGravity(Gravity.CENTER);
			tv3.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

			// 0, 1 and 2 map to pending, success and failure. Any other value leaves the status
			// cell empty.
			int status = obj.getInt("status");
			if (status == 0) {
				tv3.setText("审核中");
				tv3.setTextColor(getResources().getColor(R.color.gray));
			}
			if (status == 1) {
				tv3.setText("成功");
				tv3.setTextColor(getResources().getColorStateList(R.color.green));
			}
			if (status == 2) {
				tv3.setText("失败");
				tv3.setTextColor(getResources().getColorStateList(R.color.red));
			}
			item.addView(tv3);
			items.addView(item);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
