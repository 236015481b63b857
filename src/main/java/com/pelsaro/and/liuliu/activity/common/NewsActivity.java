/*
 * Shows one article from a list passed in the launching Intent and rewards reading it once two
 * conditions both hold: a server-set countdown has run out, and the reader has scrolled past the
 * bottom check. initData fetches the article, then initTotal fetches today's task counts and
 * reward rule and starts the countdown. Both the timer's onFinish and onScrollChanged call
 * requestReward, which uses isUploadFinish so finishRead is sent at most once per article. Pulling
 * up the footer calls nextNews, which moves to the next list entry, clears the three flags and
 * runs the same fetch chain. A share popup sends the article through WeixinUtil, and onResume may
 * then show a reward dialog.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsActivity extends BaseActivity implements ScrollViewExt.ScrollViewListener, OnRefreshLoadMoreListener {

    private String TAG = "NewsActivity";
    private TextView title, author;
    private CircleProgressView circleProgressView;
    private WebView mContentView;
    private Context mContext;
    /**
     * Counts the ticks of the current countdown. It is reset only when a running timer is
     * replaced, and onStop saves it through SPUtil.
     */
    private int mCurrentProgress = 0;
    private ScrollViewExt scrollView;
    private View contentLl;
    private View mAnnounce;
    private CountDownTimer countDownTimer;
    //阅读时长
    private int readDuration = 30;
    private String newId;
    private RelativeLayout shareLayout;
    private SharePopwindow mPopwindow;

    /**
     * Set right after finishRead is sent, not when the reply arrives, so a later scroll event
     * cannot send a second request while the first is pending. nextNews clears it for each new
     * article.
     */
    private boolean isUploadFinish = false; //奖品是否已经发放
    private boolean isBottom;   //是否已经滑动到底部
    private boolean isFinish;   //是否已经读到规定时长
    /**
     * True only while a pull-up load started by nextNews is in progress. initTotal ends the
     * footer's loading state and clears it, so the first article's load never calls
     * finishLoadMore.
     */
    private boolean isLoadMore = false;

    /**
     * Worked out as today_task_max minus today_task_amount. At zero or below, the progress ring is
     * hidden and the toasts are turned off.
     */
    private int nums;   //剩余次数
    private boolean isHiddenToast; //是否隐藏提示toast，次数用光

    private TextView shareText;
    private SmartRefreshLayout mRefresher;
    /**
     * Index in mList of the next article to load. initData's success handler increments it, so
     * starting at 2 shows article 2 and leaves 3 for the next pull-up.
     */
    private int position;

    /**
     * Shared by every popup created in initView. It closes the popup and restores the window alpha
     * before sharing: the friend button maps to type 0 and the moments button to type 1.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(NewsActivity.this, (float) 1.0);
            switch (v.getId()) {
                case R.id.weixinghaoyou:
                    share(0);
                    break;
                case R.id.pengyouquan:
                    share(1);
                    break;
                default:
                    break;
            }

        }
    };
    private ImageView share_tip;
    private List<NewsInfo> mList;
    /**
     * Becomes 1 only when the last share reply had flag "1", and in that case sharePrice and
     * friendPrice were filled. onResume checks it before showShareDailog parses those prices.
     */
    private int show = 0;
    private String sharePrice;
    private String friendPrice;
    /**
     * Reward per article in points: rule_coin_get times 10000, truncated to an int, so 0.005 gives
     * 50. It is passed to the progress ring on every tick.
     */
    private int getPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These footer texts are static fields, and they are assigned before setContentView so the
        // footer built from the layout uses them. Being static, they also apply to every other
        // ClassicsFooter.
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.footer_release);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多了";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mContext = NewsActivity.this;
        // initView must run first because it reads newId and position from the Intent, and
        // initData needs newId.
        initView();
        initData();
    }

    private void initView() {
        shareLayout = (RelativeLayout) findViewById(R.id.new_share_layout);
        shareText = (TextView) findViewById(R.id.new_share_text);
        share_tip = (ImageView) findViewById(R.id.share_tip);

        mRefresher = (SmartRefreshLayout) findViewById(R.id.news_refresher);

        scrollView = (ScrollViewExt) findViewById(R.id.scroll_view);
        contentLl = findViewById(R.id.ll_content);
        scrollView.setScrollViewListener(this);

        title = (TextView) findViewById(R.id.news_title);
        author = (TextView) findViewById(R.id.news_author);
        mContentView = (WebView) findViewById(R.id.news_content);
        circleProgressView = (CircleProgressView) findViewById(R.id.new_circle_progress);
        mAnnounce = findViewById(R.id.news_under);
        final FrameLayout layout = (FrameLayout) findViewById(R.id.news_advert);

        if (getIntent() != null) {
            // Requires a non-empty "NewsList" and a position within it; otherwise mList.get throws
            // before any view listeners are set.
            mList = (ArrayList) getIntent().getSerializableExtra("NewsList");
            position = getIntent().getIntExtra("position", 0);
            NewsInfo news = mList.get(position);
            newId = news.getId();

        }

        circleProgressView.setOnClickListener((view) -> {
            Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
            startActivity(intent);
        });

        // A new popup is built on each tap, and itemsOnClick dismisses whichever popup was shown
        // last.
        shareLayout.setOnClickListener((View v) -> {
            mPopwindow = new SharePopwindow(NewsActivity.this, itemsOnClick);
            //控制弹窗位置
            mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });

        mRefresher.setOnRefreshLoadMoreListener(this);
        // Refresh is off, so pull-up load-more is the only gesture and it drives nextNews.
        // setEnableNestedScroll is called twice, and the later false is the setting in effect.
        mRefresher
                .setReboundDuration(10)                                      //回弹动画时长（毫秒）
                .setDisableContentWhenRefresh(true)                         //是否在刷新的时候禁止列表的操作
                .setDisableContentWhenLoading(true)                         //是否在加载的时候禁止列表的操作
                .setEnableNestedScroll(true)                                //是否启用嵌套滚动
                .setEnableRefresh(false)                                    //是否启用刷新功能
                .setEnableLoadMore(true)                                    //是否启用上拉加载功能
                .setEnableAutoLoadMore(false)                               //是否启用自动加载功能
                .setEnablePureScrollMode(false)                             //是否启用纯滚动模式
                .setEnableNestedScroll(false)                               //是否启用嵌套滚动
                .setEnableOverScrollBounce(true)                            //是否启用越界回弹
                .setEnableScrollContentWhenLoaded(true)                     //是否在加载完成时滚动列表显示新的内容
                .setEnableFooterTranslationContent(true)                    //是否下拉Footer的时候向上平移列表或者Content
                .setEnableLoadMoreWhenContentNotFull(true)                 //是否在列表不满一页时候开启上拉加载功能
                .setEnableFooterFollowWhenLoadFinished(false)                //是否在全部加载结束之后Footer跟随内容
                .setEnableOverScrollDrag(false);
        Log.d(TAG, String.valueOf(scrollView.getX()) + "*******" + String.valueOf(scrollView.getY()));

    }

    private void initData() {
        // Clears the share-alert flag for each article loaded, so onResume shows the reward dialog
        // only if the flag becomes 1 again after this point.
        SPUtil.setIs_share_news_alert(NewsActivity.this, 0);
        String url = LoginInfo.getUrl(this, api("/v4/news/detail"), "id=" + newId);
        HttpTool.get(this, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                // Incremented only on success, so a failed fetch leaves position on the same entry
                // and the next pull-up retries that article.
                position++;

                Log.d("json=", json.toString());
                JSONObject object = json.getJSONObject("data");
                title.setText(object.getString("title"));
                author.setText(object.getString("author"));
                setContent(object.getString("content"));
                // Chained here so that the countdown for this article starts only after its text
                // is on screen.
                initTotal();

                // After a 1000 ms delay, scrolls so that the top of the title sits at the top of
                // the scroll view, once the new content has been set.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        int top = title.getTop();
                        scrollView.smoothScrollTo(0, top);
                    }
                }, 1000);
            }
        });

        if ("commonUser".equals("topSpeed")) {
            //按日期判断当天是否首次进入
            Date d = new Date(System.currentTimeMillis());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = df.format(d);
            SharedPreferences sp = getSharedPreferences("TopSpeed", Context.MODE_PRIVATE);
            boolean isTodayFirst = sp.getBoolean(dateStr, true);
            if (isTodayFirst) {
                Alert.alert(getActivity(), "1、阅读1篇文章，赚50积分\n\n2、分享1篇文章，赚20积分\n\n3、好友阅读1篇分享文章，\n赚30积分", null, new Alert.AlertOptions().setYesTips("马上领积分"));
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(dateStr, false);
            edit.commit();
        }
    }

    //WebView载入新闻内容
    private void setContent(String content) {
        // Empty content returns early, so the WebView keeps showing the previous article's body.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        mContentView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mContentView.setHorizontalScrollBarEnabled(false);
        mContentView.setVerticalScrollBarEnabled(false);
        mContentView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
    }

    /**
     * Runs only from onResume. It shows sharePrice and friendPrice scaled to points, and the
     * dialog's button closes the whole activity, not just the dialog.
     */
    private void showShareDailog() {
        SPUtil.setIs_share_news_alert(NewsActivity.this, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(NewsActivity.this, R.layout.alert_new_share, null);
        dialog.setView(view, 0, 0, 0, 0);
        TextView shareMoneyTv = (TextView) view.findViewById(R.id.share_price);
        TextView shareClickMoneyTv = (TextView) view.findViewById(R.id.share_click_price);

        // For example, a price of "0.002" becomes 20.0 before simplifyNumber formats it. Parsing
        // throws if sharePrice is null, which is why onResume checks show first.
        String shareMoney = "" + AppUtil.simplifyNumber(Double.parseDouble(sharePrice) * 10000);
        String shareClickMoney = "" + AppUtil.simplifyNumber(Double.parseDouble(friendPrice) * 10000);
        shareMoneyTv.setText(shareMoney + "积分");
        shareClickMoneyTv.setText(shareClickMoney + "积分");

        Button textBtn = (Button) view.findViewById(R.id.news_share_btn);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final FrameLayout layout = (FrameLayout) view.findViewById(R.id.news_share_advert);

        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Fetches today's task limits and the reward rule, then starts the countdown for the article
     * now on screen.
     */
    private void initTotal(){
        String url = LoginInfo.getUrl(this, api("/v4/news/total"), null);
        Log.d(TAG, url);
        HttpTool.get(this, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception{
                JSONObject object = json.getJSONObject("data");
                // For example, a max of 10 with 10 already done gives 0. The timer below still
                // starts, but the ring is hidden and the toasts are silenced.
                nums = object.getInt("today_task_max") - object.getInt("today_task_amount");
                getPrice = (int) (object.getDouble("rule_coin_get") * 10000);
                readDuration = object.getInt("rule_duration_second");
                startCountDownTimer(readDuration);
                if (nums <= 0) {
                    // Removes any touch listener from the scroll view once no rewards are left
                    // today.
                    scrollView.setOnTouchListener(null);
                    circleProgressView.setVisibility(View.GONE);
                    isHiddenToast = true;
                }

                //结束上拉加载状态
                if (isLoadMore) {
                    mRefresher.finishLoadMore(true);
                    isLoadMore = false;
                }
            }
        });
    }

    /**
     * 倒计时
     */
    private void startCountDownTimer(final int duration) {
        // Cancels a running timer so only one countdown runs per article, and restarts the tick
        // count from zero.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            mCurrentProgress = 0;
        }

        // A duration of 30 gives 30000 ms with one tick per second. A duration of 0 or less makes
        // CountDownTimer call onFinish at once, without any ticks.
        countDownTimer = new CountDownTimer(duration * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                long mCurrentSeconds = millisUntilFinished / 1000;
                mCurrentProgress++;
                Log.d(TAG, "mCurrentProgress" + mCurrentProgress);
                Log.d(TAG, "readDuration" + readDuration);
                // The percentage uses integer division, so with a duration of 30 the 15th tick
                // gives 50. The seconds left come from millisUntilFinished / 1000.
                circleProgressView.setProgress(mCurrentProgress * 100 / duration, (int) mCurrentSeconds, getPrice, isBottom);
                Log.d(TAG, String.valueOf((double) (mCurrentProgress * 100 / duration)));
            }

            //完成阅读
            public void onFinish() {
                if (!isHiddenToast) {
                    Toast.makeText(mContext, "阅读到底部就可以领积分了哦", Toast.LENGTH_SHORT).show();
                }
                // Set before requestReward, so the reward is claimed now if the reader is already
                // at the bottom, and otherwise on the next scroll that reaches it.
                isFinish = true;
                requestReward();
            }
        }.start();
    }

    //监听ScrollView滚到底部
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Counts as the bottom when the scroll offset plus the view height is more than 50 pixels
        // beyond the height of the content layout.
        int childHeight = contentLl.getHeight();
        int height = scrollView.getHeight();
        Log.d(TAG, String.valueOf(scrollView.getTop()) + "------" + String.valueOf(scrollView.getScrollY()));
        if ((y + height - childHeight) > 50) {
            isBottom = true;
            requestReward();
            Log.d(TAG, "已经滑动到底部");
        }
    }

    //请求奖励
    private void requestReward() {
        Log.d(TAG, String.valueOf(isFinish));
        Log.d(TAG, String.valueOf(isBottom));
        Log.d(TAG, String.valueOf(isUploadFinish));
        // Both flags must be true, so whichever comes second, the timer's finish or the bottom
        // scroll, is the one that sends the claim.
        if (isFinish & isBottom) {
            if (isUploadFinish) {
                return;
            }
            Log.d(TAG, "已经滑动到底部");
            finishRead();
            isUploadFinish = true;
        }
    }

    //完成阅读进行数据上传
    private void finishRead() {
        Log.d(TAG, "finishRead");
        String url = LoginInfo.getUrl(this, api("/v4/news/finish"), null);
        HttpTool.get(this, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                Log.d(TAG, "if100000finishRead");
                JSONObject object = json.getJSONObject("data");
                int mTotal = object.getInt("today_task_max");
                int mCurrent = object.getInt("today_task_amount");
                int residueNumber = mTotal - mCurrent;
                if (residueNumber <= 0) {
                    scrollView.setOnTouchListener(null);
                    Toast.makeText(NewsActivity.this, "今日奖励次数用光啦~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewsActivity.this, "获得积分,快去阅读下一篇吧", Toast.LENGTH_SHORT).show();
                    circleProgressView.setProgress(100, 0, getPrice, isBottom);
                }
            }

            @Override
            public void ifelse(JSONObject json) throws Exception {
                Log.d(TAG, "ifelse阅读无奖励");
                // The code stays empty when the reply has no "code" field, so the toast still
                // shows, just without a code.
                String code = "";
                try {
                    code = json.getString("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isHiddenToast) {
                    Toast.makeText(NewsActivity.this, "奖励发放失败，请休息会再来：" + code, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //阅读下一篇文章
    private void nextNews() {
        // Past the end of the list, the footer switches to its no-more-data state and nothing is
        // loaded.
        if (position >= mList.size()) {
            mRefresher.finishLoadMoreWithNoMoreData();
            return;
        }

        isLoadMore = true;
        NewsInfo news = mList.get(position);
        newId = news.getId();
        // All three flags are cleared so the new article needs its own full countdown and its own
        // bottom scroll before it can earn a reward.
        isFinish = false;
        isBottom = false;
        isUploadFinish = false;

        // Scrolls near the top, to y 80, before the new article's content replaces the old one.
        scrollView.smoothScrollTo(0, 80);
        initData();
    }

    //分享文章到微信好友或朋友圈
    private void share(final int type) {
        // Fetches the share card for the current article. A flag of "1" means the reply also
        // carries the reward prices used by showShareDailog.
        String url = LoginInfo.getUrl(this, api("/v4/msg/app_inforam_nwes_share"), "tid=" + newId);
        HttpTool.get(NewsActivity.this, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject object = json.getJSONObject("data");
                String imgUrl = object.getString("url");
                String flag = object.getString("flag");
                String shareTitle = object.getString("title");
                String shareDesc = object.getString("desc");
                String shareImg = object.getString("thumbnail");

                if (flag.equals("1")) {
                    show = 1;
                    sharePrice = object.getString("price");
                    friendPrice = object.getString("friendprice");
                } else {
                    show = 0;
                }
                // The WeixinUtil call runs on a new thread, not the main thread. Type 0 sends a
                // friend card; any other value sends a moments card.
                new Thread(() -> {
                    if (type == 0) {
                        WeixinUtil.shareImgCard(BaseActivity.getWxApi(NewsActivity.this), shareTitle, shareDesc, imgUrl, shareImg);
                    } else {
                        WeixinUtil.sharePYQCard(BaseActivity.getWxApi(NewsActivity.this), shareTitle, shareDesc, imgUrl, shareImg);
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog needs both the stored share flag at 1 and a last share reply that carried
        // prices.
        if (SPUtil.getIs_share_news_alert(NewsActivity.this) == 1 && show == 1) {
            showShareDailog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPUtil.setReadProgress(NewsActivity.this, mCurrentProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick or onFinish touches the views after the activity is
        // destroyed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        Log.d(TAG, "onLoadMore");
        nextNews();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        Log.d(TAG, "onRefresh");
    }
}
