/*
 * Shows one submitted like task. It reads the tid from the intent, requests its check details, and
 * fills in the comment text (shortened by cutContent) and the nickname. It then loads the first
 * uploaded screenshot into the image view.
 */
package com.pelsaro.and.liuliu.activity.like;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.ImgThread;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONObject;

public class LikeHistoryDetail extends Like {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.like_history_detail);

		// The intent must carry extras with "tid", since getExtras() is dereferenced directly.
		tid = getIntent().getExtras().getString("tid");
		showTid(tid);

		String url = LoginInfo.getUrl(getActivity(), api("/v4/like/check_detail"), "tid="+tid);
		HttpTool.get(getActivity(), url, new HttpTool.Run() {

			@Override
			public void if100000(JSONObject json) throws Exception {

				JSONObject data = json.getJSONObject("data");
				JSONObject comment = data.getJSONObject("task_info").getJSONObject("comment");
				TextView tv2 = (TextView)findViewById(R.id.v_start_tv2);
				tv2.setText(cutContent(comment.getString("content")));

				TextView tv5 = (TextView) findViewById(R.id.v_start_tv5);
				tv5.setText(comment.getString("nickname")+"：");

				// Only the first image is shown. An empty "imgs" array makes getString(0) throw,
				// and the image is not loaded.
				String url_img = data.getJSONArray("imgs").getString(0);

				ImageView iv = (ImageView) findViewById(R.id.vote_user_detail_iv_2);
				ImgThread cover = new ImgThread(url_img, iv, null);
				cover.go(100);
			}
		});
	}

}
