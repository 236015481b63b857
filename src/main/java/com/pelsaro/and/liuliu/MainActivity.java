/*
 * Builds the app's main screen: a bottom navigation bar whose tabs swap four fragments in one
 * container, a top menu item with an unread-message badge, and a floating promotional image whose
 * picture, target, colours, timer and per-tab visibility come from a server reply. onCreate lays
 * out the views and fragments, applies a per-channel server setting that can remove tabs, and for
 * logged-in users runs device reporting, location upload and an update check. onStart binds push,
 * logs in the instant-messaging SDK and refreshes the badge each time the screen becomes visible.
 * Tab choices, back presses and logout events all go through the same tab selection, which calls
 * changeFragment.
 */
package com.pelsaro.and.liuliu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvalio.api.NIMApi;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.common.ActionCenterActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeListActivity;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.bean.NIMLoginInfo;
import com.pelsaro.and.liuliu.event.LogoutEvent;
import com.pelsaro.and.liuliu.fragment.IndexFragment;
import com.pelsaro.and.liuliu.fragment.NewsCardFragment;
import com.pelsaro.and.liuliu.fragment.NewsListFragment;
import com.pelsaro.and.liuliu.fragment.StudentFragment;
import com.pelsaro.and.liuliu.fragment.TaskFragment;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.GetDataUtil;
import com.pelsaro.and.liuliu.util.GsonUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.ThreadPoolService;
import com.pelsaro.and.liuliu.util.UIThreadHandler;
import com.pelsaro.and.liuliu.util.UmengUtils;
import com.pelsaro.and.liuliu.util.badge.BadgeActionProvider;
import com.pelsaro.and.liuliu.util.badge.BadgeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the bottom bar's selection listener, so every setSelectedItemId call in this
 * class runs onNavigationItemSelected and through it changeFragment.
 */
public class MainActivity extends BaseExtActivity implements BottomNavigationView.OnNavigationItemSelectedListener {


    BottomNavigationItemView itemTasks;
    BottomNavigationItemView itemMsg;
    BottomNavigationItemView itemStudent;
    BottomNavigationItemView itemIndex;

    /**
     * Keys into the fragments array and values of curFragment; they follow no bar order: the index
     * fragment has key 2 and the student fragment key 3.
     */
    private static final int fragment_index_task = 0;
    private static final int fragment_index_msg = 1;
    private static final int fragment_index_index = 2;
    private static final int fragment_index_student = 3;

    /**
     * Holds one fragment per key, filled once by initFragments; changeFragment reads it and
     * assumes the key it is given is present.
     */
    private SparseArray<Fragment> fragments;

    /**
     * Tags under which the tab fragments are added to the fragment manager, letting initFragments
     * find and drop copies restored after a recreation.
     */
    private static final String TAB_TAG_HOME = "home";
    private static final String TAB_TAG_NEWS = "news";
    private static final String TAB_TAG_STUDENT = "student";
    private static final String TAB_TAG_MINE = "mine";

    /**
     * Set in onCreateOptionsMenu from the message menu item; initMsgNums writes the unread count
     * into it.
     */
    private BadgeActionProvider mActionProvider;

    public BottomNavigationView navigation;

    /**
     * Overridden with an empty body, so whatever the base class does here is not done for this
     * screen.
     */
    @Override
    protected void showBackButton() {

    }

