/*
 * Hosts the live-stream home page in a WebView and exposes a JavaScript bridge named register_js.
 * Through it the page opens the order list, the person show and submit screens, and external links
 * by scheme, and it can update a floating overlay text. When the page calls startRequest, a
 * twelve-hour timer polls the notice endpoint every 30 seconds. Each response goes through setText
 * to the overlay's TextView on the UI thread. The overlay is added in onCreate only when overlay
 * permission already exists; otherwise the permission screen opens and onActivityResult starts
 * FloatingService on success.
 */
package com.pelsaro.and.liuliu.activity.douyin.live;

import android.app.MediaRouteButton;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.douyin.Douyin;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonShowActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinPersonSubmitActivity;
import com.pelsaro.and.liuliu.service.FloatingService;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 爆音直播 首页
 */
public class DyLiveIndexActivity extends Douyin {
    private WebView dyLiveIndexWb;
    private Context context;
    private MediaRouteButton floatCountDownTv;
    private WindowManager.LayoutParams layoutParams;
    private CountDownTimer countDownTimer;
    /**
     * Text view inside the overlay; it stays null when the overlay was not added, and setText then
     * drops updates.
     */
    private TextView floatTv;
    private View viewFloat;
    private boolean isFirst = true;
    /**
     * Request code for the overlay permission screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 1001;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_newer_teach, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the tutorial item is handled; any other item returns false and is left to default
        // handling.
        if (item.getItemId() == R.id.menu_item_newer_tech) {
            startActivity(new Intent(this, DyLiveNewerTechActivity.class));
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy_live_index);
        context = this;
        dyLiveIndexWb = findViewById(R.id.wb_dy_live_index);
        dyLiveIndexWb.getSettings().setJavaScriptEnabled(true);
        setActionBarTitle("观看爆音直播");
        AppUtil.setWebview(dyLiveIndexWb);
        String tsUrl = "https://h5.liveapp.example/html/live/live_index.html";
        // The ts value is the current time in milliseconds, so each load uses a different URL.
        String url = LoginInfo.getUrl(getActivity(), tsUrl, "ts=" + System.currentTimeMillis());
        dyLiveIndexWb.loadUrl(url);
        // Methods marked JavascriptInterface are called from the page on a WebView background
        // thread, not the UI thread, which is why setText posts its work with runOnUiThread.
        dyLiveIndexWb.addJavascriptInterface(new RegisterJs(getActivity(), dyLiveIndexWb) {
            @JavascriptInterface
            public void toOrderList() {
                Intent intent = new Intent(DyLiveIndexActivity.this.getActivity(), DyLiveOrderListActivity.class);
                DyLiveIndexActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toShowPerson() {
                Intent intent = new Intent(DyLiveIndexActivity.this.getActivity(), DouyinPersonShowActivity.class);
                // Results for request codes 4 and 3 reach only super in onActivityResult; on
                // return, onResume reloads the page.
                DyLiveIndexActivity.this.startActivityForResult(intent, 4);
            }

            @JavascriptInterface
            public void toPerson() {
                Intent intent = new Intent(DyLiveIndexActivity.this.getActivity(), DouyinPersonSubmitActivity.class);
                DyLiveIndexActivity.this.startActivityForResult(intent, 3);
            }

            @JavascriptInterface
            public void toDyLive(String url) {
                AppUtil.openAppByScheme(DyLiveIndexActivity.this.getActivity(), url);
            }

            @JavascriptInterface
            public void updateNotification(String msg , int type,long expire_at){
                Log.d("爆音直播--->>",msg);
                DyLiveIndexActivity.this.setText(msg,type,expire_at);
            }

            @JavascriptInterface
            public void printInfor(String infor){
                Log.d("输出--->>",infor);

            }
            @JavascriptInterface
            public void startRequest(String func){
                // Every call restarts the polling timer from a full twelve hours.
                DyLiveIndexActivity.this.startCountDownTimer();
            }
        }, "register_js");

        initFloat();
    }

    /**
     * Any running timer is cancelled first, so repeated startRequest calls never leave two timers
     * polling at once.
     */
    private void startCountDownTimer() {
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 3600*12*1000 is 43,200,000 ms, which fits in an int. With a 30,000 ms interval, onTick
        // sends a notice request right after start() and then about every 30 seconds, roughly
        // 1,440 times in all.
        countDownTimer = new CountDownTimer(3600*12*1000, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                Date date = new Date(millisUntilFinished);
                String str= formatter.format(date);
                Log.d("输出",str);

                getNotification();
            }

            @Override
            public void onFinish() {
                Log.d("输出","结束");
            }
        };
        countDownTimer.start();
    }

    private void getNotification() {
        // Only if100000 is overridden. It reads msg, type and expire_at from data and passes them
        // to setText, and a missing field throws out of that callback.
        String url = api("/v4/live/douyin/notice/dynamic");
        url = LoginInfo.getUrl(context,url,null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                setText(data.getString("msg"),data.getInt("type"),data.getLong("expire_at"));
                Log.d("response-->>",data.toString());
            }
        });
    }

    /**
     * Runs the given script in the page on the UI thread. Below API 19 an alert shows the SDK
     * level instead.
     */
    private void getDouyinDataResult(final String func) {
        Log.d("func =",func);
        Log.d("输出","请求");
        if (Build.VERSION.SDK_INT >= 19) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("输出","请求2");
                    dyLiveIndexWb.loadUrl("javascript:" + func);
                }
            });
        } else {
            Alert.alert(getActivity(), "版本不支持：" + Build.VERSION.SDK_INT);
        }
    }

    private void setText(String s,int type,long expire_at){
        String text = s;
        // type 3 shows the remaining time until expire_at (seconds)
        if (type == 3){
            // expire_at is in seconds, so the current time is converted from milliseconds before
            // subtracting.
            long diff = expire_at - System.currentTimeMillis()/1000;
            if(diff > 0){
                // Example: diff 5430 gives hour 1 and min (5430 % 3600) / 60 = 30, so "1小时30分钟" is
                // appended. When diff is zero or negative, the message is shown as received.
                int hour = (int) (diff/60/60);
                int min = (int) ((diff%3600)/60);
                text = text + hour +"小时"+min+"分钟";
            }
        }
        final String text1 = text;
        DyLiveIndexActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(floatTv != null){
                    floatTv.setText(text1);
                }
            }
        });
    }

    private void initFloat(){
        // Without permission this opens the settings screen and returns. This activity then adds
        // no overlay, and a grant starts FloatingService in onActivityResult.
        if (!canDrawOverlays(this,true)){
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // API 26 and later require TYPE_APPLICATION_OVERLAY for windows over other apps;
        // TYPE_PHONE is used below that.
        if(Build.VERSION.SDK_INT >= 26){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP|Gravity.START;
        // The overlay never takes focus, and touches outside its bounds reach the windows behind
        // it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Size and position are in pixels from the top-left corner: 300 by 100 at y = 300.
        layoutParams.width = 300;
        layoutParams.height = 100;
        layoutParams.x = 0;
        layoutParams.y = 300;

        viewFloat = LayoutInflater.from(context).inflate(R.layout.layout_float,null,false);
        floatTv = viewFloat.findViewById(R.id.tv_float);
        // The view is kept in viewFloat so onDestroy can remove it from the window manager.
        windowManager.addView(viewFloat,layoutParams);
    }

    /**
     * Before API 23 the permission is granted at install, so true is returned. When isByRequest is
     * true and permission is missing, the overlay settings screen for this package opens and false
     * is returned; the result comes back with REQUEST_CODE.
     */
    public boolean canDrawOverlays(Context context,boolean isByRequest){
        if(Build.VERSION.SDK_INT >= 23){
            if(Settings.canDrawOverlays(context)){
                isFirst = true;
                return true;
            }else{
                if(isByRequest){
                    Intent i = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            Uri.parse("package:"+context.getPackageName()));
                    if(context instanceof Service){
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivityForResult(i,REQUEST_CODE);
                    return false;
                }else{
                    return false;
                }
            }
        }else{
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the page each time the activity comes to the foreground, including right after
        // onCreate and after returning from screens opened through the bridge.
        dyLiveIndexWb.reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further notice requests once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Removing the overlay keeps its window from outliving the activity.
        if (viewFloat != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(viewFloat);
        }
        stopService(new Intent(this, FloatingService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE){
            // Reached only after the permission screen was launched, which happens only on API 23
            // and later, so Settings.canDrawOverlays is available.
            if(!Settings.canDrawOverlays(this)){
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                isFirst = false;
                Intent intent = new Intent(this, FloatingService.class);
                this.startService(intent);
            }
        }
    }
}
