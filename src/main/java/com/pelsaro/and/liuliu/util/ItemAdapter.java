package com.pelsaro.and.liuliu.util;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器：条目来自 items，子类实现 getView
 */
public abstract class ItemAdapter extends BaseAdapter {

    private final List<?> items;

    public ItemAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
