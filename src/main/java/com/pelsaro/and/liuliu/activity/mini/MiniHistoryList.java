/*
 * Lists the user's submitted mini program tasks. The list is fetched once on create, and one row
 * is appended to the items container per entry, each row preceded by an addLine separator. Each
 * row has four equal-width centered cells: the task id shortened by tidTo5, the finish date as
 * month.day, the price in points and the review status, coloured by state.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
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

public class MiniHistoryList extends Mini {
    private LinearLayout items;
    /**
     * lp1 and lp2 are shared by every row; lp2's weight of 1 splits each row's width evenly
     * between its four cells.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Only month and day are formatted, so tasks from different years show the same way.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_history_list);

        items = findViewById(R.id.items);
        setText(R.id.tips, Cfg.mini("008"));

        loadDatas();
    }

    private void loadDatas() {
        String http = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/check_task_list"), null);
        HttpTool.get(getActivity(), http, new HttpTool.Run(){
            @Override
            public void if100000(JSONObject json) throws Exception {
                final JSONArray datas = json.getJSONObject("data").getJSONArray("list");

                // An empty list adds nothing, which leaves the container as the layout defines it.
                if (datas.length() > 0) {

                    for (int i=0; i<datas.length(); i++) {
                        addLine(items);
                        // addItem catches its own parse errors, so a bad entry leaves only its
                        // separator line and the loop goes on to the next entry.
                        addItem(datas.getJSONObject(i));
                    }
                }
            }
        });
    }

    private void addItem(JSONObject obj) {
        try {
            final LinearLayout item = new LinearLayout(getActivity());
            item.setLayoutParams(lp1);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setPadding(0,24,0,24);

            final String tid = obj.getString("tid");
            final long finish_time = obj.getLong("finish_time");
            // 1
            TextView tv1 = new TextView(getActivity());
            tv1.setLayoutParams(lp2);
            tv1.setGravity(Gravity.CENTER);
            tv1.setText(tidTo5(tid));
            item.addView(tv1);
            // 2
            TextView tv2 = new TextView(getActivity());
            tv2.setLayoutParams(lp2);
            tv2.setGravity(Gravity.CENTER);
            // finish_time is in seconds, while Date takes milliseconds, so the value is multiplied
            // by 1000; for example, 60 s becomes 60000 ms.
            tv2.setText(sdf.format(new Date(finish_time*1000)));
            item.addView(tv2);
            // 3
            TextView tv3 = new TextView(getActivity());
            tv3.setLayoutParams(lp2);
            tv3.setGravity(Gravity.CENTER);
            // This uses the same scaling as setTaskRequire: a price of 0.05 gives 500.0 before
            // formatting.
            tv3.setText(AppUtil.simplifyNumber(obj.getDouble("price")*10000));
            item.addView(tv3);
            // 4
            TextView tv4 = new TextView(getActivity());
            tv4.setLayoutParams(lp2);
            tv4.setGravity(Gravity.CENTER);
            tv4.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The three status checks are independent; any value other than 0, 1 or 2 leaves the
            // cell blank but still underlined and added to the row.
            int status = obj.getInt("status"); // 0审核中、1成功、2失败
            if (status == 0) {
                tv4.setText("审核中");
                tv4.setTextColor(getResources().getColor(R.color.gray));
            }
            if (status == 1) {
                tv4.setText("成功");
                tv4.setTextColor(getResources().getColorStateList(R.color.green));
            }
            if (status == 2) {
                tv4.setText("失败");
                tv4.setTextColor(getResources().getColorStateList(R.color.red));
            }
            item.addView(tv4);

            items.addView(item);

        } catch (Exception e) { e.printStackTrace(); }
    }
}
