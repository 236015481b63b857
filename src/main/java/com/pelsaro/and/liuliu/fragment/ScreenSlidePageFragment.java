/*
 * Shows one news item, identified by the nid argument, as a card with its source, first image,
 * title and HTML body. It also pays a reading reward once the page has stayed on screen long
 * enough. initTotal fetches the day's limits and the required reading time. While the page is
 * resumed and the user is logged in, two timers of that length run: one counts seconds and
 * requests the reward when it ends, and the other steps the seek bar every 200 ms. onPause cancels
 * both and resets their counts, so an interrupted read starts over, and the share buttons and
 * popup fetch card data from the server and pass it to WeixinUtil.
 */
package com.pelsaro.and.liuliu.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.InformationActivity;
import com.pelsaro.and.liuliu.ui.CustomSeekBar;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SharePopwindow;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class ScreenSlidePageFragment extends Fragment {

    private static String TAG = "ScreenSlidePageFragment";
    private Context mContext;

    private SharePopwindow mPopwindow;	// 分享背景实现类
    private ImageView cardLogoIv;   // logo
    private TextView countdownTv;	// 倒计时器
    private TextView fromTv;		// 新闻的源
    private ImageView newsIv;		// 新闻首图
    private TextView newsTitleTv;	// 新闻标题
    private WebView newsContentWb;	// 新闻实现用webView
    private CustomSeekBar seekBar;  // 阅读进度的seekBar
    private int mCurrentProgress = 0;   // 计时器1已走过的秒数
    private double mCurrentProgress2 = 0;   // 计时器2已走过的秒数，用于绘制进度
    private int readDuration = 0;   // 阅读持续时间，从服务器获取
    private CountDownTimer countDownTimer;  // 倒计时器1
    private CountDownTimer countDownTimer2; // 倒计时器2
    private int nums;   // 剩余阅读次数
    private boolean hasGetReward = false;   // 倒计时结束、已请求奖励的标记
    private int getPrice;    // 默认奖励积分

    // 分享弹窗的点击事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Closes the popup and restores full window opacity before sharing. The moments item maps
        // to type 1 and the friends item to type 0, matching the card buttons.
        @Override
        public void onClick(View v) {
            mPopwindow.dismiss();
            mPopwindow.backgroundAlpha(getActivity(), 1.0f);
            int id = v.getId();
            if (id == R.id.pengyouquan) {
                share(1);
            } else if (id == R.id.weixinghaoyou) {
                share(0);
            }
        }
    };

    private String nid;

    /** The system makes the page again this way after a restore; onAttach reads the id back. */
    public ScreenSlidePageFragment() {
    }

    /**
     * Stores nid in the arguments rather than a field, so it survives the system rebuilding the
     * page through the empty constructor.
     */
    public ScreenSlidePageFragment(String nid){
        Bundle args = new Bundle();
        args.putString("nid", nid);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the id back from the arguments on every attach, which also covers a page rebuilt
        // after a restore.
        nid = getArguments().getString("nid");
        Log.d(TAG,nid+"---->"+"onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,nid+"---->"+"onCreate");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,nid+"---->"+"onCreateView");
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);
        // mContext is the host activity; later callbacks use it for URLs, Glide and toasts.
        mContext = getActivity();
        cardLogoIv = rootView.findViewById(R.id.iv_card_logo);
        Glide.with(this).load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(cardLogoIv);

        countdownTv = rootView.findViewById(R.id.tv_countdown);

        fromTv = rootView.findViewById(R.id.tv_news_from);

        newsIv = rootView.findViewById(R.id.iv_top);
        newsTitleTv = rootView.findViewById(R.id.tv_news_title);

        seekBar = rootView.findViewById(R.id.seek_bar);
        // Disabled so the user cannot drag it; only the reading timer moves it.
        seekBar.setEnabled(false);

        newsContentWb = rootView.findViewById(R.id.wb_news_content);
        rootView.findViewById(R.id.rl_card_friends).setOnClickListener(v -> share(0));
        newsIv.setOnClickListener(v -> readAll());
        rootView.findViewById(R.id.rl_card_moments).setOnClickListener(v -> share(1));

        // Both requests start as soon as the view exists; initTotal's reply may start the timers
        // if the page is already resumed.
        initData(nid);
        Log.e("------------->","nid = "+nid);
        initTotal();
        return rootView;

    }

    /**
     * With a single target value, the animator starts from the bar's current progress and eases to
     * the new one over 500 ms. Because ticks arrive every 200 ms, a new animation begins before
     * the previous one ends.
     */
    public static void setProgressSmooth(SeekBar progressBar, int newProgress) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", newProgress);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,nid+"---->"+"onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,nid+"---->"+"onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,nid+"---->"+"onResume");
        // readDuration stays 0 until initTotal's reply arrives, so a page resumed earlier waits
        // for that reply to start the timers. Once the reward has been requested, nothing restarts
        // them.
        if (!hasGetReward && readDuration != 0 && LoginInfo.isLogin(mContext)) {
            startCountDownTimer(readDuration);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,nid+"---->"+"onPause");
        // Leaving the page stops and resets the reading timers, so partial reading time is not
        // kept.
        cancelCountDownTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,nid+"---->"+"onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,nid+"---->"+"onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,nid+"---->"+"onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG,nid+"---->"+"onDetach");
    }

    /**
     * 点击图片，新闻详情链接。
     */
    private void readAll() {
        Intent intent = new Intent(mContext, InformationActivity.class);
        intent.putExtra("nid", nid);	// 将id传递到InformationActivity里，通过id获得新闻信息

        startActivity(intent);
    }

    /**
     * 从服务器获取新闻的主要信息
     *
     */
    private void initData(String nid) {
        // For a logged-in user, LoginInfo.getUrl adds the id; otherwise the id goes into the query
        // string directly.
        String url = LoginInfo.isLogin(mContext)?
                LoginInfo.getUrl(getActivity(),Cfg.url("/v4/Newspeed/real_detail"),"id="+nid):
                Cfg.url("/v4/Newspeed/real_detail")+"?id="+nid;
        Log.d(TAG,url);
        HttpTool.get(getActivity(),url,new HttpTool.Run(){
            @Override
            public void if100000(JSONObject json) throws Exception {
                Log.d("json=",json.toString());
                JSONObject data = json.getJSONObject("data");
                fromTv.setText(data.getString("author")); 		// 新闻的来源
                // Only the first thumbnail is shown; a reply without a thumbnail array throws in
                // this callback.
                Glide.with(mContext).load(data.getJSONArray("thumbnail").get(0)).into(newsIv);      // 新闻首图
                newsTitleTv.setText(data.getString("title")); 	// 新闻标题
               newsContentWb.loadDataWithBaseURL("about:blank",data.getString("content"),"text/html","utf-8",null);
            }
        });
    }

    /**
     * 初始化数据
     * 从服务器获取总次数和默认金币
     *
     */
    private void initTotal() {
        String getUrl = LoginInfo.getUrl(mContext, Cfg.url("/v4/Newspeed/real_total"),null);

        HttpTool.get(mContext,getUrl,new HttpTool.Run(){
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                // Example: today_task_max 10 and today_task_amount 3 give 7 reads left.
                nums = data.getInt("today_task_max") - data.getInt("today_task_amount");	// 剩余阅读次数
                // The coin value is scaled by 10000 and truncated; 0.0005 gives 5.
                getPrice = (int) (data.getDouble("rule_coin_get")*10000);
                readDuration = data.getInt("rule_duration_second");	// 持续阅读时间

                if (LoginInfo.isLogin(mContext)){
                    // Only a page on screen reads, and only until its reward: a page that is not
                    // resumed starts from onResume, which now knows readDuration. startCountDownTimer
                    // cancels any existing timers first, so only one pair runs.
                    if (isResumed() && !hasGetReward) startCountDownTimer(readDuration);
                } else {
                    // A logged-out user is sent to login instead of starting the timers.
                    AppUtil.goToLogin(mContext);
                }

            }
        });

    }

    private void startCountDownTimer(int duration){
        // Any running timer is cancelled and its count reset before new ones start. At most one
        // pair runs, and progress restarts at zero.
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
            mCurrentProgress = 0;
        }
        // 获取积分中的计时器1
        countDownTimer = new CountDownTimer(duration*1000,1000){

            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinished = millisUntilFinished / 1000;
                // Counts whole seconds elapsed in this run; onPause or a restart puts it back to
                // 0.
                mCurrentProgress ++;

            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                // Set before the request, so the reward is asked for once per page even if the
                // request fails. onResume will not start the timers again after this.
                hasGetReward = true;
                requestReward();    // 请求奖励金币
            }

        }.start();

        if (countDownTimer2 != null){
            countDownTimer2.cancel();
            countDownTimer2 = null;
            mCurrentProgress2 = 0;
        }
        // 获取积分中的计时器2（绘制进度用）
        countDownTimer2 = new CountDownTimer(duration*1000,200){

            @Override
            public void onTick(long millisUntilFinished) {
                millisUntilFinished = millisUntilFinished / 1000;
                // Each 200 ms tick adds 0.2 seconds, so the bar advances without waiting for whole
                // seconds.
                mCurrentProgress2 = mCurrentProgress2+0.2;
                Log.d("------------", String.valueOf(mCurrentProgress2));
                // Example: with readDuration 30, after 75 ticks mCurrentProgress2 is about 15.0,
                // giving about 0.5 and a bar near 50 once truncated.
                double progress = mCurrentProgress2/readDuration;
                Log.d("*************1", String.valueOf(progress*100));
                setProgressSmooth(seekBar, (int) (progress*100));

            }

            @Override
            public void onFinish() {
                countDownTimer2.cancel();
            }

        }.start();
    }

    /**
     * 停掉以上两个计时器
     *
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
            mCurrentProgress = 0;
        }

        if (countDownTimer2 != null){
            countDownTimer2.cancel();
            countDownTimer2 = null;
            mCurrentProgress2 = 0;
        }
    }

    /**
     * 请求金币奖励
     *
     */

    private void requestReward(){

        // The label changes before the reply arrives; a success replaces it with the earned
        // amount, and the other path hides it.
        countdownTv.setText("已获得-积分");

        String finishUrl = LoginInfo.getUrl(mContext, Cfg.url("/v4/Newspeed/real_finish"),"id="+nid);

        HttpTool.get(mContext, finishUrl, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {

                JSONObject data = json.getJSONObject("data");
                // Recomputed from the reward reply; this local shadows the nums field, which keeps
                // the value set by initTotal.
                int nums = data.getInt("today_task_max") - data.getInt("today_task_amount");
                if (nums <= 0) {
                    // 今日阅读达到上限
                    Toast.makeText(mContext, "今日奖励次数用光啦~", Toast.LENGTH_SHORT).show();
                } else {
                    // Example: a news price of 0.0012 becomes 12 points.
                    int price = (int) (data.getJSONObject("news").getDouble("price")*10000);
                    countdownTv.setText("已获得"+price+"积分");
                }
            }

            @Override
            public void ifelse(JSONObject json) throws Exception {
                // On this path the countdown label is hidden and the server's code is shown. The
                // code is an empty string when the reply carries none.
                countdownTv.setVisibility(View.GONE);

                String result = "";
                try {
                    result = json.getString("code");
                }catch (Exception e){
                    e.printStackTrace();
                }

                Toast.makeText(mContext, "奖励发放失败，请休息会再来："+result, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 分享、调用已获取的授权实现
     *
     */
    private void share(final int type){
        // The card data comes from the server for this news id, sent as tid.
        String shareUrl = LoginInfo.getUrl(mContext, Cfg.url("/v4/Newspeed/real_share_speed"),"tid="+nid);
        HttpTool.get(mContext, shareUrl, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                final String url = data.getString("url");
                // The flag value is not kept, but getString throws when it is absent, which stops
                // the share.
                data.getString("flag");
                final String title = data.getString("title");
                final String desc = data.getString("desc");
                final String thumbnail = data.getString("thumbnail");

                // The WeixinUtil call runs on a new thread rather than in this callback. Type 0
                // sends an image card to a friend; any other value goes to moments.
                new Thread(() -> {
                    if (type == 0){
                        WeixinUtil.shareImgCard(BaseActivity.getWxApi(getActivity()),title,desc,url,thumbnail);
                    }else {
                        WeixinUtil.sharePYQCard(BaseActivity.getWxApi(getActivity()),title,desc,url,thumbnail);
                    }
                }).start();
            }
        });
    }
}
