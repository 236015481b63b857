/*
 * Lists the user's past review records. onCreate finds the items container, fills the tips text
 * and calls loadDatas. loadDatas requests check_task_list and, for each entry of data.list, adds a
 * separator with addLine and then a row built by addItem. Each row has four equal columns: the
 * shortened task id, the finish day, the scaled price and a coloured status label.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastHistoryList extends Fast {

    private LinearLayout items;
    /**
     * Full width with the height wrapping the content; used for each whole row.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Weight 1 makes the four columns of a row split its width equally.
     */
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Formats month and day only; Locale.US keeps the output the same whatever the device locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fast_history_list);
        items = (LinearLayout) findViewById(R.id.items);

        setText(R.id.tips, Cfg.ks("008"));

        loadDatas();
    }

    private void loadDatas() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/kuaishou/check_task_list"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            public void if100000(JSONObject result) throws Exception {
                JSONArray datas = result.getJSONObject("data").getJSONArray("list");

                // An empty list adds nothing. A non-success response also shows nothing, since
                // only if100000 is handled.
                if (datas.length() > 0) {
                    for (int i=0; i<datas.length(); i++) {
                        // The separator is added before addItem runs, so an entry that fails to
                        // parse still leaves its line in the list.
                        addLine(items);
                        addItem(datas.getJSONObject(i));
                    }
                }
            }
        });
    }

    private void addItem(JSONObject obj) {
        // A missing field or parse error prints the stack trace and drops the whole row; rows
        // built earlier stay.
        try {
            LinearLayout item = new LinearLayout(getActivity());
            item.setLayoutParams(lp1);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setPadding(0,24,0,24);

            final String tid = obj.getString("tid");
            long finish_time = obj.getLong("finish_time");
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            tv.setText(tidTo5(tid));
            item.addView(tv);

            tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            // finish_time is in seconds; multiplying by 1000 gives the milliseconds Date expects.
            tv.setText(sdf.format(new Date(finish_time * 1000)));
            item.addView(tv);

            tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            // price is scaled by 10000 before simplifyNumber; for example, 0.5 becomes 5000.0.
            tv.setText(AppUtil.simplifyNumber(obj.getDouble("price") * 10000));
            item.addView(tv);

            tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Statuses other than 0, 1 and 2 leave the label empty but still underlined.
            int status = obj.getInt("status");
            if (status == 0) {
                tv.setText("审核中");
                tv.setTextColor(getResources().getColor(R.color.gray));
            }
            if (status == 1) {
                tv.setText("成功");
                tv.setTextColor(getResources().getColorStateList(R.color.green));
            }
            if (status == 2) {
                tv.setText("失败");
                tv.setTextColor(getResources().getColorStateList(R.color.red));
            }

            item.addView(tv);

            items.addView(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
