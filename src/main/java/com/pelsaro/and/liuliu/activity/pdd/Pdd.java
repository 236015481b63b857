/*
 * Base screen for the 拼夕夕 task activities. It sets the action bar title and overrides three
 * BaseTaskActivity hooks: toIndex opens PddIndexActivity, open launches the 拼夕夕 app by package
 * name, and setTaskRequire fills three requirement text fields from a task JSON object.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

/**
 * 拼夕夕
 */
public class Pdd extends BaseTaskActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("拼夕夕");
    }

    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), PddIndexActivity.class);
    }

    /**
     * Points are price × 10000, so a price of 0.05 shows as 500 after simplifyNumber. If price,
     * bargain or cash is missing, org.json throws before any setText, and all three fields keep
     * their earlier text.
     */
    protected void setTaskRequire(JSONObject task) {
        try {
            double price = task.getDouble("price") * 10000;
            String priceI = AppUtil.simplifyNumber(price) + "积分";
            Object bargain = task.get("bargain");
            Object cash = task.get("cash");
            String kandaojieqian = "砍价";
            if (bargain != null && bargain.toString().equals("2")) kandaojieqian = "完成砍价";
            // This is checked after bargain, so when both fields are "2" the wording is 领现金.
            if (cash != null && cash.toString().equals("2")) kandaojieqian = "领现金";
            setText(R.id.task_require_1, priceI);
            setText(R.id.task_require_2, "打开拼夕夕后，帮忙助力" + kandaojieqian);
            setText(R.id.task_require_3, "截一张" + kandaojieqian + "后的图");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.xunmeng.pinduoduo");
    }


}
