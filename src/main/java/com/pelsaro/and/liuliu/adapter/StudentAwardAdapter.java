/*
 * Binds a list of StudentInfo rows, showing each uid and three award statuses from the withdrawal,
 * douyin and ks flag and time pairs. All three statuses follow the same rule: a flag of "0" shows
 * 未完成 in red, a zero time shows 待领取 in red, and any other time shows as a formatted date in dark
 * grey. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.StudentInfo;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.util.Date;
import java.util.List;

public class StudentAwardAdapter extends BaseAdapter {
    private Context context;
    private List<StudentInfo> list;

    public StudentAwardAdapter(Context cxt, List<StudentInfo> list) {
        this.context = cxt;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes whenever the list order changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflate only when no recycled row is given, and cache its TextViews in the tag for later
        // binds.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.adapter_student_award,null);
            holder.uidText = (TextView) view.findViewById(R.id.adapter_student_award_uid);
            holder.douyinText = (TextView) view.findViewById(R.id.adapter_student_award_douyin);
            holder.ksText = (TextView) view.findViewById(R.id.adapter_student_award_ks);
            holder.tixianText = (TextView) view.findViewById(R.id.adapter_student_award_tixian);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Each flag must be non-null, since equals is called on it below.
        String uid = list.get(i).getUid();
        holder.uidText.setText(uid);
        String wd_flag = list.get(i).getWd_flag();
        String dy_flag = list.get(i).getDy_flag();
        String ks_flag = list.get(i).getKs_flag();
        long wdtime = list.get(i).getWdtime();
        long dytime = list.get(i).getDytime();
        long kstime = list.get(i).getKstime();
        // Withdrawal status: flag "0" means not done; otherwise a time of 0 means done but not yet
        // claimed, and a non-zero time is when it was claimed.
        if(wd_flag.equals("0")){
            holder.tixianText.setText("未完成");
            holder.tixianText.setTextColor(Color.RED);
        }else {
            if(wdtime==0L){
                holder.tixianText.setText("待领取");
                holder.tixianText.setTextColor(Color.RED);
            }else{
                // Times are in seconds and Date needs milliseconds; the product is a long, so
                // 1600000000 becomes 1600000000000 with no int overflow.
                String ts = AppUtil.getTs(new Date(wdtime * 1000));
                holder.tixianText.setText(ts);
                holder.tixianText.setTextColor(Color.parseColor("#333333"));
            }
        }
        // Douyin status, with the same flag, then zero-time, then date rule as withdrawal.
        if(dy_flag.equals("0")){
            holder.douyinText.setText("未完成");
            holder.douyinText.setTextColor(Color.RED);
        }else {
            if(dytime==0L){
                holder.douyinText.setText("待领取");
                holder.douyinText.setTextColor(Color.RED);
            }else{
                String ts = AppUtil.getTs(new Date(dytime * 1000));
                holder.douyinText.setText(ts);
                holder.douyinText.setTextColor(Color.parseColor("#333333"));
            }
        }
        // Ks status, with the same rule again; every branch sets both text and color so a recycled
        // row keeps nothing from its previous item.
        if(ks_flag.equals("0")){
            holder.ksText.setText("未完成");
            holder.ksText.setTextColor(Color.RED);
        }else {
            if(kstime==0L){
                holder.ksText.setText("待领取");
                holder.ksText.setTextColor(Color.RED);
            }else{
                String ts = AppUtil.getTs(new Date(kstime * 1000));
                holder.ksText.setText(ts);
                holder.ksText.setTextColor(Color.parseColor("#333333"));
            }
        }



        return view;
    }


    /**
     * Holds the uid and three status TextViews of one row.
     */
    static class ViewHolder {
        TextView uidText,tixianText,douyinText,ksText;
    }
}