    /**
     * Both sides of the comparison are different literals, so the menu is always inflated and its
     * click handler set; the message item opens the notice list when logged in, otherwise the
     * login flow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if ("commonUser".equals("topSpeed")) {
            return false;
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem item = menu.findItem(R.id.menu_item_msg);
            MenuItem itemKefu = menu.findItem(R.id.menu_item_kefu);
            if ("commonUser".equals("topSpeed")) {
                item.setVisible(false);
                itemKefu.setVisible(false);
            }
            // Keeps the badge provider for later count updates; the cast holds only while the menu
            // resource declares this provider on the message item.
            mActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(item);
            mActionProvider.setOnClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginInfo.isLogin(context)) {
                        Intent intent = new Intent(context, NoticeListActivity.class);
                        startActivity(intent);
                    } else {
                        AppUtil.goToLogin(context);
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The network check runs on a new thread each time the screen resumes, keeping it off the
        // main thread; the error page opens only when netError reports a failure.
        new Thread(new Runnable() {
            public void run() {
                if (netError()) {
                    toNetErrorPage();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // When this activity is launched again from the launcher into a task that already has a
        // root, it finishes at once, so the running task is brought forward instead of a second
        // main screen being stacked on top.
        if (!isTaskRoot()) {
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        
        // The activity context is stored once here and used by the listeners, HTTP callbacks and
        // dialogs below.
        context = getActivity();

        // The channel name picks the channel-specific branches below and in showDialog.
        channel = UmengUtils.getChannelName(this);

        main();

        // Only the three listed channels ask the server for a config; a status of 1 removes the
        // tasks tab, also removes the student tab unless the channel is huawei, and selects the
        // message tab.
        if ("vivo".equals(channel) || "sougou".equals(channel) || "huawei".equals(channel)) {
            String url = api("/v4/version/cfg?channel=") + channel;
            HttpTool.get(context, url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) throws Exception {
                    JSONObject data = json.getJSONObject("data");
                    // Stored in the state field, which defaults to 1 and is only written here.
                    state = data.getInt("status");
                    if (state == 1) {
                        // The menu changes are posted to the UI thread because views may only be
                        // changed there.
                        runOnUiThread(() -> {
                            navigation.getMenu().removeItem(R.id.navigation_tasks);
                            if (!"huawei".equals(channel)) {
                                navigation.getMenu().removeItem(R.id.navigation_student);
                            }
                            navigation.setSelectedItemId(R.id.navigation_msg);
                        });
                    }
                }

                @Override
                public void ifelse(JSONObject json) throws Exception {
                    super.ifelse(json);
                }
            });
        }

        // Device reporting, location upload and the update check start only for a logged-in user;
        // updateSM also starts location.
        if (LoginInfo.isLogin(context)) {
            updateSM();
            if (!"commonUser".equals("topSpeed")) {
                VersionReceiver.check(this, false, 1);
            }
        }

        // Runs after main, so the agreement dialog appears over the built screen.
        showDialog();

        // Paired with the unregister in onDestroy; logout events reach onMessageEvent on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeated on every start so a login made on another screen binds push, connects messaging
        // and refreshes the badge on return.
        if (LoginInfo.isLogin(context)) {
            // A stored value of 2 triggers binding; bindPush stores 1 on success, so later starts
            // skip it.
            if (SPUtil.getIsBindPush(this) == 2) {
                bindPush();
            }
            requestNIMLoginInfo();
            initMsgNums();
        }
    }

    private Context context;
    private String channel;

    private void showDialog() {
        // The first comparison uses two equal literals, so its negation is false and the dialog
        // can appear only when the channel is huawei.
        if (!"commonUser".equals("commonUser") || "huawei".equals(channel)) {
            SharedPreferences sp = getSharedPreferences("TopSpeed", Context.MODE_PRIVATE);
            // Once the user has agreed, the flag stays true in this preferences file and the
            // dialog is skipped on every later start.
            boolean isAgree = sp.getBoolean("IsAgree", false);
            if (true == isAgree) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("用户协议和隐私政策说明");
            TextView tv = new TextView(this);
            tv.setText(R.string.tips);
            // Makes links in the tips text clickable inside the dialog.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            tv.setLayoutParams(params);
            container.addView(tv);
            builder.setView(container);
            // commit writes the flag synchronously, so it is stored before the dialog closes.
            builder.setPositiveButton("同意", (dialog, which) -> {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("IsAgree", true);
                edit.commit();
                dialog.dismiss();
            });
            // Declining leaves the flag unset and closes the screen, so the dialog comes back on
            // the next launch.
            builder.setNegativeButton("暂不使用", (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Created by initLocation and destroyed by the listener after a successful upload.
     */
    public AMapLocationClient mLocationClient = null; //定位类
    /**
     * Called by the location SDK with each result; only an error code of 0 counts as a fix.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {  //定位监听
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (null != amapLocation) {
                int errorCode = amapLocation.getErrorCode();
                if (errorCode == 0) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    Date date = new Date(amapLocation.getTime());

                    // Province, city, district, city code, area code and fix time in milliseconds
                    // are sent as query parameters of the upload.
                    String url = LoginInfo.getUrl(context, api("/v4/region/app_user_add"), "getprovince=" + amapLocation.getProvince() + "&getcity="
                            + amapLocation.getCity() + "&getdistrict=" + amapLocation.getDistrict() + "&getcitycode=" + amapLocation.getCityCode()
                            + "&getadcode=" + amapLocation.getAdCode() + "&created_at=" + amapLocation.getTime());
                    HttpTool.get(context, url, new HttpTool.Run() {
                        @Override
                        public void if100000(JSONObject json) throws Exception {
                            // The client is stopped and released only after the server accepts the
                            // upload; a failed upload leaves it alive.
                            mLocationClient.stopLocation();
                            mLocationClient.onDestroy();
                        }
                    });
                } else {
                    Log.e("**********", "定位失败");
                }
            }
        }
    };
    public AMapLocationClientOption mLocationOption = null; //定位参数

    // 启动高德定位
    private void initLocation() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 获取一次定位结果
        mLocationOption.setOnceLocation(true);
        // Together with once-location, asks for one fix and takes the most recent one instead of
        // waiting for a later reading.
        mLocationOption.setOnceLocationLatest(true);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // The result arrives later in mLocationListener.
        mLocationClient.startLocation(); // 启动定位
    }

    // Fragment
    private int curFragment = -1;

    private ImageView newsTip;
    /**
     * At most one countdown runs; startCountDownTimer cancels an older one before starting
     * another.
     */
    private CountDownTimer countDownTimer;
    private TextView floatCountDownTv;
    /**
     * True while the second image and its countdown are showing; further clicks on a two-stage
     * float are ignored until the timer finishes.
     */
    private boolean isSecond;

