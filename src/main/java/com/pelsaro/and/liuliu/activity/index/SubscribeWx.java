/*
 * Fetches a subscription link from the server when the screen opens. When the button is pressed,
 * it shares that link as a WeChat card and records the task day through `SomeTask.lastTaskDay`.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

/**
 * 关注公众号
 */
public class SubscribeWx extends BaseActivity {
    /**
     * Null until the request succeeds; until then, button presses do nothing.
     */
    private String taskurl;

    /**
     * Holds the value returned by the last `shareCard` call.
     */
    public static String transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_subscribe);
        addClickListener(R.id.btn);

        HttpTool.get(getActivity(), api("/v4/version/url_subscribe"),
                new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        JSONObject data = json.getJSONObject("data");
                        taskurl = data.getString("url");

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                if (AppUtil.isNotBlank(taskurl)) {
                    // Card with a fixed title and description, pointing at the fetched link.
                    transaction = WeixinUtil.shareCard(getWxApi(), "优质公众号推荐", "\n点开，去看看", taskurl);
                    // Runs only when a share was actually started, right after it is handed to
                    // WeChat; a blank link records nothing.
                    SomeTask.lastTaskDay(getActivity());
                }

                break;
        }
    }
}
