/*
 * Base for every shot screen: subclasses inherit the action bar title set in onCreate, an empty
 * setTaskRequire, and a toIndex that redirects to ShotIndex.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Shot extends BaseTaskActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setActionBarTitle("高价悬赏");
	}

	@Override
	protected void setTaskRequire(JSONObject task) {
		
	}

	@Override
	protected void toIndex() {
		AppUtil.redirectToActivity(this.getActivity(), ShotIndex.class);
	}
}
