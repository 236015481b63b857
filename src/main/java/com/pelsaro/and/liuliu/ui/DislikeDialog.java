/*
 * Shows an ad's dislike reasons in a custom dialog and reports the chosen reason to a callback.
 * attach builds the dialog from the ad's filter words and gives it to the ad; the dialog shows the
 * layout from getLayoutId, onCreate binds its list to MyDislikeAdapter, and every tap, whether on
 * a top-level reason or on a nested option grid, reaches onItemClick, which dismisses the dialog
 * and forwards the FilterWord.
 */
package com.pelsaro.and.liuliu.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.pelsaro.and.liuliu.R;

import java.util.List;

/**
 * 用于展示 广告不喜欢原因的 dialog
 */
public class DislikeDialog extends TTDislikeDialogAbstract implements AdapterView.OnItemClickListener {
    /**
     * Filter words from the ad; may be null, which the adapter treats as an empty list.
     */
    final List<FilterWord> mList;
    private OnDislikeItemClick mOnDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> list) {
        super(context);
        mList = list;
    }

    /**
     * 链式调用
     *
     * @param onDislikeItemClick 设置监听
     * @return 当前 dialog
     */
    public DislikeDialog setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
        return this;
    }

    /**
     * 关联 dislike 和 ad ,进行广告优化
     *
     * @param context           用于构建 dialog 的 activity
     * @param ad                透出的广告
     * @param onDislikeItemClick 返回点击的信息
     */
    public static void attach(final Context context, final TTNativeExpressAd ad, final OnDislikeItemClick onDislikeItemClick) {
        // Returns without creating a dialog when the context or ad is null or the ad has no filter
        // words.
        if (context == null) {
            return;
        }
        if (ad == null) {
            return;
        }
        final List<FilterWord> filterWords = ad.getFilterWords();
        if (filterWords == null || filterWords.isEmpty()) {
            return;
        }
        final DislikeDialog dislikeDialog = new DislikeDialog(context, filterWords).setOnDislikeItemClick(onDislikeItemClick);
        ad.setDislikeDialog(dislikeDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must exist in the dlg_dislike_custom layout and match the one returned by
        // getTTDislikeListViewIds.
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);

        listView.setAdapter(new MyDislikeAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is either the list or a nested option GridView, so the item comes from whichever
        // adapter was tapped: a reason or one of its second options.
        Object item = parent.getAdapter().getItem(position);
        // Dismisses before the callback, so a tap closes the dialog even when no listener is set
        // or the item is not a FilterWord.
        dismiss();
        if (item instanceof FilterWord) {
            if (mOnDislikeItemClick != null) {
                mOnDislikeItemClick.onItemClick((FilterWord) item);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // The ids returned must exist in the layout from getLayoutId.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public interface OnDislikeItemClick {
        /**
         * dislike 被点击后的回调方法
         */
        void onItemClick(FilterWord filterWord);
    }

    /**
     * Lists each filter word; words with second options render as a name plus a grid of options,
     * others as a single name row.
     */
    class MyDislikeAdapter extends BaseAdapter {
        public static final int TYPE_SINGLE = 1;
        public static final int TYPE_OPTIONS = 2;

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public FilterWord getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Reads mList without a null check; with a null list getCount is 0, so no position
            // reaches here.
            FilterWord filterWord = mList.get(position);
            if (filterWord.hasSecondOptions()) {
                return TYPE_OPTIONS;
            } else {
                return TYPE_SINGLE;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, final View convertView, final ViewGroup parent) {
            // Inflates a fresh row on each call, choosing the layout by view type, and does not
            // reuse convertView.
            final FilterWord word = getItem(position);
            final int type = getItemViewType(position);
            View view = convertView;
            if (type == TYPE_SINGLE) {
                view = View.inflate(parent.getContext(), R.layout.dlg_dislike_custom_item1, null);
                TextView content = view.findViewById(R.id.dislike_text);
                content.setText(word.getName());
            } else if (type == TYPE_OPTIONS) {
                view = View.inflate(parent.getContext(), R.layout.dlg_dislike_custom_item2, null);
                TextView content = view.findViewById(R.id.dislike_text);
                content.setText(word.getName());
                GridView options = view.findViewById(R.id.options);
                // Option taps go to the dialog's onItemClick, where the grid's adapter below
                // supplies the option FilterWord.
                options.setOnItemClickListener(DislikeDialog.this);
                // Adapter over the word's second options; each cell shows one option's name and
                // every id is 0.
                options.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return word.getOptions().size();
                    }

                    @Override
                    public FilterWord getItem(int position) {
                        return word.getOptions().get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = View.inflate(parent.getContext(), R.layout.dlg_dislike_custom_item2_item, null);
                        TextView content = (TextView) view.findViewById(R.id.option_text);
                        content.setText(getItem(position).getName());
                        return view;
                    }
                });
            }
            return view;
        }
    }
}
