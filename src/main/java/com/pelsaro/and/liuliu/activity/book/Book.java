/*
 * Shared base for the screens of this task group: it sets the title, sends toIndex to
 * BookIndexActivity, keeps no task requirements, and open launches the external app by its package
 * name.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Book extends BaseTaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle("小红薯");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), BookIndexActivity.class);
    }

    @Override
    protected void setTaskRequire(JSONObject task) {}

    protected void open() {
        AppUtil.openAppByPackageName(getActivity(), "com.xingin.xhs");
    }
}
