/*
 * Backs a message list in which one broadcast conversation row is kept up to date as broadcast
 * messages arrive, change or are replaced. The three synchronized update methods find the first
 * NIMSystemBroadcastMessage in the list and either replace it, add a message to it or refresh one
 * of its messages, then notify only that row. When no entry is found, update and append insert one
 * at the top and redraw the whole list, while refresh does nothing. Every view type is created as
 * NIMSystemBroadcastMsgViewHolder, whose bind fills the name, last message, time and unread badge
 * and opens the broadcast screen on tap.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.NIMSystemBroadcastMessageActivity;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.ui.roundimage.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types are chosen by item class in getItemViewType; any item that is not a
     * NIMSystemBroadcastMessage is TYPE_UNKNOWN.
     */
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_NIM_SYSTEM_BROADCAST_MSG = 2;

    /**
     * Raw list of row items; the shown methods add a broadcast entry only when none exists, so it
     * holds at most one.
     */
    private List mDatums;
    private Context context;

    public MsgAdapter(Context cxt) {
        context = cxt;
        mDatums = new ArrayList();
    }

    /**
     * 官方系统广播消息会话发生更新
     */
    public synchronized void updateNIMSystemBroadcastMessage(NIMSystemBroadcastMessage message) {
        // An empty or missing list is replaced by a fresh one holding just this message, and the
        // whole list is redrawn since there was no row to update in place.
        if (mDatums == null || mDatums.isEmpty()) {
            mDatums = new ArrayList();
            mDatums.add(0, message);
            notifyDataSetChanged();
            return;
        }
        boolean exist = false;
        // Only the first broadcast entry is replaced; the loop stops there and notifies that one
        // position.
        for (int i = 0; i < mDatums.size(); i++) {
            Object data = mDatums.get(i);
            if (data instanceof NIMSystemBroadcastMessage) {
                exist = true;
                mDatums.set(i, message);
                notifyItemChanged(i);
                break;
            }
        }
        // With no broadcast entry yet, it goes in at the top, which shifts every other row, hence
        // the full redraw.
        if (!exist) {
            mDatums.add(0, message);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds one incoming message to the existing broadcast entry, or wraps it with
     * NIMSystemBroadcastMessage.generateBy as a new top entry when there is none.
     */
    public synchronized void appendNewNIMSystemBroadcastMessage(NIMSystemBroadcastMessage.SystemBroadcastMessage message) {
        if (mDatums == null || mDatums.isEmpty()) {
            mDatums = new ArrayList();
            mDatums.add(0, NIMSystemBroadcastMessage.generateBy(message));
            notifyDataSetChanged();
            return;
        }
        boolean exist = false;
        for (int i = 0; i < mDatums.size(); i++) {
            Object data = mDatums.get(i);
            if (data instanceof NIMSystemBroadcastMessage) {
                exist = true;
                ((NIMSystemBroadcastMessage) data).appendSystemBroadcastMessage(message);
                notifyItemChanged(i);
                break;
            }
        }
        if (!exist) {
            mDatums.add(0, NIMSystemBroadcastMessage.generateBy(message));
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the two methods above, this never inserts: with an empty list or no broadcast entry
     * the call has no effect.
     */
    public synchronized void refreshNIMSystemBroadCastMessage(NIMSystemBroadcastMessage.SystemBroadcastMessage message) {
        if (mDatums == null || mDatums.isEmpty()) {
            return;
        }
        for (int i = 0; i < mDatums.size(); i++) {
            Object data = mDatums.get(i);
            if (data instanceof NIMSystemBroadcastMessage) {
                ((NIMSystemBroadcastMessage) data).refreshSystemBroadcastMessage(message);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDatums == null ? 0 : mDatums.size();
    }

    public Object getItem(int i) {
        return mDatums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so an item's id changes when rows are inserted above
        // it.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof NIMSystemBroadcastMessage) {
            return TYPE_NIM_SYSTEM_BROADCAST_MSG;
        } else {
            return TYPE_UNKNOWN;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same holder is built for every viewType; it is inflated with no parent, so the
        // layout's root layout params are not applied.
        return new NIMSystemBroadcastMsgViewHolder(View.inflate(context, R.layout.item_nim_system_broadcast_msg, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only broadcast holders are bound, and the item at this position is cast to
        // NIMSystemBroadcastMessage.
        if (holder instanceof NIMSystemBroadcastMsgViewHolder) {
            ((NIMSystemBroadcastMsgViewHolder) holder).bind((NIMSystemBroadcastMessage) getItem(position));
            return;
        }
    }

    public static class NIMSystemBroadcastMsgViewHolder extends BaseViewHolder {

        private RoundedImageView head;
        private TextView name;
        private TextView content;
        private TextView updateTime;
        private TextView unreadCounter;

        public NIMSystemBroadcastMsgViewHolder(View contentView) {
            super(contentView);
            head = findViewById(R.id.nim_system_broadcast_msg_icon);
            name = findViewById(R.id.nim_system_broadcast_msg_user);
            content = findViewById(R.id.nim_system_broadcast_msg_content);
            updateTime = findViewById(R.id.nim_system_broadcast_msg_update_time);
            unreadCounter = findViewById(R.id.nim_system_broadcast_msg_unread_counter);
        }

        /**
         * Fills the row from the entry's last message; if that is null, the content and time views
         * keep their current text.
         */
        public void bind(NIMSystemBroadcastMessage message) {
            name.setText("66联盟");
            NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage = message.getLastMessage();
            // Content is parsed as HTML; sendTime is in seconds and the long literal 1000l turns
            // it into milliseconds in long arithmetic, e.g. 90 becomes 90000.
            if (systemBroadcastMessage != null) {
                content.setText(Html.fromHtml(systemBroadcastMessage.content));
                updateTime.setText(formatTime(systemBroadcastMessage.sendTime * 1000l));
            }
            int unReadCount = message.getUnReadCounter();
            // A zero count hides the badge with INVISIBLE, which keeps its space, and the text is
            // still set so a recycled row does not keep an old number.
            if (unReadCount == 0) {
                unreadCounter.setVisibility(View.INVISIBLE);
            } else {
                unreadCounter.setVisibility(View.VISIBLE);
            }
            unreadCounter.setText(String.valueOf(unReadCount));

            // The listener captures this bind's message, so rebinding the holder replaces it with
            // one for the new entry.
            itemView.setOnClickListener(view -> {
                NIMSystemBroadcastMessageActivity.start(view.getContext(), message);
            });
        }

        /**
         * Returns 24-hour HH:mm when the time has today's year and day of year in the default time
         * zone, else the month-day pattern; e.g. 23:59 yesterday shows as a date, while 00:01
         * today shows 00:01.
         */
        private String formatTime(long time) {
            Date updateTime = new Date(time);
            Date current = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(updateTime);
            int updateTimeYear = calendar.get(Calendar.YEAR);
            int updateTimeDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTime(current);
            int currentYear = calendar.get(Calendar.YEAR);
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            if (updateTimeYear != currentYear || updateTimeDay != currentDay) {//不是同一天
                return new SimpleDateFormat("MM月dd日").format(updateTime);
            } else {
                return new SimpleDateFormat("HH:mm").format(updateTime);
            }
        }
    }
}
