/*
 * Shared base for the screens in this package: after the base setup it titles the action bar "KS",
 * sends toIndex to FastIndexActivity, leaves setTaskRequire empty, and lets subclasses launch
 * another installed app by package name through open.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Fast extends BaseTaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("KS");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), FastIndexActivity.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) {}

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.smile.gifmaker");
    }
}
