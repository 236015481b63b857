/*
 * Shared base for the mini program task screens. It sets the action bar title, sends the user back
 * to MiniIndex, fills the three requirement lines from a task JSON object, and launches a WeChat
 * mini program page that displays a given image URL. setTaskRequire also stores the required
 * screenshot count in the inherited need_upload_img_count, which MiniStart and MiniSubmit read
 * afterwards.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Mini extends BaseTaskActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("小程序");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), MiniIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) {
        try {
            // price is scaled by 10000 before formatting, so a price of 0.05 becomes 500.0 before
            // simplifyNumber turns it into the points text.
            String p = AppUtil.simplifyNumber(task.getDouble("price") * 10000);
            String s1 = p + "积分";
            String s2 = "打开小程序，长按识别二维码，找到下面样图对应的页面，截图回来上传 ";

            // intro is optional: a missing key throws only inside this inner try, so the
            // screenshot count and all three lines are still set.
            try {
                String intro = task.getString("intro");
                if (AppUtil.isNotBlank(intro)) {
                    s2 = s2 + "【" + intro + "】";
                }
            } catch (Exception e) { e.printStackTrace(); }

            need_upload_img_count = task.getInt("upload_img_amount");
            String s3 = "截 " + need_upload_img_count + " 张图";

            setText(R.id.task_require_1, s1);
            setText(R.id.task_require_2, s2);
            setText(R.id.task_require_3, s3);
        } catch (Exception e) { e.printStackTrace(); }
    }

    protected void openMini(String url) {
        try {
            // The URL is encoded so it travels as a single value of the url query parameter in the
            // page path; if encoding fails, the raw URL is used.
            url = URLEncoder.encode(url, "utf8");
        } catch (Exception e) { e.printStackTrace(); }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINIPROGRAM_USERNAME";
        req.path = "pages/img/img?showBtn=1&url=" + url;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        getWxApi(getActivity()).sendReq(req);
    }
}