    /**
     * Builds the views and listeners in order; initFragments needs navigation, and initData needs
     * floatIv and floatCountDownTv to exist.
     */
    private void main() {
        setContentView(R.layout.activity_main);

        if ("commonUser".equals("topSpeed")) {
            getSupportActionBar().hide();
        }

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // navigation is also given the activity as its click listener, which relies on the base
        // class implementing View.OnClickListener.
        navigation.setOnClickListener(this);
        navigation.setOnNavigationItemSelectedListener(this);

        itemTasks = (BottomNavigationItemView) navigation.findViewById(R.id.navigation_tasks);

        if ("commonUser".equals("topSpeed")) {
            navigation.getMenu().removeItem(R.id.navigation_tasks);
        }

        itemMsg = (BottomNavigationItemView) navigation.findViewById(R.id.navigation_msg);
        itemStudent = (BottomNavigationItemView) navigation.findViewById(R.id.navigation_student);

        if ("commonUser".equals("topSpeed")) {
            navigation.getMenu().removeItem(R.id.navigation_student);
        }

        itemIndex = (BottomNavigationItemView) navigation.findViewById(R.id.navigation_index);

        newsTip = (ImageView) findViewById(R.id.news_tip);
        // A stored value of 0 shows the tip; selecting the message tab hides it and stores 1, so
        // it shows until the user first opens that tab.
        if (SPUtil.getIs_show_news_tip(this) == 0) {
            newsTip.setVisibility(View.VISIBLE);
        }
        if ("commonUser".equals("topSpeed")) {
            newsTip.setVisibility(View.GONE);
        }

        floatIv = findViewById(R.id.iv_float);
        floatCountDownTv = findViewById(R.id.tv_float_countdown);
        // Logged-out users are sent to login; otherwise the action depends on floattype, and a
        // positive layertype shows the dialog first instead of going straight to the target.
        floatIv.setOnClickListener(v -> {
            StatisticsUtil.col_float(context);
            if (LoginInfo.isLogin(context)) {
                // Type 2 is two-stage: the first click acts, swaps in floatimg2 and starts a
                // countdown of switchtime seconds; onFinish restores floatimg1 and re-arms the
                // click. Type 1 acts on every click; other types do nothing.
                if (floattype == 2) {
                    if (!isSecond) {
                        if (layertype > 0) {
                            showFloatDialog();
                        } else {
                            goTaskPage();
                        }
                        Glide.with(context).load(floatimg2).into(floatIv);
                        startCountDownTimer(switchtime);
                        isSecond = true;
                    }
                } else if (floattype == 1) {
                    if (layertype > 0) {
                        showFloatDialog();
                    } else {
                        goTaskPage();
                    }
                }
            } else {
                AppUtil.goToLogin(context);
            }
        });

        // Tab selection inside initFragments reads the per-tab show values before initData has
        // loaded them, so they are still 0 and the float's visibility is left as laid out.
        initFragments();

        initData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The bar has its tab back from before the recreation; its page is shown again with it.
        navigation.setSelectedItemId(navigation.getSelectedItemId());
    }

