/*
 * Base activity for the comment-like task. It sets the title, shortens comment text to fit the
 * screen width, and fills in the task requirements. It also shares the article to WeChat, keeping
 * the transaction returned by the share.
 */
package com.pelsaro.and.liuliu.activity.like;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Like extends BaseTaskActivity {

	/**
	 * Holds the value returned by shareCard for the latest share. Being static, it outlives this
	 * activity instance.
	 */
	public static String transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle("留言点赞");
	}

	/**
	 * Width tiers: 540 or less keeps 120 characters, up to 719 keeps 160, and 720 or more keeps
	 * 200. For example, a 300-character comment at width 600 becomes 160 characters plus "...".
	 * Null and short text come back unchanged.
	 */
	protected String cutContent(String content) {
		int len = 200;

		int d = getDmWidth();
		if (d <= 540) {
			len = 120;
		} else if (d < 720){
			len = 160;
		} else {
			len = 200;
		}

		if (null != content && content.length() > len) {
			return content.substring(0, len) + "...";
		} else {
			return content;
		}
	}

	@Override
	protected void toIndex() {
		AppUtil.redirectToActivity(getActivity(), LikeIndex.class);
	}

	@Override
	protected void setTaskRequire(JSONObject task) {

		try {
			// Price is scaled by 10000 into points. For example, 0.05 becomes 500 before
			// simplifyNumber formats it.
			String p1 = AppUtil.simplifyNumber(task.getDouble("price")*10000) + "积分";
			String p2 = "分享到微信，打开文章，找到下面的留言，点个赞、截图回来上传";
			String p3 = "截 1 张点赞的图";
			setText(R.id.task_require_1, p1);
			setText(R.id.task_require_2, p2);
			setText(R.id.task_require_3, p3);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void share2friend(String url, String praiseContent) {
		// Only a non-null URL is trimmed. Null is passed to shareCard as is.
		if (null != url) {
			url = url.trim();
		}

		String description = "点开，找到对应的留言进行点赞，并截图，然后返回 App 上传截图";
		String title = "请点赞“" + praiseContent + "”";
		transaction = WeixinUtil.shareCard(getWxApi(), title, description, url);
	}


}
