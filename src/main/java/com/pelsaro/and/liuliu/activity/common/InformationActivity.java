/*
 * Shows one news article by id. onCreate sets the footer texts, wires the views in initView and
 * fetches the article in initData, which fills the title, author and HTML body and then scrolls to
 * the title. The share button opens a popup whose items call share; share asks the server for
 * share data and posts a WeChat card on a new thread. The server's flag and prices are kept in
 * show, sharePrice and friendPrice. onResume uses them, together with a stored alert setting, to
 * show a dialog of points earned. Scrolling past the end sets isBottom, and onStop saves the
 * reading progress.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.ui.ScrollViewExt;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.CircleProgressView;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.SharePopwindow;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements ScrollViewExt.ScrollViewListener, OnRefreshLoadMoreListener {

	private String TAG = "NewsActivity";
	private ScrollViewExt scrollView;
	private TextView title;
	private TextView author;
	private WebView mContentView;

	private RelativeLayout shareLayout;                     //分享按钮
	private TextView shareText;
	private SharePopwindow mPopwindow;
	private View contentLl;

	private ImageView share_tip;                             //分享或点提示
	private int position;
	/**
	 * Becomes 1 only when the last share reply had flag "1", and that is also when sharePrice and
	 * friendPrice are set, so showShareDailog never runs with unset prices.
	 */
	private int show = 0;
	private View mAnnounce;

	/**
	 * Server text that showShareDailog multiplies by 10000 for display; for example "0.005"
	 * becomes 50.0 before AppUtil.simplifyNumber formats it.
	 */
	private String sharePrice;                                   //分享一次赚取的积分
	private String friendPrice;                                  //好友点击赚取的积分

	private CircleProgressView circleProgressView;        //圆形进度条
	private int mCurrentProgress = 0;

	private int readDuration = 30;
	private boolean isUploadFinish = false;
	private boolean isLoadMore = false;
	private Context mContext;

	private CountDownTimer countDownTimer;

	private int getPrice;
	private int nums;
	private boolean isBottom;
	private boolean isHiddenToast;
	private boolean isFinish;

	private List<NewsInfo> mList;
	private String newId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are static fields of the library class, so the changed texts apply to every
		// ClassicsFooter in the app, not only this screen's.
		ClassicsFooter.REFRESH_FOOTER_PULLING = this.getString(R.string.footer_pulling);
		ClassicsFooter.REFRESH_FOOTER_RELEASE = this.getString(R.string.footer_release);
		ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多了";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		mContext = InformationActivity.this;
		initView();

		initData();

	}

	private void initView() {
		shareLayout = findViewById(R.id.new_share_layout);
		shareText = findViewById(R.id.new_share_text);
		share_tip = findViewById(R.id.share_tip);
		scrollView = findViewById(R.id.scroll_view);
		contentLl = findViewById(R.id.ll_content);
		scrollView.setScrollViewListener(this);
		title = findViewById(R.id.news_title);
		author = findViewById(R.id.news_author);
		mContentView = findViewById(R.id.news_content);
		circleProgressView = findViewById(R.id.new_circle_progress);
		mAnnounce = findViewById(R.id.news_under);
		FrameLayout interstitialAD = findViewById(R.id.news_advert);
		if (getIntent() != null) {
			// Without a "nid" extra, newId stays null and the request in initData carries
			// "id=null".
			newId = getIntent().getStringExtra("nid");
		}
		shareLayout.setOnClickListener(v -> {
			mPopwindow = new SharePopwindow(InformationActivity.this, itemsOnClick);
			mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		});
		Log.d(TAG, scrollView.getX() + "*******" + scrollView.getY());


	}

	private void initData() {
		// Clears the share alert setting so the dialog in onResume waits until the setting is set
		// to 1 again.
		SPUtil.setIs_share_news_alert(this, 0);

		String url = LoginInfo.getUrl(this, api("/v4/Newspeed/real_detail"), "id=" + newId);
		HttpTool.get(this, url, new HttpTool.Run() {
			@Override
			public void if100000(JSONObject json) throws Exception {
				position += 1;
				Log.d("json=", json.toString());
				JSONObject jsonData = json.getJSONObject("data");
				title.setText(jsonData.getString("title"));
				author.setText(jsonData.getString("author"));
				setContent(jsonData.getString("content"));

				// The 100 ms delay gives the new title and content a layout pass before
				// title.getTop() is read for the scroll target.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						int y = title.getTop();
						scrollView.smoothScrollTo(0, y);
					}
				}, 100);
			}
		});
	}


	/**
	 * Stores one flag per calendar day, keyed by the yyyy-MM-dd date. The first call on a given
	 * day finds the default true and shows the alert; every later call that day finds false.
	 */
	private void oneDayFirst() {
		Date d = new Date(System.currentTimeMillis());
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String date = df.format(d);

		SharedPreferences sp = getSharedPreferences("TopSpeed", Context.MODE_PRIVATE);
		boolean todayFirst = sp.getBoolean(date, true);
		if (todayFirst) {
			Alert.alert(getActivity(), "1、阅读1篇文章，赚50积分\n\n2、分享1篇文章，赚20积分\n\n3、好友阅读1篇分享文章，\n赚30积分", null, new Alert.AlertOptions().setYesTips("马上领积分"));
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(date, false);
		edit.commit();

	}

	private void setContent(String content) {
		// Empty or null content leaves the WebView showing whatever it had before.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		mContentView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		mContentView.setHorizontalScrollBarEnabled(false);//水平不显示
		mContentView.setVerticalScrollBarEnabled(false);
		// With about:blank as the base URL, relative links and images in the article have no site
		// to resolve against.
		mContentView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
	}

	private void showShareDailog() {


		// Resets the setting before showing the dialog, so it appears once each time the setting
		// is raised to 1.
		SPUtil.setIs_share_news_alert(this, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog mAlertDialog = builder.create();

		View view = View.inflate(this, R.layout.alert_new_share, null);
		mAlertDialog.setView(view, 0, 0, 0, 0);

		TextView shareMoneyTv = view.findViewById(R.id.share_price);
		TextView shareClickMoneyTv = view.findViewById(R.id.share_click_price);
		// Double.parseDouble throws on null or on text that is not a number.
		String shareMoney = AppUtil.simplifyNumber(Double.parseDouble(sharePrice) * 10000) + "";
		String shareClickMoney = AppUtil.simplifyNumber(Double.parseDouble(friendPrice) * 10000) + "";

		shareMoneyTv.setText(shareMoney + "积分");
		shareClickMoneyTv.setText(shareClickMoney + "积分");
		Button mShareBtn = view.findViewById(R.id.news_share_btn);
		mAlertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		FrameLayout interstitialAD = view.findViewById(R.id.news_share_advert);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button closes the whole article screen, not just the dialog.
				finish();
			}
		});
		mAlertDialog.show();
	}


	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
		int contentHeight = contentLl.getHeight();
		int scrollViewHeight = scrollView.getHeight();


		Log.d(TAG, String.valueOf(scrollView.getTop()) + "------" + String.valueOf(scrollView.getScrollY()));
		// isBottom becomes true once the visible bottom edge (y + scrollViewHeight) passes
		// contentLl's height by more than 50 px. Example: content 2000, view 800 and y 1251 give
		// 51. isBottom is never reset to false.
		if (y + scrollViewHeight - contentHeight > 50) {
			isBottom = true;

			Log.d(TAG, "已经滑动到底部");
		}
	}

	/**
	 * Type 0 comes from the weixinghaoyou item and uses shareImgCard; any other value, 1 from
	 * pengyouquan, uses sharePYQCard.
	 */
	private void share(final int type) {
		String url = LoginInfo.getUrl(this, api("/v4/Newspeed/real_share_speed"), "tid=" + newId);
		HttpTool.get(this, url, new HttpTool.Run() {
			@Override
			public void if100000(JSONObject json) throws Exception {
				JSONObject j = json.getJSONObject("data");
				final String shareUrl = j.getString("url");
				String flag = j.getString("flag");
				final String shareTitle = j.getString("title");
				final String shareContent = j.getString("desc");
				final String shareImgUrl = j.getString("thumbnail");
				if (flag.equals("1")) {
					show = 1;
					sharePrice = j.getString("price");
					friendPrice = j.getString("friendprice");
				} else {
					show = 0;
				}
				// The WeChat call runs on a new thread, so it does not hold up the HTTP callback.
				new Thread(() -> {
					if (type == 0) {
						WeixinUtil.shareImgCard(getWxApi(InformationActivity.this), shareTitle, shareContent, shareUrl, shareImgUrl);
					} else {
						WeixinUtil.sharePYQCard(getWxApi(InformationActivity.this), shareTitle, shareContent, shareUrl, shareImgUrl);
					}
				}).start();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both conditions are needed: the stored setting must be 1, and the last share reply must
		// have carried prices.
		if (SPUtil.getIs_share_news_alert(this) == 1 && show == 1) {
			showShareDailog();
		}
	}

	//弹窗监听
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopwindow.dismiss();
			// Restores the background to fully opaque after the popup closes.
			mPopwindow.backgroundAlpha(InformationActivity.this, 1f);//0.0-1.0
			int i = v.getId();
			if (i == R.id.pengyouquan) {
				share(1);

			} else if (i == R.id.weixinghaoyou) {
				share(0);

			}

		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Saved each time the screen stops, so the stored value follows the latest
		// mCurrentProgress.
		SPUtil.setReadProgress(this, mCurrentProgress);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further timer ticks from touching this destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		Log.d(TAG, "onLoadMore");
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		Log.d(TAG, "onRefresh");
	}


}
