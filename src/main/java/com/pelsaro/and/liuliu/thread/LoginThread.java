/*
 * Performs the authorization-code login request on a worker thread, parses the JSON reply into
 * fields, then always signals the handler so after runs on the constructing thread with those
 * fields. On failure the fields keep their defaults, null strings and flag 0, and a numbered
 * message is set: -1 for the request, -2 for parsing, -3 when the uid, uid_code or token is null.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.ResultCodeUtil;

import org.json.JSONObject;

/**
 * 
 * 微信授权登录线程
 *
 */
public abstract class LoginThread extends Threader {
	private String code;
	private String channel;
	private String uid;
	private String uid_code;
	private String login_token;
	private int flag;
	private String info_str;
	private String nickname;
	private String url;
	private String msg_login;

	public LoginThread(String code, String channel, String url) {
		this.code = code;
		this.url = url;
		this.channel = channel;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SUCCESS: // 登录请求结束后的处理
					after(uid, uid_code, login_token, flag, info_str, nickname);
					break;
				}
			}
		};
	}

	@Override
	public void run() {
		// 联网操作
		try {
			// The url is expected to end just where the code value belongs, since code and the
			// device and channel parameters are appended directly.
			String res = HttpUtil.doGet(url + code + "&device=android" + "&channel=" + channel);
			try {
				JSONObject json = new JSONObject(res);
				Log.d("login response:", res);
				if (ResultCodeUtil.is100000(json)) {
					JSONObject data = json.getJSONObject("data");
					uid = data.getString("uid");
					uid_code = data.getString("uid_code");
					login_token = data.getString("login_token");
					flag = data.getInt("flag");
					info_str = data.getString("info_str");
					nickname = data.getString("nickname");
					
					if (uid == null || uid_code == null || login_token == null) {
						msg_login = "微信授权登录失败-3";
					}
				} else {
					msg_login = json.getString("msg");
				}
			} catch (Exception e) { // json解析失败
				msg_login = "微信授权登录失败-2 " + e;
			}
		} catch (Exception e) { // 联网失败
			msg_login = "微信授权登录失败-1 " + e;
		}
		// 向handler发送消息，告诉handler登录请求执行完毕
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}

	// 登录请求结束后的处理
	public abstract void after(String uid, String uid_code, String login_token, int flag, String info_str,
			String nickname);
}
