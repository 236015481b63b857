/*
 * Shows the review detail for one task id. onCreate reads tid from the intent extras, displays it
 * with showTid and requests get_detail_check for that id. On success, the first one or two entries
 * of data.imgs are rendered as HTML images in textView6 and textView7, each opening full screen
 * when tapped; otherwise textView16 is revealed.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastHistoryDetail extends Fast {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fast_history_detail);

        // The intent must carry extras holding "tid"; getExtras is not null-checked here.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);

        String use = "tid=" + tid;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/kuaishou/get_detail_check"), use);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            public void if100000(JSONObject result) throws Exception {
                JSONObject data = result.getJSONObject("data");
                JSONObject task_info = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");

                // Fast leaves setTaskRequire empty and this class does not override it, so
                // task_info only has to exist for the parse to get past getJSONObject.
                setTaskRequire(task_info);

                // The array must hold at least one entry. Each entry is wrapped in an img tag; for
                // example, a.png becomes <img src="a.png"/>.
                final String html1 = "<img src=\"" + imgs.get(0) + "\"/>";
                TextView textView6 = (TextView) findViewById(R.id.textView6);
                showHtmlImg(textView6, html1);
                textView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });
                // Only the first two images are shown. With a single image, the second slot and
                // textView12 are hidden instead.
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

            // Any response other than if100000 only reveals textView16 and leaves the image slots
            // untouched.
            public void ifelse(JSONObject result) {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }
}
