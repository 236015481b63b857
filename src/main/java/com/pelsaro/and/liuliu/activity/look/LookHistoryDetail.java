/*
 * Shows one reviewed submission. It reads the tid from the launching intent and fetches the task
 * with its uploaded screenshots. It renders the requirement text through the inherited
 * setTaskRequire, then shows up to two screenshots that open full size when tapped.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookHistoryDetail extends Look {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_history_detail);
        // The launching intent must carry a "tid" extra; with no extras at all, getExtras()
        // returns null.
        tid = this.getIntent().getExtras().getString("tid");
        showTid(tid);

        String url = LoginInfo.getUrl(getActivity(), api("/v4/look/get_detail_check"), "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONObject task = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");

                setTaskRequire(task);

                // The first image is required: an empty imgs array makes get(0) throw here, after
                // the requirement text is set but before any image is shown.
                final String html1 = "<img src=\"" + imgs.get(0) + "\"/>";
                TextView tv1;
                tv1 = (TextView) findViewById(R.id.textView6);
                // html1 is final because the click listener reuses it to open the same image in
                // ShowHtmlImg.
                showHtmlImg(tv1, html1);
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });
                // A second screenshot is optional. With only one, its view and textView12 become
                // INVISIBLE, so the layout keeps their space.
                if (imgs.length() > 1) {
                    final String html2 = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView tv2;
                    tv2 = (TextView) findViewById(R.id.textView7);
                    showHtmlImg(tv2, html2);
                    tv2.setOnClickListener(new View.OnClickListener() {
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

            @Override
            public void ifelse(JSONObject json) {
                // Any non-success response reveals textView16 in place of the images.
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });

    }
}
