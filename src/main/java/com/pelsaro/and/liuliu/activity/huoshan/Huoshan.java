/*
 * Base screen for the Huoshan task pages: every subclass gets the same action-bar title, a toIndex
 * that redirects to HuoshanIndex, and open(), which launches the app with package
 * com.ss.android.ugc.live.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Huoshan extends BaseTaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("阅读微信文章");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), HuoshanIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject json) {

    }

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.ss.android.ugc.live");
    }
}
