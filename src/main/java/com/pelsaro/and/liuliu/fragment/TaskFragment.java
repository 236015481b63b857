/*
 * Hosts the task page in a WebView and exposes the "register_js" bridge. Most bridge methods open
 * a native task screen. Others switch the main navigation to the student tab, return package info,
 * show a reward-video prompt, or reload the page. The static ts_refresh holds the time of the last
 * load; onCreateView, refresh and the refresh event update it, and onResume reloads only when it
 * is more than 30 s old. EventBus registration in onCreate and unregistration in onDestroy bracket
 * the two subscribers that reload on login refresh and logout. RewardVideoHelper is set up in
 * addWeb and released in onDestroy.
 */
package com.pelsaro.and.liuliu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.common.ToToutou;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.douyin.live.DyLiveIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.activity.index.SubscribeWx;
import com.pelsaro.and.liuliu.activity.like.LikeIndex;
import com.pelsaro.and.liuliu.activity.look.LookIndex;
import com.pelsaro.and.liuliu.activity.mini.MiniIndex;
import com.pelsaro.and.liuliu.activity.official.OfficialAccountActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.event.LogoutEvent;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.ads.RewardVideoHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskFragment extends BaseFragment {
    private WebView wv;

    /**
     * Set only through setMainActivity. toStudent uses it, so it must be set before the page calls
     * that method.
     */
    private MainActivity mainActivity;
    /**
     * Static, so it is shared by all instances and survives recreation of the fragment. Example:
     * last load at 0 s, a resume at 20 s does nothing, and a resume at 31 s reloads and stores 31
     * s.
     */
    private static long ts_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wv, container, false);
        ts_refresh = System.currentTimeMillis();
        addWeb();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 30秒内不再刷新
        if (System.currentTimeMillis() - ts_refresh > 1000 * 30) {
            ts_refresh = System.currentTimeMillis();
            wv.reload();

        }
    }

    private void addWeb() {
        AppUtil.setWebview(wv = (WebView) findViewById(R.id.wv));

        String url;
        // When logged in, LoginInfo.getUrl builds the address with ts and versionCode=901.
        // Otherwise the same query is appended by hand.
        if (LoginInfo.isLogin(getActivity()))
            url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/tasks.html", "ts=" + System.currentTimeMillis() + "&versionCode=901");
        else
            url = "https://h5.taskapp.example/html/tasks.html?ts=" + System.currentTimeMillis() + "&versionCode=901";

        Log.d("task_url=", url);
        wv.loadUrl(url);


        // Methods marked @Override replace RegisterJs's own toStudent, comment, shot and taobao;
        // the rest are added by this subclass.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void toAccount() {

                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void toStudent() {

                // The bridge thread cannot touch views, so the tab switch is posted to the
                // activity's UI thread.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.navigation.setSelectedItemId(R.id.navigation_student);
                    }
                });


            }

            @JavascriptInterface
            public String collectPk(String tip) {

                return AppUtil.getPackageInfo(getActivity(), tip);
            }

            @JavascriptInterface
            public void douyin() {

                // Opens the install screen when the package is absent and the index screen when it
                // is present; fast() follows the same pattern.
                if (!AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.aweme")) {
                    Intent intent = new Intent(getActivity(), DouyinInstallActivity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getActivity(), DouyinIndexActivity.class);
                    startActivity(intent);
                }

            }

            @JavascriptInterface
            public void huoshan() {

                Intent intent = new Intent(getActivity(), HuoshanIndex.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void dyLive() {

                Intent inetnt = new Intent(getActivity(), DyLiveIndexActivity.class);
                startActivity(inetnt);
            }

            @JavascriptInterface
            public void read() {

                Intent intent = new Intent(getActivity(), Read.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void comment() {

                Intent intent = new Intent(getActivity(), CommentIndexActivity.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void subscribe() {

                Intent intent = new Intent(getActivity(), SubscribeWx.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void like() {

                Intent intent = new Intent(getActivity(), LikeIndex.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void look() {

                Intent intent = new Intent(getActivity(), LookIndex.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void officialAccount() {

                Intent intent = new Intent(getActivity(), OfficialAccountActivity.class);
                startActivity(intent);

            }

            @JavascriptInterface
            public void book() {

                Intent intent = new Intent(getActivity(), BookIndexActivity.class);
                startActivity(intent);

            }

            @JavascriptInterface
            public void fast() {

                if (!AppUtil.isAppInstalled(getActivity(), "com.smile.gifmaker")) {
                    Intent intent = new Intent(getActivity(), FastInstallActivity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getActivity(), FastIndexActivity.class);
                    startActivity(intent);
                }
            }


            @JavascriptInterface
            public void pdd() {

                Intent intent = new Intent(getActivity(), PddIndexActivity.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void mini() {

                Intent intent = new Intent(getActivity(), MiniIndex.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void vote() {

                Intent intent = new Intent(getActivity(), ToToutou.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void shot() {

                Intent intent = new Intent(getActivity(), ShotIndex.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public void wxTask() {

                Intent intent = new Intent(getActivity(), WXTaskIndexActivity.class);
                startActivity(intent);
            }

            @Override
            @JavascriptInterface
            public void taobao() {

                Intent intent = new Intent(getActivity(), TaobaoIndexActivity.class);
                startActivity(intent);
            }

            @JavascriptInterface
            public String playRewardVideoAd(String p) {

                showShareDailog(p);
                return show;
            }

            @JavascriptInterface
            public void refresh() {


                // The timestamp is updated before the reload is posted, so an onResume within the
                // next 30 s does not reload a second time.
                ts_refresh = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.reload();
                    }
                });
            }

        }, "register_js");
        // Given the same WebView and activity that the bridge uses; onDestroy releases it.
        RewardVideoHelper.init(getContext(), wv, getActivity());

    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    //请求广告存储对象
    private String show = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers below are live for the
        // whole fragment lifetime, not just the view's.
        EventBus.getDefault().register(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshHomeEvent event) {
        // Only events with isRefresh act. The host activity must be a BaseActivity for showUid,
        // and the reload query carries only ts, without versionCode.
        if (event.isRefresh) {

            ((BaseActivity) getActivity()).showUid();

            String task = "https://h5.taskapp.example/html/tasks.html";

            ts_refresh = System.currentTimeMillis();
            String url = LoginInfo.getUrl(getActivity(), task, "ts=" + System.currentTimeMillis());
            wv.loadUrl(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        // Loads the logged-out URL. Unlike the refresh event this does not touch ts_refresh, so a
        // resume soon after may reload again.
        if (event.isLogout) {


            String url = "https://h5.taskapp.example/html/tasks.html?ts=" +
                    System.currentTimeMillis();
            wv.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RewardVideoHelper.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the prompt with p as the count. For example, p "3" gives "3次机会，天天有奖". The close image
     * stores "0". The button logs statistics 19 and 21, starts loading the reward video and stores
     * "1". Both then cancel the dialog.
     */
    private void showShareDailog(String p) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog dialog = builder.create();
        View view = View.inflate(getContext(), R.layout.alert_video_advert, null);
        dialog.setView(view, 0, 0, 0, 0);

        TextView timesTv = view.findViewById(R.id.times);
        String tip = p + "次机会，天天有奖";
        timesTv.setText(tip);

        Button textBtn = view.findViewById(R.id.video_advert_btn);

        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        ImageView imageView = view.findViewById(R.id.video_advert_cancle);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                show = "0";

                dialog.cancel();
            }
        });


        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StatisticsUtil.access(getActivity(), 19);
                StatisticsUtil.access(getActivity(), 21);
                RewardVideoHelper.startLoadRewardVideo();
                show = "1";

                dialog.cancel();
            }
        });


        dialog.show();
    }


}
