/*
 * Shared base for the "在看" task screens: it fixes the action bar title, sends toIndex to
 * LookIndex, fills the three requirement lines from a task's price, and shares a task link as a
 * WeChat card. LookIndex, LookStart, LookSubmit and both history screens extend it.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Look extends BaseTaskActivity {
    /**
     * Static, so every screen of this family sees one value, and each share overwrites it with
     * what shareCard returns.
     */
    public static String transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("在看");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), LookIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) {
        try {
            // A price of 0.0025 gives 25 before simplifyNumber. If price is missing, this line
            // throws and none of the three lines is set.
            String require1 = AppUtil.simplifyNumber(task.getDouble("price") * 10000) + "积分";
            String require2 = "分享到微信，点开，滑动到底部，点击“在看”，截图回来上传";
            String require3 = "截 1 张点了“在看”的图";
            setText(R.id.task_require_1, require1);
            setText(R.id.task_require_2, require2);
            setText(R.id.task_require_3, require3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void share2friend(String url) {
        // A null url is passed on as is; only non-null links are trimmed.
        if (url != null) {
            url = url.trim();
        }
        String title = "点开，滑动到底部，点击“在看”，截图回来上传";
        String desc = "点开，滑动到底部，点击“在看”，截图回来上传";
        transaction = WeixinUtil.shareCard(getWxApi(), title, desc, url);
    }
}
