/*
 * Shared base for the Taobao task screens: it sets the action bar title, sends the index step to
 * TaobaoIndexActivity and opens the Taobao app by its package name.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Taobao extends BaseTaskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("掏宝");
	}

	@Override
	protected void toIndex() {
		AppUtil.redirectToActivity(getActivity(), TaobaoIndexActivity.class);
	}

	/**
	 * Left empty, so nothing is read from the task here.
	 */
	@Override
	protected void setTaskRequire(JSONObject task) {
	}

	protected void open(){
		AppUtil.openAppByPackageName(getActivity(), "com.taobao.taobao");
	}

}
