/*
 * Every page extends this activity. onCreate turns on the action bar's up arrow and calls Cfg.init
 * before subclasses build their views, and api later reads the same Cfg. The class also holds one
 * process-wide WeChat API object, a per-activity watermark bitmap built on first use, and a
 * network error dialog that keeps asking until the connection is back. Helpers that look up views
 * by id do nothing when the id is missing or the view has the wrong type.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsaro.and.liuliu.activity.index.Kefu;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 所有页面的基类：标题栏、返回箭头、点击监听、后台地址、微信 API、水印图
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** 微信开放平台 AppID（占位，发布时换成真实值） */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Static, so every activity shares one registered instance; it is created from the application
     * context so it does not keep an activity alive.
     */
    private static IWXAPI wxApi;

    /** 请求进行中，防止重复请求 */
    protected boolean isLoading = false;

    /**
     * Built once per activity by getWatermarkBitmap and reused for every demo image it stamps.
     */
    private Bitmap watermarkBitmap;
    /**
     * Touched only on the UI thread; it stops a second error dialog from opening while one is
     * shown.
     */
    private boolean netErrorShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        // Runs after super.onCreate, so a subclass that calls api in its own onCreate, after
        // calling super, gets an initialized Cfg.
        Cfg.init(this);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * 后台接口地址
     */
    public String api(String path) {
        return Cfg.url(path);
    }

    /**
     * 标题栏左上角返回箭头（点了关闭当前页）
     */
    protected void showBackButton() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 标题栏「客服」
        if (item.getItemId() == R.id.menu_item_kefu) {
            startActivity(new Intent(this, Kefu.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setActionBarTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    public void setActionBarSubtitle(String subtitle) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(subtitle);
        }
    }

    /**
     * 标题栏显示当前用户ID
     */
    public void showUid() {
        String uid = LoginInfo.getUid(this);
        if (uid != null) {
            setActionBarSubtitle("ID: " + uid);
        }
    }

    public void hideUid() {
        setActionBarSubtitle(null);
    }

    /**
     * Ids with no view in the current layout are skipped, so call this after setContentView.
     */
    protected void addClickListener(int... ids) {
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void setText(int id, Object text) {
        View v = findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text == null ? "" : String.valueOf(text));
        }
    }

    /**
     * 列表里加一条分隔线
     */
    protected void addLine(LinearLayout parent) {
        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        parent.addView(line);
    }

    /**
     * 屏幕宽度（px）
     */
    protected int getDmWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 网络是否不可用（可在子线程调用）
     */
    protected boolean netError() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (cm == null) {
            return true;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni == null || !ni.isConnected();
    }

    /**
     * 网络错误提示，点「重试」重新检测（可在子线程调用）
     */
    protected void toNetErrorPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing or a dialog is already showing, this call does
                // nothing, so repeated failures from several requests show only one dialog.
                if (isFinishing() || netErrorShowing) {
                    return;
                }
                netErrorShowing = true;
                Alert.alert(getActivity(), "网络连接失败，请检查网络设置后重试", new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the recheck, so if the network is still down
                        // the next toNetErrorPage call can show the dialog again; the check runs
                        // on a new thread, and toNetErrorPage moves back to the UI thread itself.
                        netErrorShowing = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (netError()) {
                                    toNetErrorPage();
                                }
                            }
                        }).start();
                    }
                }, new Alert.AlertOptions().setYesTips("重试"));
            }
        });
    }

    public static IWXAPI getWxApi(Context context) {
        if (wxApi == null) {
            // Registration happens once, with the first caller's application context; later
            // callers get the same object whatever context they pass.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    public IWXAPI getWxApi() {
        return getWxApi(this);
    }

    /**
     * 示例图水印（「示例图」字样），叠在示例图左上角，防止把示例图当截图上传
     */
    public Bitmap getWatermarkBitmap() {
        if (watermarkBitmap == null) {
            String text = "示例图";
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.argb(180, 255, 0, 0));
            // At density 2 the text is 64 px and pad is 16 px.
            paint.setTextSize(getResources().getDisplayMetrics().density * 32);
            paint.setFakeBoldText(true);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int pad = (int) (getResources().getDisplayMetrics().density * 8);
            // The size is the text bounds plus pad on each side; max(1, ...) keeps createBitmap
            // from getting a zero size, which it rejects.
            int w = Math.max(1, bounds.width() + pad * 2);
            int h = Math.max(1, bounds.height() + pad * 2);
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // bounds.top is negative, the distance above the baseline, so y = pad - top puts the
            // top edge of the text exactly pad pixels from the top of the bitmap; for example, top
            // = -50 with pad 16 gives a baseline at 66.
            canvas.drawText(text, pad - bounds.left, pad - bounds.top, paint);
            watermarkBitmap = bm;
        }
        return watermarkBitmap;
    }
}
