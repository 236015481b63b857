/*
 * Shows the user's points history as a table built in code, one horizontal row of four equal
 * columns per entry, loaded in pages from /v4/user/get_user_money_list. loadDatas requests the
 * page after lastId, and its callback adds a separator and a row for each entry through addItem.
 * It then shows or hides load_more, which calls loadDatas again for the next page. The isLoading
 * flag, set in loadDatas and cleared in the callback's run(), keeps only one request in flight.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyItem extends BaseActivity {
    private LinearLayout items;
    /**
     * lp1 makes each row full width; lp2 gives every column weight 1.0 so the four columns split a
     * row evenly. The same two instances are shared by every view addItem builds.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
    private TextView load_more;
    /**
     * Formats a millisecond time as month.day; Locale.US keeps the digits the same whatever the
     * device locale.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("MM.dd", Locale.US);
    /**
     * Id of the last entry received, sent as the id query parameter so each request continues
     * after it; 0 for the first page.
     */
    private int lastId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_money_item);
        setActionBarTitle("积分明细");
        this.items = (LinearLayout) findViewById(R.id.items);
        this.load_more = (TextView) findViewById(R.id.load_more);
        this.loadDatas();
    }

    private void loadDatas(){
        // Ignores a call while a request is pending, for example a second quick tap on load_more;
        // run() in the callback clears the flag when the request ends.
        if(this.isLoading){
            return;
        }
        this.isLoading=true;
        final String url = LoginInfo.getUrl(
                this.getActivity()
                ,this.api("/v4/user/get_user_money_list")
                ,"id="+this.lastId
        );
        HttpTool.get(this.getActivity(), url, new HttpTool.Run(){
            @Override
            public boolean run(){
                isLoading=false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject jo) throws Exception {
                // Each entry gets a separator from addLine before its row, and lastId ends at the
                // id of the final entry, so if that id is 41 the next request sends id=41.
                JSONArray datas = jo.getJSONObject("data").getJSONArray("list");
                if(datas.length()>0){
                    for(int i=0;i<datas.length();i++){
                        addLine(items);
                        JSONObject obj = datas.getJSONObject(i);
                        lastId=obj.getInt("id");
                        addItem(obj);
                    }
                }
                //是否还有数据需要加载
                if(datas.length()>=10){
                    load_more.setVisibility(View.VISIBLE);
                    load_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDatas();
                        }
                    });
                }else{
                    load_more.setVisibility(View.GONE);
                    load_more.setOnClickListener(null);
                }
            }
        });
    }

    private void addItem(JSONObject obj){
        try{
            LinearLayout linearLayout = new LinearLayout(this.getActivity());
            linearLayout.setLayoutParams(lp1);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(0, 24, 0, 24);
            //---创建col1--
            TextView col1 = new TextView(this.getActivity());
            col1.setLayoutParams(lp2);
            col1.setGravity(Gravity.CENTER);
            // inputtime is in seconds, so it is multiplied by 1000 for the milliseconds Date
            // expects.
            col1.setText(sdf.format(new Date(obj.getLong("inputtime")*1000)));
            linearLayout.addView(col1);

            TextView col2 = new TextView(this.getActivity());
            col2.setLayoutParams(lp2);
            col2.setGravity(Gravity.CENTER);
            col2.setText(obj.getString("type_name"));
            linearLayout.addView(col2);

            // in_or_de 1 shows a plus sign; any other value shows a minus.
            String in_or_de = obj.getInt("in_or_de") == 1 ? "+" : "-";
            TextView col3 = new TextView(this.getActivity());
            col3.setLayoutParams(lp2);
            col3.setGravity(Gravity.CENTER);
            // change_money and money are scaled by 10000 before AppUtil.simplifyNumber formats
            // them, so 0.0025 becomes 25 before formatting.
            col3.setText(in_or_de + AppUtil.simplifyNumber(obj.getDouble("change_money") * 10000));
            linearLayout.addView(col3);

            TextView col4 = new TextView(this.getActivity());
            col4.setLayoutParams(lp2);
            col4.setGravity(Gravity.CENTER);
            col4.setText(AppUtil.simplifyNumber(obj.getDouble("money") * 10000));
            linearLayout.addView(col4);
            this.items.addView(linearLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
