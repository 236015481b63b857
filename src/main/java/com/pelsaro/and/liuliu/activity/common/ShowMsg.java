/*
 * Shows one site message passed in through intent extras, rendering its content as HTML, and loads
 * a large image ad into the container below it. When the message carries a positive landing code,
 * a button appears that first reports the click to the server and then opens the screen tied to
 * that code. The ad view is kept in mAdsView so onDestroy can release it.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.ads.AdsController;
import com.pelsaro.and.liuliu.util.ads.OnLargeImageAdLoadedCallback;

/**
 * 显示消息
 */
public class ShowMsg extends BaseActivity {
    /**
     * These fields are filled only from intent extras and stay null or zero when the activity
     * starts without extras.
     */
    private String title;
    private String content;
    private String ts;
    private String btnTxt;
    private String landing;
    private int messageId;
    private long send_time;
    /**
     * Set only once an ad has loaded; it stays null otherwise, which the instanceof check in
     * onDestroy tolerates.
     */
    private View mAdsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_msg_show);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            content = bundle.getString("content");
            ts = bundle.getString("ts");
            btnTxt = bundle.getString("btnTxt");
            landing = bundle.getString("landing");
            messageId = bundle.getInt("messageId");
            send_time = bundle.getLong("send_time");
            // The views are filled only when extras exist; without them the layout keeps its
            // default text but the ad still loads.
            showMsg();
        }

        // The ad is requested whether or not a message was shown; load errors are ignored and the
        // container stays empty.
        AdsController.getInstance(this).loadSingleLargeImageAdAndCSJ2Main(this, "YOUR_CSJ_AD_SLOT_ID", "YOUR_GDT_AD_SLOT_ID", new OnLargeImageAdLoadedCallback() {
            @Override
            public void onAdLoaded(View adView) {
                try {
                    ShowMsg.this.mAdsView = adView;
                    FrameLayout msgAds = ShowMsg.this.findViewById(R.id.msg_ads_container);
                    // The ad fills the container width and takes its own height; any failure while
                    // attaching it is swallowed so the message screen stays up.
                    msgAds.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void showMsg() {
        TextView tv18 = findViewById(R.id.textView18);
        tv18.setText(title);
        TextView tv19 = findViewById(R.id.textView19);
        tv19.setText(Html.fromHtml(content));
        TextView tv20 = findViewById(R.id.textView20);
        tv20.setText(ts);

        // The button appears only for a landing that is non-blank and parses to a number above
        // zero; for 0 it keeps its layout state.
        if(AppUtil.isNotBlank(landing) && Integer.parseInt(landing) > 0){
            Button msg_btn = findViewById(R.id.msg_btn);
            msg_btn.setVisibility(View.VISIBLE);
            msg_btn.setText(btnTxt);
            msg_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported with the message id and send time joined by a dash, so
                    // id 12 sent at 500 gives messageId=12-500; no callback is passed.
                    String url = LoginInfo.getUrl(getActivity(), api("/v4/user/click_landing_site_message"), "messageId=" + messageId+"-"+ send_time);
                    HttpTool.get(getActivity(), url, null);

                    // Codes 1, 9 and 11 all open WXTaskIndexActivity; any other positive code,
                    // such as 5, only reports the click and opens nothing.
                    switch (landing){
                        case "1":
                            startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                            break;
                        case "2":
                            startActivity(new Intent(getActivity(), DouyinIndexActivity.class));
                            break;
                        case "9":
                            startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                            break;
                        case "4":
                            startActivity(new Intent(getActivity(), FastIndexActivity.class));
                            break;
                        case "3":
                            startActivity(new Intent(getActivity(), BookIndexActivity.class));
                            break;
                        case "7":
                            startActivity(new Intent(getActivity(), PddIndexActivity.class));
                            break;
                        case "11":
                            startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only an ad view of the NativeExpressADView kind is destroyed here; other kinds get no
        // explicit release.
        if (mAdsView instanceof NativeExpressADView) {
            ((NativeExpressADView) mAdsView).destroy();
        }
    }
}
