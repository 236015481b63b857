/*
 * Keeps a small overlay window over other apps and updates its text from the server. Each start
 * command adds the overlay once, and only if overlay permission is granted. It then restarts a
 * 12-hour timer that calls getNotification every 30 seconds. Each answer's msg, type and expire_at
 * are shown through setText. The service stops itself when the timer runs out, and onDestroy
 * cancels the timer and removes the overlay. The fields are shared state: viewFloat marks whether
 * the overlay exists, and floatTv is null while it doesn't.
 */
package com.pelsaro.and.liuliu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONObject;

/**
 * 爆音直播 悬浮窗：每30秒拉取一次直播通知，显示在悬浮窗上
 */
public class FloatingService extends Service {
    private WindowManager windowManager;
    private View viewFloat;
    private TextView floatTv;
    private CountDownTimer countDownTimer;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it offers no binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloat();
        startCountDownTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloat() {
        // Repeated start commands add no second overlay window.
        if (viewFloat != null) {
            return;
        }
        // From Android 6 on, adding an overlay without permission fails. In that case the timer
        // still runs, but floatTv stays null, so answers update nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // From Android 8, only TYPE_APPLICATION_OVERLAY is allowed for app overlays; TYPE_PHONE is
        // kept for older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // NOT_FOCUSABLE leaves keys and input with the app underneath, and NOT_TOUCH_MODAL lets
        // touches outside the 300×100 px box reach that app.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = 300;
        layoutParams.height = 100;
        layoutParams.x = 0;
        layoutParams.y = 300;

        // The parent is null because the view becomes the root of its own window.
        viewFloat = LayoutInflater.from(this).inflate(R.layout.layout_float, null, false);
        floatTv = viewFloat.findViewById(R.id.tv_float);
        windowManager.addView(viewFloat, layoutParams);
    }

    private void startCountDownTimer() {
        // A new start command replaces the running timer instead of adding a second polling loop.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 3600 × 12 × 1000 = 43,200,000 ms, which is 12 hours and still fits in an int. With one
        // tick every 30,000 ms, that is at most about 1,440 requests.
        countDownTimer = new CountDownTimer(3600 * 12 * 1000, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getNotification();
            }

            @Override
            public void onFinish() {
                // After 12 hours the service ends, and onDestroy removes the overlay.
                stopSelf();
            }
        };
        countDownTimer.start();
    }

    private void getNotification() {
        String url = LoginInfo.getUrl(this, Cfg.url("/v4/live/douyin/notice/dynamic"), null);
        HttpTool.get(this, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                // A missing data, msg, type or expire_at throws inside if100000, and the text is
                // then left as it was.
                setText(data.getString("msg"), data.getInt("type"), data.getLong("expire_at"));
            }
        });
    }

    private void setText(String s, int type, long expire_at) {
        String text = s;
        // type 3 shows the remaining time until expire_at (seconds)
        if (type == 3) {
            // expire_at is compared in seconds. For example, 5,400 s left gives 1 hour and 30
            // minutes, so "1小时30分钟" is appended to msg. Once expired, the diff is 0 or less and
            // only msg is shown.
            long diff = expire_at - System.currentTimeMillis() / 1000;
            if (diff > 0) {
                int hour = (int) (diff / 60 / 60);
                int min = (int) ((diff % 3600) / 60);
                text = text + hour + "小时" + min + "分钟";
            }
        }
        // Null when the overlay could not be added for lack of permission.
        if (floatTv != null) {
            floatTv.setText(text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // viewFloat is set to null so that a later start would build the overlay again rather than
        // reuse a removed view.
        if (windowManager != null && viewFloat != null) {
            windowManager.removeView(viewFloat);
            viewFloat = null;
        }
    }
}
