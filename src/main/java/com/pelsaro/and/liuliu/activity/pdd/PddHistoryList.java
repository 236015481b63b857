/*
 * Native list of the user's past 拼夕夕 submissions. onCreate sets the layout and the tips text, then
 * loadDatas fetches the check list. For each entry it calls addLine on the container and then
 * addItem, which builds a horizontal row of four equal-width cells: the shortened tid, the finish
 * date, the points and a coloured status. The date format and layout params are fields shared by
 * every row.
 */
package com.pelsaro.and.liuliu.activity.pdd;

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

public class PddHistoryList extends Pdd {

    /**
     * The pattern gives month.day only, for example "03.07". Locale.US keeps the digits ASCII.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.US);

    /**
     * lp1 makes each row full width. lp2 gives every cell weight 1, so the four cells split the
     * row equally. The same instances are reused for every view.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    private LinearLayout items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_history_list);
        items = (LinearLayout) findViewById(R.id.items);
        setText(R.id.tips, Cfg.pdd("008"));
        loadDatas();
    }

    private void loadDatas() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/check_task_list"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            public void if100000(JSONObject json) throws Exception {
                JSONArray datas = json.getJSONObject("data").getJSONArray("list");
                // An empty list adds nothing. addLine runs before each item, so a line sits above
                // every row, the first included.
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
     * The row joins the items container only at the end. When a field such as tid, finish_time,
     * price or status is missing, the exception drops the whole row and no partial row appears.
     */
    private void addItem(JSONObject obj) {
        try {
            LinearLayout item = new LinearLayout(getActivity());
            item.setLayoutParams(lp1);
            item.setOrientation(LinearLayout.HORIZONTAL);

            // These values are raw pixels, not dp.
            item.setPadding(0, 24, 0, 24);
            String tid = obj.getString("tid");
            long finish_time = obj.getLong("finish_time");

            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            tv.setText(tidTo5(tid));
            item.addView(tv);

            tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            // finish_time is in seconds. Because it is a long, multiplying by 1000 to get
            // milliseconds stays in long arithmetic and cannot overflow int.
            tv.setText(sdf.format(new Date(finish_time * 1000)));
            item.addView(tv);

            tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            // This uses the same conversion as Pdd.setTaskRequire: 0.05 × 10000 shows as 500.
            tv.setText(AppUtil.simplifyNumber(obj.getDouble("price") * 10000));
            item.addView(tv);

            tv = new TextView(getActivity());
            tv.setLayoutParams(lp2);
            tv.setGravity(Gravity.CENTER);
            tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Only the statuses 0, 1 and 2 set text. Any other value leaves an empty, underlined
            // cell.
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
