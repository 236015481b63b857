/*
 * Shows the signed-in user's profile page. It fetches the user record from /v4/user/get_user,
 * masks the phone number, and shows the id, points balance, avatar and master. It also sends taps
 * on the page's rows to other screens. refreshData runs when the view is created, when the
 * fragment is shown again and when a RefreshHomeEvent asks for it; a failed fetch logs the user
 * out and leaves through ExitActivity. The fields mobile, uid, nickname and headimgurl are filled
 * by showData and read later by the click handlers, so they stay null until the first fetch
 * succeeds. clearCache and showCacheSize work on the plain files in the disk cache's update
 * folder.
 */
package com.pelsaro.and.liuliu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syvalio.api.NIMApi;
import com.pelsaro.and.liuliu.ExitActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.activity.common.MyLinkActivity;
import com.pelsaro.and.liuliu.activity.index.CapitalActivity;
import com.pelsaro.and.liuliu.activity.index.Master;
import com.pelsaro.and.liuliu.activity.index.MyAccountActivity;
import com.pelsaro.and.liuliu.activity.index.PersonCenterActivity;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.activity.index.SettingActivity;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.event.LogoutEvent;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.JsonUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment {

    /**
     * The hosting activity, captured in onCreateView; used for the advert load and for the Intent
     * that opens the personal center.
     */
    private Context mContext;
    private long mLastTime;
    private int num;
    /**
     * Phone number as shown: masked when it has exactly 11 characters, otherwise empty or
     * unchanged. It is passed on to PersonCenterActivity.
     */
    private String mobile;
    private String uid;
    private String nickname;
    private String headimgurl;

    private TextView mineMobileTv;
    private TextView mineUidTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_index, container, false);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        this.mContext = getActivity();

        this.mineMobileTv = (TextView) contentView.findViewById(R.id.user_index_mobile);
        this.mineUidTv = (TextView) contentView.findViewById(R.id.user_index_uid);

        if ("commonUser".equals("topSpeed")) {
            addClickListener(R.id.user_index_uid_copy, R.id.user_index_phone,
            R.id.user_index_cash, R.id.user_index_myaccount, R.id.user_index_mylink,
            R.id.user_index_update, R.id.user_index_cache, R.id.user_index_agreement,
                    R.id.user_index_policy,R.id.user_index_gqq,R.id.user_index_logout);
            contentView.findViewById(R.id.user_index_mylink).setVisibility(View.GONE);
            showCacheSize();

            //加载BANNER广告
            FrameLayout layout = contentView.findViewById(R.id.advert_fragment_index_container);
            AdvertUtil.loadBannerAd(mContext, "YOUR_BANNER_AD_ID", layout);


        } else {

            WebView mineBannerWv = contentView.findViewById(R.id.wv_mine_banner);
            AppUtil.setWebview(mineBannerWv);
            mineBannerWv.loadUrl("https://h5.example/html/mine_banner.html");

            // These ids are the ones onClick switches on. user_index_master is not among them,
            // because showData gives that label its own listener.
            addClickListener(R.id.user_index_uid_copy, R.id.user_index_phone,
                    R.id.user_index_cash, R.id.user_index_myaccount, R.id.user_index_mylink,
                    R.id.tv_master,R.id.ll_mine_setting);

            //跳转个人中心页
            contentView.findViewById(R.id.rl_base_info).setOnClickListener(v -> {
                // The lambda reads the fields at tap time, not when it is set up. It therefore
                // sends the latest values from showData, or nulls if the first fetch has not yet
                // succeeded.
                Intent intent = new Intent(mContext, PersonCenterActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("mobile", mobile);
                intent.putExtra("nickname", nickname);
                intent.putExtra("headimgurl", headimgurl);
                startActivity(intent);
            });

        }

        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the profile only once the view exists, because showData writes into views found in
        // contentView.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so a RefreshHomeEvent reloads the profile even
        // while the fragment is hidden.
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshHomeEvent event) {
        if (event.isRefresh) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again refetches so the balance and master are current; hiding it
        // does nothing.
        if (!hidden) {
            refreshData();
        }
    }

    private void refreshData() {
        // The ts query value is the current time in milliseconds, so each request URL differs.
        // LoginInfo.getUrl combines it with the get_user path.
        String url = LoginInfo.getUrl(getActivity(), Cfg.url("/v4/user/get_user"), "ts=" + System.currentTimeMillis());
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                showData(data);
            }

            @Override
            public void ifelse(JSONObject json) {
                // msg stays null if the response has no msg key, and then falls back to the
                // default expired-login text.
                String msg = null;
                try {
                    msg = json.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppUtil.isBlank(msg))
                    msg = "登陆已过期，请重新进入";

                // The stored login is cleared before the alert appears. The Runnable given to
                // Alert.alert then sends the user to ExitActivity.
                LoginInfo.logout(getActivity());
                Alert.alert(getActivity(), msg, new Runnable() {
                    @Override
                    public void run() {
                        ExitActivity.go(getActivity());
                    }
                });


            }
        });
    }

    /**
     * Set once the avatar has been handed to Glide. Later refreshes skip the avatar, so a changed
     * headimgurl only shows in a new fragment instance.
     */
    private boolean isLoadHead;

    /**
     * A JSONException, such as one from a missing key, stops the method at that point. Fields and
     * views set before it keep the new values; those after it keep the old ones.
     */
    private void showData(JSONObject data) {
        try {
            JSONObject userInfo = data.getJSONObject("user_info");
            nickname = userInfo.getString("nickname");
            headimgurl = userInfo.getString("headimgurl");
            // JSON null (no phone bound) or a number become text here; null shows blank below.
            mobile = String.valueOf(userInfo.get("mobile"));
            if (mobile == null || mobile.length() < 11)
                mobile = "";
            // Example: 13812345678 becomes 138****5678 (the first three characters, four stars,
            // then the characters from index 7). A value longer than 11 characters is shown
            // unmasked.
            if (mobile.length() == 11)
                mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);

            uid = userInfo.getString("uid");

            mineMobileTv.setText(mobile);
            mineUidTv.setText("ID: " + uid);

            if (!isLoadHead) {
                // This local shadows the field. A JSON null gives an empty string, so no image
                // request is made.
                String headimgurl = userInfo.isNull("headimgurl") ? "" : userInfo.getString("headimgurl");
                if (AppUtil.isNotBlank(headimgurl)) {
                    ImageView iv = (ImageView) contentView.findViewById(R.id.imageView3);
                    Glide.with(this)
                            .load(headimgurl)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(iv);
                    isLoadHead = true;
                }
            }

            JSONObject account = userInfo.getJSONObject("account");

            // Points are the money balance times 10000, cut to an int: a balance of 0.5 gives
            // 5000积分, shown beside the amount AppUtil.simplifyNumber formats.
            int money = (int) (account.getDouble("money") * 10000); //积分

            setText(R.id.user_index_money, money + "积分≈" + AppUtil.simplifyNumber(account.getDouble("money")) + "元");

            //绑定或显示师傅
            String master = JsonUtil.getString(userInfo.getJSONObject("ext"), "master");
            TextView tv_master = (TextView) contentView.findViewById(R.id.user_index_master);

            // With no master bound, the label reads 绑定师傅, takes color_36f and opens Master. Once a
            // master is bound, the label shows the name and its listener is removed, so taps do
            // nothing.
            if (AppUtil.isBlank(master)) {
                tv_master.setText("绑定师傅");
                tv_master.setTextColor(getResources().getColor(R.color.color_36f));
                tv_master.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), Master.class);
                        startActivity(intent);
                    }
                });
            } else {
                tv_master.setText(master);
                tv_master.setTextColor(getResources().getColor(R.color.color_999));
                tv_master.setOnClickListener(null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each id is tested in turn; a view has one id, so at most one branch acts per tap.
     */
    @Override
    public void onClick(View v) {


        // Copying waits for showData to set uid; before that, the tap is ignored.
        if (v.getId() == R.id.user_index_uid_copy && uid != null) {
            AppUtil.copy(getActivity(), uid);
        }

        if (v.getId() == R.id.user_index_cash) {
            Intent intent = new Intent(getActivity(), CapitalActivity.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.user_index_myaccount) {
            Intent intent = new Intent(getActivity(), MyAccountActivity.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.user_index_mylink) {
            Intent intent = new Intent(getActivity(), MyLinkActivity.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.user_index_phone) {
            startActivity(new Intent(getActivity(), Phone.class));
        }

        if (v.getId() == R.id.tv_master) {
            // Forwards the tap to the master label, which runs whatever showData set: it opens
            // Master when no master is bound, and does nothing once one is.
            contentView.findViewById(R.id.user_index_master).performClick();
        }

        if (v.getId() == R.id.user_index_update) {
            VersionReceiver.check(getActivity(), true, 2);
        }

        if (v.getId() == R.id.user_index_cache) {
            clearCache();
        }

        if (v.getId() == R.id.user_index_agreement) {
            Intent intent = new Intent(getActivity(), AppAgreement.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.user_index_policy) {
            Intent intent = new Intent(getActivity(), AppPolicy.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.user_index_gqq) {
            String key = Cfg.gqqKey("index");
            if (!WeixinUtil.joinQQGroup(getActivity(), key)) {
                Alert.alert(getActivity(), "未安装QQ或安装的版本不支持");
            }
        }

        if(v.getId() == R.id.user_index_logout){
            // Runs only after confirmation. It clears the stored login, logs out of NIMApi, opens
            // the login screen, and then posts LogoutEvent for other subscribers.
            Alert.confirm(getActivity(), "确定退出登录？", new Runnable() {
                @Override
                public void run() {
                    LoginInfo.logout(getActivity());
                    NIMApi.getInstance(getContext()).logout();
                    AppUtil.goToLogin(getActivity());
                    EventBus.getDefault().post(new LogoutEvent(true));
                }
            });

        }

        if (!"commonUser".equals("topSpeed") && v.getId() == R.id.ll_mine_setting) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Deletes the plain files directly inside the update folder, leaving subfolders. It reports
     * the outcome from the list of delete results.
     */
    private void clearCache() {
        String dir = AppUtil.getDiskCacheDir(getActivity()) + "/update";
        File file = new File(dir);

        List<Boolean> deleteResults = new ArrayList<>();

        if (file.exists()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    deleteResults.add(f.delete());
                }
            }
        }


        // An absent folder, or one with no plain files, gives an empty list and the 没有缓存 message.
        if (deleteResults.size() == 0) {
            Alert.alert(getActivity(), "没有缓存");
        } else {
            // One successful delete is enough for success. With three files where two are deleted
            // and one fails, the size is refreshed and 清除成功 shows; 清除失败 shows only when every
            // delete failed.
            for (boolean deleted : deleteResults) {
                if (deleted) {
                    showCacheSize();
                    Alert.alert(getActivity(), "清除成功！");
                    return;
                }
            }

            for (boolean deleted : deleteResults) {
                if (!deleted) {
                    Alert.alert(getActivity(), "清除失败！");
                    return;
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears entries already in the menu so that menu_main is its only content.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * Adds up the byte lengths of the plain files directly in the update folder and shows the
     * total, formatted by VersionReceiver.M, in the cache size label.
     */
    private void showCacheSize() {

        String dir = AppUtil.getDiskCacheDir(getActivity()) + "/update";
        File file = new File(dir);

        int size = 0;

        if (file.exists()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    size += f.length();
                }
            }
        }

        setText(R.id.user_index_cache_size, VersionReceiver.M(size));
    }


}