    /**
     * Maps the server's flag to a target: values 1 to 10 open task screens, with 5 and 6 opening
     * the same one, 11 and 12 switch tabs, and 99 opens otherUrl in the web view; any other number
     * throws IllegalStateException.
     */
    private void goTaskPage() {
        switch (Integer.valueOf(flag)) {
            case 1:
                gotoTask(ActionCenterActivity.class);
                break;
            case 2:
                gotoTask(FastIndexActivity.class);
                break;
            case 3:
                gotoTask(DouyinIndexActivity.class);
                break;
            case 4:
                gotoTask(HuoshanIndex.class);
                break;
            case 5:
                gotoTask(WXTaskIndexActivity.class);
                break;
            case 6:
                gotoTask(WXTaskIndexActivity.class);
                break;
            case 7:
                gotoTask(PddIndexActivity.class);
                break;
            case 8:
                gotoTask(ShotIndex.class);
                break;
            case 9:
                gotoTask(BookIndexActivity.class);
                break;
            case 10:
                gotoTask(TaobaoIndexActivity.class);
                break;
            case 11:
                // Checks the item by position and then selects it by id; the id selection is what
                // runs changeFragment.
                navigation.getMenu().getItem(1).setChecked(true);
                navigation.setSelectedItemId(R.id.navigation_msg);
                break;
            case 12:
                navigation.getMenu().getItem(2).setChecked(true);
                navigation.setSelectedItemId(R.id.navigation_student);
                break;
            case 99://网页链接
                WebViewActivity.go(context, otherUrl, null);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + Integer.valueOf(flag));
        }
    }

    private void gotoTask(Class clas) {
        Intent intent = new Intent(context, clas);
        startActivity(intent);
    }

    /**
     * Float settings filled by initData from the server reply and read by the click handler,
     * dialog, timer and tab selection.
     */
    private String floatimg1;
    private String floatimg2;
    private int floattype;
    private String flag;
    private String otherUrl;
    private int layertype;
    private String buttontext;
    private String layertext;
    /**
     * Per-tab float visibility: 1 hides the float when that tab is chosen, 2 shows it, any other
     * value leaves it as it is.
     */
    private int home;
    private int news;
    private int student;
    private int mine;
    /**
     * Length in seconds of the countdown shown after the first click on a two-stage float.
     */
    private int switchtime;
    /**
     * Hex colour digits without the leading hash; the hash is added when parsing.
     */
    private String switchcolor;
    private String bgcolor;
    /**
     * Percentage string from 0 to 100 turned into the alpha of the countdown background.
     */
    private String transparency;

    /**
     * Only logged-in users fetch the float config; without it the fields keep their defaults and a
     * click on the float does nothing.
     */
    private void initData() {
        if (LoginInfo.isLogin(getActivity())) {
            String url = LoginInfo.getUrl(context, api("/v4/app/float_layer"), null);
            HttpTool.get(getActivity(), url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) throws Exception {
                    JSONObject data = json.getJSONObject("data");
                    long starttime = data.getLong("starttime");
                    long endtime = data.getLong("endtime");
                    long time = System.currentTimeMillis();
                    // The server sends seconds while currentTimeMillis is milliseconds, hence the
                    // factor 1000; a start of 1700000000 is compared as 1700000000000 ms, and
                    // outside the window the reply is ignored.
                    if (time < starttime * 1000 || time > endtime * 1000) return;
                    if (data.getInt("status") == 1) {
                        floattype = data.getInt("floattype");
                        floatimg1 = data.getString("floatimg1");
                        floatimg2 = data.getString("floatimg2");
                        flag = data.getString("flag");
                        otherUrl = data.getString("url");
                        // The float first shows floatimg1; floatimg2 is loaded only while a
                        // two-stage countdown runs.
                        Glide.with(context).load(floatimg1).into(floatIv);

                        layertype = data.getInt("layertype");
                        buttontext = data.getString("buttontext");
                        layertext = data.getString("layertext");

                        JSONObject show = data.getJSONObject("show");
                        home = show.getInt("index");
                        news = show.getInt("news");
                        student = show.getInt("student");
                        mine = show.getInt("user");

                        switchtime = data.getInt("switchtime");
                        switchcolor = data.getString("switchcolor");
                        floatCountDownTv.setTextColor(Color.parseColor("#" + switchcolor));
                        bgcolor = data.getString("bgcolor");
                        transparency = data.getString("transparency");
                        // Scales the percentage to 0 to 255: transparency "50" gives 50 × 255 /
                        // 100 = 127.5, rounded to 128, hex "80".
                        float temp = Integer.valueOf(transparency) * 255 * 1.0f / 100;
                        int alpha = Math.round(temp);
                        String hexStr = Integer.toHexString(alpha);
                        // Pads single-digit hex, so 0 percent gives "0" and then "00", keeping two
                        // alpha digits.
                        if (hexStr.length() < 2) hexStr = "0" + hexStr;
                        // With alpha "80" and bgcolor "FF0000" this parses "#80FF0000"; bgcolor
                        // must be six hex digits for the result to be a valid ARGB colour.
                        floatCountDownTv.setBackgroundColor(Color.parseColor("#" + hexStr.toUpperCase() + bgcolor));
                    }
                }
            });
        }
    }

    /**
     * Shows the countdown label and counts down time seconds in one-second ticks, restoring the
     * first image and clearing isSecond when it ends.
     */
    private void startCountDownTimer(int time) {
        floatCountDownTv.setVisibility(View.VISIBLE);
        // Cancelling an older timer keeps its ticks and finish from writing to the label alongside
        // the new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The duration is given in milliseconds, so switchtime 30 becomes 30000 ms with a tick
        // every 1000 ms.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Formats the remaining milliseconds as minutes and seconds for the label.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");//初始化Formatter的转换格式。
                Date dt = new Date(millisUntilFinished);
                String sDateTime = sdf.format(dt);
                floatCountDownTv.setText(sDateTime);
            }

            @Override
            public void onFinish() {
                Glide.with(context).load(floatimg1).into(floatIv);
                floatCountDownTv.setVisibility(View.GONE);
                isSecond = false;
            }
        }.start();
    }

    /**
     * Builds the dialog from a custom layout; layertype 1 and 2 pick one of two backgrounds, other
     * positive values keep the layout's own, and its text and button text come from initData.
     */
    private void showFloatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_float_layout, null);
        RelativeLayout floatBgRl = v.findViewById(R.id.rl_bg_float);
        ImageView floatCloseIv = v.findViewById(R.id.iv_float_close);
        TextView floatContentTv = v.findViewById(R.id.tv_content_float);
        TextView floatBtnTv = v.findViewById(R.id.tv_float_btn);
        if (layertype == 1) {
            floatBgRl.setBackground(ContextCompat.getDrawable(context, R.drawable.bg1_red_envelop));
        } else if (layertype == 2) {
            floatBgRl.setBackground(ContextCompat.getDrawable(context, R.drawable.bg2_red_envelop));
        }
        if (layertype > 0) {
            floatContentTv.setText(layertext);
            floatBtnTv.setText(buttontext);
        }
        // The custom view is set on the window after show, because AlertDialog installs its own
        // content when shown and would replace a view set before.
        Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(v);
        floatCloseIv.setOnClickListener(v1 -> {
            dialog.dismiss();
        });
        // The button records the click, runs the same navigation as a direct float click and
        // closes the dialog.
        floatBtnTv.setOnClickListener(v1 -> {
            StatisticsUtil.col_float_btn(context);
            goTaskPage();
            dialog.dismiss();
        });
    }

    private ImageView floatIv;

    /**
     * Returning true lets the bar mark the item as selected; returning false leaves the previous
     * item selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Each tab shows its fragment, logs an analytics event and applies that tab's float
            // visibility value.
            case R.id.navigation_tasks:
                changeFragment(fragment_index_task, TAB_TAG_HOME);
                MobclickAgent.onEvent(this, "task_fragment_button");
                if (home == 1) {
                    floatIv.setVisibility(View.GONE);
                } else if (home == 2) {
                    floatIv.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.navigation_msg:
                changeFragment(fragment_index_msg, TAB_TAG_NEWS);
                // Opening the message tab hides the tip for good by storing 1.
                newsTip.setVisibility(View.GONE);
                SPUtil.setIs_show_news_tip(this, 1);
                MobclickAgent.onEvent(this, "news_fragment_button");
                if (news == 1) {
                    floatIv.setVisibility(View.GONE);
                } else if (news == 2) {
                    floatIv.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.navigation_student:
                // The student and index tabs need login; without it the login flow opens and the
                // bar keeps its current tab.
                if (LoginInfo.isLogin(context)) {
                    changeFragment(fragment_index_student, TAB_TAG_STUDENT);
                    MobclickAgent.onEvent(this, "student_fragment_button");
                    if (student == 1) {
                        floatIv.setVisibility(View.GONE);
                    } else if (student == 2) {
                        floatIv.setVisibility(View.VISIBLE);
                    }
                    return true;
                } else {
                    AppUtil.goToLogin(context);
                    return false;
                }
            case R.id.navigation_index:
                if (LoginInfo.isLogin(context)) {
                    changeFragment(fragment_index_index, TAB_TAG_MINE);
                    MobclickAgent.onEvent(this, "person_fragment_button");
                    if (mine == 1) {
                        floatIv.setVisibility(View.GONE);
                    } else if (mine == 2) {
                        floatIv.setVisibility(View.VISIBLE);
                    }
                    return true;
                } else {
                    AppUtil.goToLogin(context);
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Rebuilds the fragment array and selects a starting tab, which through the listener shows its
     * fragment; an intent extra can then pick another tab.
     */
    private void initFragments() {
        fragments = new SparseArray<>();
        // After a recreation the system has restored the old tab fragments under their tags: they
        // are removed, and the tabs below start anew, as on a first start.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (String tag : new String[]{TAB_TAG_HOME, TAB_TAG_NEWS, TAB_TAG_STUDENT, TAB_TAG_MINE}) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null) restored.remove(f);
        }
        // commitNow completes the removal synchronously; with a queued commit the old fragments
        // would still be found by tag in changeFragment and the new ones would never be added.
        restored.commitNow();
        if ("commonUser".equals("topSpeed")) {
            NewsCardFragment newsCardFragment = new NewsCardFragment();
            newsCardFragment.setMainActivity(this);
            fragments.append(fragment_index_msg, newsCardFragment);
        } else {
            TaskFragment taskFragment = new TaskFragment();
            //传递主窗口activity值给子窗口
            taskFragment.setMainActivity(this);
            // With the differing literals the else branch always runs, so key 0 holds a
            // TaskFragment and key 1 a NewsListFragment.
            fragments.append(fragment_index_task, taskFragment);
        }
        if (!"commonUser".equals("topSpeed")) {
            fragments.append(fragment_index_msg, new NewsListFragment());
        }
        fragments.append(fragment_index_index, new IndexFragment());
        fragments.append(fragment_index_student, new StudentFragment());
        if ("commonUser".equals("topSpeed")) {
            navigation.setSelectedItemId(R.id.navigation_msg);
        } else {
            // Selects the tasks tab, which runs changeFragment for key 0 before any extra-driven
            // tab is chosen.
            navigation.setSelectedItemId(R.id.navigation_tasks);
        }
        if (getIntent() != null) {
            // Extra values 1, 2 and 3 pick the message, student and index tabs; 0, a missing extra
            // or any other value keeps the tasks tab.
            int tag = getIntent().getIntExtra("fragmentTag", 0);
            if (tag == 1) {
                navigation.setSelectedItemId(R.id.navigation_msg);
            } else if (tag == 2) {
                navigation.setSelectedItemId(R.id.navigation_student);
            } else if (tag == 3) {
                navigation.setSelectedItemId(R.id.navigation_index);
            }
        }
    }

    /**
     * Hides the current fragment, adds the requested one to the container the first time, then
     * shows it, all in one transaction; curFragment then holds the new key.
     */
    public void changeFragment(int key, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // curFragment starts at -1 when nothing has been shown yet, so the first call has nothing
        // to hide.
        if (curFragment != -1) {
            transaction.hide(fragments.get(curFragment));
        }
        // A fragment is added only if it is not attached and its tag is free, so each tab fragment
        // is added once and later calls just show it.
        if (!fragments.get(key).isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
            transaction.add(R.id.container, fragments.get(key), tag);
        }
        // Allowing state loss lets tab switches run even after the state has been saved, such as
        // when triggered by a late callback.
        transaction.show(fragments.get(key)).commitAllowingStateLoss();
        curFragment = key;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As task root, back sends the whole task to the background and keeps this activity alive;
        // otherwise the default back handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isTaskRoot()) {
                //放在后台不关闭程序
                moveTaskToBack(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the push alias to the user id when one exists, then always calls the server binding
     * endpoint; only a success reply marks binding as done.
     */
    public void bindPush() {
        String uid = LoginInfo.getUid(context);
        if (uid != null) {
            if ("commonUser".equals("topSpeed")) {
                PushAgent.getInstance(this).setAlias(uid, "TopSpeed", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            } else {
                PushAgent.getInstance(this).setAlias(uid, "read", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            }
        }

        // The else branch is the one taken, so the user binding endpoint is called without extra
        // parameters.
        String url;
        if ("commonUser".equals("topSpeed")) {
            url = LoginInfo.getUrl(context, api("/v4/msg/app_type_token_binding"), "type=1");
        } else {
            url = LoginInfo.getUrl(context, api("/v4/msg/app_user_binding"), null);
        }
        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                SPUtil.setIsBindPush(context, 1);
            }

            @Override
            public void ifelse(JSONObject json) throws Exception {
                super.ifelse(json);
            }
        });
    }

    /**
     * Counts list entries whose opened value is 0 as unread, shows or hides the menu badge with
     * that count and passes it to BadgeUtils.init.
     */
    public void initMsgNums() {
        if ("commonUser".equals("topSpeed")) {
            return;
        }
        String url = LoginInfo.getUrl(context, api("/v4/user/get_site_message"), null);
        HttpTool.get(context, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONArray array = json.getJSONObject("data").getJSONArray("list");
                int num = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject.getInt("opened") == 0) {
                        num++;
                    }
                }
                // For three unopened messages the badge shows 3; with none it is hidden.
                if (num > 0) {
                    mActionProvider.setBadgeShow();
                    mActionProvider.setBadge(num);
                } else {
                    mActionProvider.setBadgeHide();
                }
                BadgeUtils.init(context, num);

                BadgeUtils.init(context, num);
            }
        });
    }


    /**
     * Sends a stored device id to an external lookup; from its reply it stores the device type,
     * logs the counts to the server and reports device details; location then starts without
     * waiting for that reply.
     */
    private void updateSM() {
        String id=SPUtil.getSmId(context);
        String url="https://ddi.shuzilm.cn/q?protocol=2&did=" + id + "&pkg=com.pelsaro.and.liuliu";
        HttpTool.get(context,url, new HttpTool.Run() {
            @Override
            public void ifelse(JSONObject json) throws Exception {
                int device_type=json.getInt("device_type");
                int duplicate_times=json.getInt("duplicate_times");
                String part= "source=1" +
                        "&status="+device_type +
                        "&did="+id +
                        "&update_times="+json.getInt("update_times") +
                        "&normal_times="+json.getInt("normal_times") +
                        "&duplicate_times="+duplicate_times +
                        "&recall_times="+json.getInt("recall_times") +
                        "&device_id=0";

                // The outbound IP lookup runs on its own thread, and the report that uses it is
                // posted back to the UI thread.
                new Thread(()->{
                    String ip= GetDataUtil.getOutNetIP(context,0);
                    runOnUiThread(() -> getUserMessage(id,device_type,duplicate_times,ip));
                }).start();
                // The device type is stored as a string through setAdvertShow.
                SPUtil.setAdvertShow(context, device_type+"");
                notificationServerRefreshSM(part);
            }
        });

        //启动定位SDK
        initLocation();
    }

    /**
     * Sends the lookup counts to the server's log endpoint; the reply is not used.
     */
    private void notificationServerRefreshSM(String part){
        String url= LoginInfo.getUrl(context, api("/v4/user/shumeng_log"),part);
        HttpTool.get(context,url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
            }
        });
    }

    //获取SIM卡状态
    private int SIMStatus(Context context) {
        //检查sim卡状态
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Returns one of TelephonyManager's SIM state constants, sent as a number in the report.
        return telMgr.getSimState();
    }

    /***
     * 上报参数
     * equipment_version  设备系统版本
     * equipment_type     设备型号
     * network_type       网络类型
     * operators          运营商
     * ip                 IP地址
     * charge_app         是否在充电
     * is_wx              是否有微信
     * is_script_one      触动精灵
     * is_script_two      按键精灵
     * is_script_three    Auto.js
     *
     */
    private void getUserMessage(String id, int device_type, int duplicate_times, String ip) {
        // Gathers SIM state, system version, model, network state, operator, charging state and
        // whether four packages are installed, then sends them with the lookup values and IP as
        // one query.
        int sim = SIMStatus(context);
        String version = GetDataUtil.getSystemVersion(); //系统版本号
        String model = GetDataUtil.getSystemModel(); //手机型号
        int netStatus = GetDataUtil.getNetworkState(context); //当前网络状态
        String operator = GetDataUtil.getOperatorName(context); //移动网络名称
        // This value already carries its "&charge_app=" key, so the query below appends it without
        // a key of its own.
        String charge = "&charge_app=" + GetDataUtil.isBattery(context);
        String is_wx = GetDataUtil.isAppInstalled(context, "com.tencent.mm");//是否有微信
        String is_script_one = GetDataUtil.isAppInstalled(context, "com.touchsprite.android");//是否有触动精灵
        String is_script_two = GetDataUtil.isAppInstalled(context, "com.cyjh.mobileanjian");//是否有按键精灵
        String is_script_three = GetDataUtil.isAppInstalled(context, "org.autojs.autojs");//是否有autojs
        String UserMessage = "ym_did=" + id +
                "&ym_status=" + device_type +
                "&ym_sum=" + duplicate_times +
                "&sim_status=" + sim +
                "&equipment_version=" + version +
                "&equipment_type=" + model +
                "&network_type=" + netStatus +
                "&operators=" + operator +
                "&ip=" + ip +
                charge +
                "&is_wx=" + is_wx +
                "&is_script_one=" + is_script_one +
                "&is_script_two=" + is_script_two +
                "&is_script_three=" + is_script_three +
                "&up_app=1";
        // The reply to the report is ignored.
        String user_network_message_url = LoginInfo.getUrl(context, api("/v4/msg/user_network_message"), UserMessage);
        HttpTool.get(context, user_network_message_url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
            }
        });

    }

    /**
     * Unregisters the EventBus subscription made in onCreate so events stop reaching this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; on a logout event it calls hideUid and returns the bar to the tasks
     * tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        if ("commonUser".equals("topSpeed")) {
            if (event.isLogout) {
                hideUid();
                navigation.getMenu().getItem(1).setChecked(true);
                navigation.setSelectedItemId(R.id.navigation_msg);
            }
        } else {
            if (event.isLogout) {
                hideUid();
                // Marks the first item by position, then selects the tasks tab by id, which shows
                // key 0 through changeFragment.
                navigation.getMenu().getItem(0).setChecked(true);
                navigation.setSelectedItemId(R.id.navigation_tasks);
            }
        }
    }

    /**
     * Written from the channel config reply and only read where it is set.
     */
    private int state = 1;

    /**
     * Skips work if the messaging SDK is already logged in; otherwise fetches its credentials on a
     * pool thread, saves them and logs in on the UI thread.
     */
    private void requestNIMLoginInfo() {
        if (NIMApi.getInstance(this).isLogin()) return;
        ThreadPoolService.execute(() -> {
            try {
                LoginInfo.readLoginInfo(this);
                // Without saved login info there is no uid or token to send, so nothing is
                // requested.
                if (LoginInfo.li == null) return;
                NIMLoginInfo.NIMLoginRequestBody body = new NIMLoginInfo.NIMLoginRequestBody()
                        .uid(LoginInfo.getUidCode(getActivity()))
                        .loginToken(LoginInfo.getLoginToken(getActivity()));
                // Posts the uid and login token form-encoded and parses the reply into
                // NIMLoginInfo; the saved token, accid and app key are what login then uses.
                String json = HttpUtil.doPost(body.toFormUrlencoded(), Cfg.url("/v4/Yunxin/createUserId"), "application/x-www-form-urlencoded");
                NIMLoginInfo info = GsonUtil.objectFromJson(json, NIMLoginInfo.class);
                NIMApi.getInstance(getApplicationContext()).saveLoginInfo(info.data.token,info.data.accid,info.data. appKey);
                // The SDK login is posted to the UI thread after the credentials are saved.
                UIThreadHandler.runInUIThread(()-> {
                    NIMApi.getInstance(getApplicationContext()).login();
                });
                Log.d("login", info.toString());
            } catch (Exception e) {
                // Any failure is only printed, so messaging stays logged out until the next
                // onStart tries again.
                e.printStackTrace();
            }
        });
    }

}
