/*
 * Shows the detail of one checked task. It uses the tid passed in the launching Intent to fetch
 * the task info and up to two submitted images, then fills the layout. The task info goes to
 * setTaskRequire, and each image is rendered into a TextView as HTML that opens in ShowHtmlImg
 * when tapped. When the response takes the ifelse branch, only the notice view textView16 is made
 * visible.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowHtmlImg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookHistoryDetail extends Book {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_history_detail);

        // The "tid" extra is read into an inherited field, so it must be set before showTid and
        // the request URL use it.
        tid = getIntent().getExtras().getString("tid");
        showTid(tid);

        String url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/get_detail_check"), "tid=" + tid);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject res_object) throws Exception {

                JSONObject data = res_object.getJSONObject("data");
                JSONObject task = data.getJSONObject("task_info");
                JSONArray imgs = data.getJSONArray("imgs");
                setTaskRequire(task);

                // The first image is wrapped in an img tag so the same string both renders inline
                // and is handed to the viewer on tap; it is final so the click listener can
                // capture it.
                final String html1 = "<img src=\"" + imgs.get(0) + "\"/>";
                TextView view1 = (TextView) findViewById(R.id.textView6);
                showHtmlImg(view1, html1);
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowHtmlImg.go(getActivity(), html1);
                    }
                });

                // With only one image, the second image view and textView12 become INVISIBLE,
                // which keeps their space in the layout, unlike GONE.
                if (imgs.length() > 1) {
                    final String html2 = "<img src=\"" + imgs.getString(1) + "\"/>";
                    TextView view2 = (TextView) findViewById(R.id.textView7);
                    showHtmlImg(view2, html2);
                    view2.setOnClickListener(new View.OnClickListener() {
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
            public void ifelse(JSONObject res_object) throws Exception {
                findViewById(R.id.textView16).setVisibility(View.VISIBLE);
            }
        });
    }
}
