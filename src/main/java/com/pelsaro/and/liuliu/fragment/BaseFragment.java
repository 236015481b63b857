/*
 * Base class for the home tab fragments. Subclasses set contentView, and the helpers look up views
 * only inside it. Before it is set, every lookup gives null, so addClickListener and setText do
 * nothing rather than throw.
 */
package com.pelsaro.and.liuliu.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * 首页各标签页的基类：contentView 为页面根视图
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected View contentView;

    protected <T extends View> T findViewById(int id) {
        // The type T is taken from the call site, so a wrong target type fails with a
        // ClassCastException where the result is used.
        return contentView == null ? null : contentView.<T>findViewById(id);
    }

    protected void addClickListener(int... ids) {
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    protected void setText(int id, String text) {
        View v = findViewById(id);
        // A view that is missing or is not a TextView is skipped without an error.
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /**
     * Empty on purpose, so subclasses override it and tell buttons apart by v.getId().
     */
    @Override
    public void onClick(View v) {
    }
}
