/*
 * Base screen for the official-account task pages. It titles the action bar, sends the index
 * action to HuoshanIndex, adds no task requirements, and lets subclasses open another installed
 * app by its package name through AppUtil.
 */
package com.pelsaro.and.liuliu.activity.official;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class OfficialAccount extends BaseTaskActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("微信公众号");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), HuoshanIndex.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) {

    }

    protected void open(){
        AppUtil.openAppByPackageName(getActivity(), "com.ss.android.ugc.live");
    }



}
