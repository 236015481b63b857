/*
 * Lists the user's checked task history as a table built in code. One request fetches the list,
 * and each entry becomes a divider from addLine followed by a horizontal row of four equal-width
 * cells. The cells show the shortened tid, the finish day, the price scaled by 10000 and an
 * underlined, colored status. Every row is appended to the items container found in onCreate, so
 * loadDatas must run after that field is set.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookHistoryList extends Book {

    private LinearLayout items;
    /**
     * lp2 adds weight 1, so the four cells of a row
     * share its width equally.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Locale.US keeps the digits ASCII whatever the device language, while formatting still uses
     * the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_history_list);
        items = (LinearLayout) findViewById(R.id.items);
        loadDatas();
    }

    private void loadDatas() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/xiaohongshu/check_task_list"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject res_object) throws Exception {

                // Rows are added in the order the server returns them; an empty list adds nothing
                // and leaves the container empty.
                JSONArray datas = res_object.getJSONObject("data").getJSONArray("list");
                if (datas.length() > 0) {
                    for (int i = 0; i < datas.length(); i++) {
                        addLine(items);
                        addItem(datas.getJSONObject(i));
                    }
                }
            }
        });
    }

    /**
     * A missing or malformed field throws before items.addView, so that entry's row is dropped
     * while the divider its caller already added stays.
     */
    private void addItem(JSONObject obj) {
        try {
            LinearLayout item = new LinearLayout(getActivity());
            item.setLayoutParams(lp1);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setPadding(0, 24, 0, 24);

            String tid = obj.getString("tid");
            long finish_time = obj.getLong("finish_time");

            TextView view1 = new TextView(getActivity());
            view1.setLayoutParams(lp2);
            view1.setGravity(Gravity.CENTER);
            view1.setText(tidTo5(tid));
            item.addView(view1);


            TextView view2 = new TextView(getActivity());
            view2.setLayoutParams(lp2);
            view2.setGravity(Gravity.CENTER);
            // finish_time is in seconds and Date takes milliseconds, so 90 becomes 90000 ms, which
            // is then formatted as month.day.
            view2.setText(sdf.format(new Date(finish_time * 1000)));
            item.addView(view2);


            TextView view3 = new TextView(getActivity());
            view3.setLayoutParams(lp2);
            view3.setGravity(Gravity.CENTER);
            // The price is multiplied before simplifyNumber, so for example 0.5 is passed in as
            // 5000.0.
            view3.setText(AppUtil.simplifyNumber(obj.getDouble("price") * 10000));
            item.addView(view3);


            TextView view4 = new TextView(getActivity());
            view4.setLayoutParams(lp2);
            view4.setGravity(Gravity.CENTER);
            view4.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Status 0 shows a gray "under review" label, 1 a green "success" and 2 a red
            // "failed"; any other value leaves the cell without text, with only the underline flag
            // set.
            int status = obj.getInt("status");
            if (status == 0) {
                view4.setText("审核中");
                view4.setTextColor(getResources().getColor(R.color.gray));
            }
            if (status == 1) {
                view4.setText("成功");
                view4.setTextColor(getResources().getColorStateList(R.color.green));
            }
            if (status == 2) {
                view4.setText("失败");
                view4.setTextColor(getResources().getColorStateList(R.color.red));
            }


            item.addView(view4);


            items.addView(item);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
