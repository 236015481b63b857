/*
 * Callback type that lets an adapter report a clicked view together with its typed item.
 */
package com.pelsaro.and.liuliu.adapter;

import android.view.View;

public interface OnAdapterItemClickListener<T> {
    void onAdapterItemClicked(View view, T item);
}
