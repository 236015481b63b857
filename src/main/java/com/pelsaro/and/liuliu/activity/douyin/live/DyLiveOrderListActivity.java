/*
 * Shows the order list page in a WebView and exposes a register_js bridge whose goOrderDetails
 * method opens the details screen for the tid the page passes.
 */
package com.pelsaro.and.liuliu.activity.douyin.live;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.douyin.Douyin;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

/**
 * 爆音直播 订单列表
 */

public class DyLiveOrderListActivity extends Douyin {
    private WebView dyLiveOrderListWb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy_live_order_list);

        dyLiveOrderListWb = findViewById(R.id.wb_dy_live_order_list);
        AppUtil.setWebview(dyLiveOrderListWb);
        String tsUrl = "https://h5.liveapp.example/html/live/dy_live_order_list.html";
        // The ts millisecond value makes each load's URL different.
        String url = LoginInfo.getUrl(getActivity(),tsUrl,"ts=" + System.currentTimeMillis());
        dyLiveOrderListWb.loadUrl(url);
        // The page reaches this object as register_js. Its methods run on a WebView background
        // thread, and starting an activity from there needs no UI-thread post.
        dyLiveOrderListWb.addJavascriptInterface(new RegisterJs(getActivity(),dyLiveOrderListWb){
            @JavascriptInterface
            public void goOrderDetails(String tid){
                Intent intent = new Intent(DyLiveOrderListActivity.this.getActivity(),DyLiveOrderDetailsActivity.class);
                // The details screen reads this extra under the same "tid" key, so both sides must
                // keep the key in step.
                intent.putExtra("tid",tid);
                DyLiveOrderListActivity.this.startActivity(intent);
            }
        },"register_js");
    }
}
