/*
 * Shows one reviewed 拼夕夕 submission. It reads the tid from the launching intent and requests that
 * task's detail. On the if100000 callback it fills the requirement text through the inherited
 * setTaskRequire and shows up to two submitted images, each of which opens full screen via
 * ShowHtmlImg when tapped. Any other response only reveals textView16.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拼夕夕历史明细
 */
public class PddHistoryDetail extends Pdd {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_history_detail);
        // This needs a "tid" extra, which PddHistoryListActivity.toDetail supplies. Without any
        // extras, getExtras() returns null and this line throws.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/get_detail_check"), "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONObject task = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");
                setTaskRequire(task);
                // The first image is required: imgs.get(0) throws on an empty array and the rest
                // of the callback is skipped. html1 is final so the click listener can capture it.
                final String html1 = "<img src=\"" + imgs.get(0) + "\"/>";
                TextView textView6 = (TextView) findViewById(R.id.textView6);
                showHtmlImg(textView6, html1);
                textView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });
                // The second image is optional. With a single image, textView7 and textView12 are
                // made INVISIBLE rather than GONE, so their layout space stays.
                if (imgs.length() > 1) {
                    final String html2 = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView textView7 = (TextView) findViewById(R.id.textView7);
                    showHtmlImg(textView7, html2);
                    textView7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowHtmlImg.go(getActivity(), html2);
                        }
                    });
                } else {
                    findViewById(R.id.textView7).setVisibility(View.INVISIBLE);
                    findViewById(R.id.textView12).setVisibility(View.INVISIBLE);
                }
            }

            // The non-success branch leaves the images and the requirement text unfilled and only
            // reveals the textView16 notice.
            public void ifelse(JSONObject json) throws Exception {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }

}
