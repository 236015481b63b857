/*
 * Shows an ad and lets the user share a reading task link through WeChat. On creation it fetches
 * the task URL from the server; the share button stays inert until that URL arrives. The returned
 * share transaction is kept in a static field. A second button opens ReadHistory.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Read extends BaseActivity {

    /**
     * Holds the value returned by WeixinUtil.shareCard for the last share; it is static, so code
     * outside this activity can read it.
     */
    public static String transaction;
    private FrameLayout container;
    private String taskurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_read);

        StatisticsUtil.access(getActivity(), 8);

        container = findViewById(R.id.advert_read_container);

        addClickListener(R.id.btn, R.id.history);

        HttpTool.get(getActivity(), api("/v4/version/url_read"),new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                // Filled in asynchronously; onClick checks it before sharing, so a tap before the
                // response does nothing.
                taskurl = data.getString("url");
            }
        });

        AdvertUtil.showAd(getActivity(), "read", container);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            if (AppUtil.isNotBlank(taskurl)) {
                transaction = WeixinUtil.shareCard(getWxApi(), "优质文章推荐", "\n点开，读文章", taskurl);
                // Recorded only when a share was actually sent.
                SomeTask.lastTaskDay(getActivity());
            }
        }
        if(v.getId() == R.id.history) {
            Intent intent = new Intent(getActivity(),ReadHistory.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches any ad views placed in the container by AdvertUtil when the screen is
        // destroyed.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }

}
