/*
 * Base class that every comment screen extends. Each subclass gets the same action-bar title and a
 * toIndex that opens CommentIndexActivity.
 */
package com.pelsaro.and.liuliu.activity.comment;

import android.os.Bundle;

import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.util.AppUtil;

import org.json.JSONObject;

public class Comment extends BaseTaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("公众号评论");
    }

    @Override
    protected void toIndex() {
        AppUtil.redirectToActivity(getActivity(), CommentIndexActivity.class);
    }

    /**
     * The body is empty, so this flow reads no task requirements from the JSON.
     */
    @Override
    protected void setTaskRequire(JSONObject task) {

    }
}
