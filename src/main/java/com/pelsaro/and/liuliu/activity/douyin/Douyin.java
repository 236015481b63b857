/*
 * Base activity for this group of screens: it sets the action bar title, sends the index step to
 * DouyinIndexActivity and leaves setTaskRequire empty. Two static helpers are also offered: one
 * starts an auth login through TTOpenApiFactory with the user_info scope, and one launches the app
 * whose package is com.ss.android.ugc.aweme.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Douyin extends BaseTaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("爆音");
    }

    /**
     * Subclasses that call toIndex, such as DouyinAttTeach2 on Up or Back, are sent to
     * DouyinIndexActivity through AppUtil.redirectToActivity.
     */
    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), DouyinIndexActivity.class);
    }

    /**
     * Left empty, so a subclass that calls it without overriding it, such as DouyinHistoryDetail,
     * gets no effect from the call.
     */
    @Override
    protected void setTaskRequire(JSONObject task) {

    }

    public static void auth(final Activity act, String ts){
        SendAuth.Request request = new SendAuth.Request();
        request.scope = "user_info";
        // The caller's ts becomes the request's state value, which is sent along with the login
        // request.
        request.state = ts;
        TTOpenApiFactory.create(act).sendAuthLogin(request);
    }

    public static void open(Activity act) {
        AppUtil.openAppByPackageName(act, "com.ss.android.ugc.aweme");
    }
}
