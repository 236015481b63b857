/*
 * Shows the details page for one order in a WebView, passing along the tid received from the order
 * list.
 */
package com.pelsaro.and.liuliu.activity.douyin.live;

import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.douyin.Douyin;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;

/**
 * 爆音直播 订单详情
 */
public class DyLiveOrderDetailsActivity extends Douyin{
    private WebView dyLiveOrderDetailsWb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dy_live_task_details);
        // When the extra is missing, tid is null, and the query then carries the text "tid=null".
        String tid = getIntent().getStringExtra("tid");
        dyLiveOrderDetailsWb = findViewById(R.id.wb_dy_live_order_details);
        AppUtil.setWebview(dyLiveOrderDetailsWb);
        String tsUrl = "https://h5.liveapp.example/html/live/dy_live_order_details.html";

        String pUrl= "tid=" + tid;

        // The ts millisecond value follows tid, so each open uses a different URL.
        String url = LoginInfo.getUrl(getActivity(),tsUrl , pUrl + "&ts=" + System.currentTimeMillis());
        dyLiveOrderDetailsWb.loadUrl(url);
    }
}
