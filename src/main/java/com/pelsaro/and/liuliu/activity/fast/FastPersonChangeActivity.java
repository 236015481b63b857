/*
 * Lets the user change a linked profile by pasting a profile-page link into the H5 page in wv,
 * then checks and scrapes that link in a second WebView, webView. The page calls getHtmlLink over
 * register_js. The link is extracted and fetched with HttpGet, and it is loaded into webView only
 * when the response contains the page-supplied tip. MyWebViewClient reads each finished page's
 * HTML and passes it to InJavaScriptLocalObj.showSource, which calls saveLink in wv and closes the
 * loading dialog. mHandler creates that shared dialog on the main thread, and several paths
 * dismiss it.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FastPersonChangeActivity extends BaseActivity {
	private WebView wv, webView;
	private Dialog dialog;
	/**
	 * id and duid come from the Intent extras set by FastPersonChangeListActivity.toChange and are
	 * only handed back to the page through getId and getDuid.
	 */
	private String duid;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_person_change);
		id = this.getIntent().getStringExtra("id");
		this.duid = this.getIntent().getStringExtra("duid");
		webView = findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		try {
			webView.getSettings().setBlockNetworkImage(false);
			if (android.os.Build.VERSION.SDK_INT >= 21) {// 启用混合模式
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 定义webclient
		webView.setWebViewClient(new MyWebViewClient());

		wv = findViewById(R.id.fast_person_change);
		AppUtil.setWebview(wv);
		String url = "https://h5.service.example/html/fast/fast_person_change.html";
		url = LoginInfo.getUrl(this, url, "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public String getId() {
				return FastPersonChangeActivity.this.id;
			}
			@JavascriptInterface
			public String getDuid() {
				return FastPersonChangeActivity.this.duid;
			}

			@JavascriptInterface
			public void openDialog() {
				// Bridge methods run on a WebView background thread, so the dialog is not built
				// here; message 1 makes mHandler create it on the main thread.
				FastPersonChangeActivity.this.mHandler.sendEmptyMessage(1);
			}

			@JavascriptInterface
			public void closeDialog() {
				if (FastPersonChangeActivity.this.dialog != null) {
					FastPersonChangeActivity.this.dialog.dismiss();
				}
			}

			@JavascriptInterface
			public String getLink(String text) {
				String res = AppUtil.regUrlFromStr(text);
				return res == null ? "" : res;
			}

			@JavascriptInterface
			public void getHtmlLink(String text, final String func, String tip) {
				FastPersonChangeActivity.this.mHandler.sendEmptyMessage(1);
				final String url = AppUtil.regUrlFromStr(text);
				if (url != null) {
					FastPersonChangeActivity.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new HttpGet(url) {
								@Override
								protected void after(String result) {
									if (Build.VERSION.SDK_INT >= 19) {
										try {
											if (result.contains(tip)) {
												FastPersonChangeActivity.this.webView.loadUrl(url);
											} else if (result.contains("请进行安全验证")) {
												alert("请重新复制个人中心链接再来填写");
												FastPersonChangeActivity.this.dialog.dismiss();
											} else {
												alert("请输入正确的个人中心链接！");
												FastPersonChangeActivity.this.dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										alert("版本不支持：" + Build.VERSION.SDK_INT);
									}
								}
							}.go();
						}
					});
				} else {
					// No link in the text: say so and close the spinner (queued after the message that shows it).
					FastPersonChangeActivity.this.mHandler.post(() -> {
						alert("请输入正确的个人中心链接！");
						FastPersonChangeActivity.this.dialog.dismiss();
					});
				}
			}

		}, "register_js");

	}

	/**
	 * Created during construction with no Looper argument, so it is bound to the main Looper and
	 * runs messages and posted runnables in queue order. Returning false still lets
	 * Handler.handleMessage run afterwards.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (getActivity() != null) {
					dialog = Alert.loading(getActivity(), "正在验证中...", null);
				}
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued dialog messages and posted alerts so none run after destruction.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * js通信接口
	 */
	final class InJavaScriptLocalObj {
		/**
		 * Wraps the HTML as {"html": ...}, whose JSON escaping makes it a valid JavaScript object
		 * literal. It then calls saveLink in wv on the UI thread and dismisses the dialog. Below
		 * API 19 it only alerts and dismisses.
		 */
		@JavascriptInterface
		public void showSource(String html) {
			if (Build.VERSION.SDK_INT >= 19) {
				try {
					final JSONObject res = new JSONObject();
					res.put("html", html);
					System.out.println(html);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							wv.evaluateJavascript("(saveLink)(" + res.toString() + ")", new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String value) {

								}
							});
							dialog.dismiss();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Alert.alert(getActivity(), "版本不支持：" + Build.VERSION.SDK_INT);
				dialog.dismiss();
			}
		}
	}

	/**
	 * 监听
	 */
	final class MyWebViewClient extends WebViewClient {
		/**
		 * Every address is loaded into the same view and true is returned, so redirects from the
		 * checked link stay in webView and each reaches onPageFinished.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			// Waits 500 ms after each finished page. evaluateJavascript returns innerHTML as a
			// JSON string literal, which JSONTokener decodes; a result that is not a string, such
			// as JSON null, is skipped.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= 19) {
						view.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML",
								new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String value) {
										try {
											Object html = new JSONTokener(value).nextValue();
											if (html instanceof String) {
												new InJavaScriptLocalObj().showSource((String) html);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						new InJavaScriptLocalObj().showSource("");
					}
				}
			}, 500);
		}
	}

}
