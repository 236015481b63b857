/*
 * Fetches a comment-task link from the server when the screen opens, then lets the user share it
 * as a WeChat card or open a help video. The link arrives asynchronously and is stored in taskurl,
 * so the share button does nothing until that request has succeeded. After sharing, the value
 * returned by WeixinUtil.shareCard is kept in the static transaction field, and
 * SomeTask.lastTaskDay records the task.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Comment extends BaseActivity {
    public static String transaction;
    private String taskurl;


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_comment);
        StatisticsUtil.access(getActivity(), 12);
        addClickListener(R.id.btn,R.id.to_mp4);

        HttpTool.get(getActivity(), api("/v4/version/url_comment"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject obj = json.getJSONObject("data");
                taskurl    = obj.getString("url");
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        // A blank or still-unset taskurl, for example while the request is pending or after it
        // failed, makes a tap on btn do nothing.
        if (v.getId() == R.id.btn && AppUtil.isNotBlank(taskurl))
        {
            transaction = WeixinUtil.shareCard(getWxApi(), "微信留言入口", "\n点开，去留言", taskurl);
            SomeTask.lastTaskDay(getActivity());
        }
        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(getActivity(), PlayMp4.comment);
        }
    }
}
