/*
 * Common base for the WeChat video task screens: it ignores the task requirements the base passes
 * in and sends toIndex to WXTaskIndexActivity.
 */
package com.pelsaro.and.liuliu.activity.wxTask;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class WXVideo extends BaseTaskActivity {

    @Override
    protected void setTaskRequire(JSONObject data) {

    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), WXTaskIndexActivity.class);
    }
}
