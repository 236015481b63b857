/*
 * Shows the review detail of one submitted task. It reads the task id from the launching intent
 * and fetches the task with its uploaded screenshots. It then fills the requirement lines through
 * setTaskRequire and renders up to two screenshots as HTML images, each of which opens full size
 * when tapped. A response that is not a success only makes textView16 visible.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniHistoryDetail extends Mini {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_history_detail);

        // The launching intent must carry a tid extra; an intent with no extras fails on this
        // line.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);
        String http = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/get_detail_check"), "tid="+tid);
        HttpTool.get(getActivity(), http, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONObject task = data.getJSONObject("task_info");
                final JSONArray imgs = data.getJSONArray("imgs");
                setTaskRequire(task);

                // first
                final String html0 = "<img src=\""+ imgs.get(0) +"\"/>";
                TextView tv = findViewById(R.id.textView6);
                showHtmlImg(tv, html0);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowHtmlImg.go(getActivity(), html0);
                    }
                });
                // second
                if (imgs.length() > 1) {
                    final String html1 = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView tv1 = findViewById(R.id.textView7);
                    showHtmlImg(tv1, html1);

                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowHtmlImg.go(getActivity(), html1);
                        }
                    });
                } else {
                    findViewById(R.id.textView7).setVisibility(View.INVISIBLE);
                    findViewById(R.id.textView12).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void ifelse(JSONObject json) {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }
}
