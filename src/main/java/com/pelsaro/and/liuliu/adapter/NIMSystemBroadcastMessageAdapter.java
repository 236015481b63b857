/*
 * Shows the messages of one broadcast conversation as a list, with each message added through
 * appendNewNIMSystemBroadcastMessage placed first. A list given to the constructor is held by
 * reference, so additions here also appear in the caller's list. Each row's bind sets the title
 * and HTML content, shows an action button only when both its text and landing are set, greys
 * messages marked opened, and forwards taps on the extra view to the adapter's click listener.
 */
package com.pelsaro.and.liuliu.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.ui.roundimage.RoundedImageView;
import com.pelsaro.and.liuliu.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NIMSystemBroadcastMessageAdapter
        extends RecyclerView.Adapter<NIMSystemBroadcastMessageAdapter.NIMBroadcastMessageDetailViewHolder> {
    private List<NIMSystemBroadcastMessage.SystemBroadcastMessage> mDatums;
    private OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> mOnAdapterItemClickListener;

    /**
     * A null list is allowed: the row count is then zero until the first append creates a list.
     */
    public NIMSystemBroadcastMessageAdapter(List<NIMSystemBroadcastMessage.SystemBroadcastMessage> systemBroadcastMessages) {
        mDatums = systemBroadcastMessages;
    }

    public OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> getOnAdapterItemClickListener() {
        return mOnAdapterItemClickListener;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> mOnAdapterItemClickListener) {
        this.mOnAdapterItemClickListener = mOnAdapterItemClickListener;
    }

    /**
     * Null messages are ignored; each new message goes to position 0 and the whole list is redrawn
     * because every row below shifts.
     */
    public void appendNewNIMSystemBroadcastMessage(NIMSystemBroadcastMessage.SystemBroadcastMessage systemBroadcastMessage) {
        if (systemBroadcastMessage == null) {
            return;
        }
        if (mDatums == null) {
            mDatums = new ArrayList<>();
        }
        mDatums.add(0, systemBroadcastMessage);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NIMBroadcastMessageDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row gets no layout params from its XML root; the
        // holder constructor sets them.
        return new NIMBroadcastMessageDetailViewHolder(View.inflate(parent.getContext(),
                R.layout.item_nim_system_broadcast_message_detail, null));
    }

    @Override
    public void onBindViewHolder(@NonNull NIMBroadcastMessageDetailViewHolder holder, int position) {
        holder.bind(mDatums.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatums == null ? 0 : mDatums.size();
    }

    /**
     * Not static, so bind can reach the adapter's click listener at tap time.
     */
    public class NIMBroadcastMessageDetailViewHolder extends BaseViewHolder {

        private RoundedImageView head;
        private TextView title;
        private TextView  content;
        private TextView stepInto;
        private TextView updateTime;
        private View extra;

        public NIMBroadcastMessageDetailViewHolder(View itemView) {
            super(itemView);
            // The row fills the list's width and wraps its content height, since inflation gave it
            // no params.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            head = findViewById(R.id.nim_system_broadcast_msg_detail_icon);
            title = findViewById(R.id.nim_system_broadcast_msg_detail_title);
            content = findViewById(R.id.nim_system_broadcast_msg_detail_content);
            stepInto = findViewById(R.id.nim_system_broadcast_msg_detail_stepinto);
            updateTime = findViewById(R.id.nim_system_broadcast_msg_detail_update_time);
            extra = findViewById(R.id.nim_system_broadcast_msg_detail_extra);
        }

        public void bind(NIMSystemBroadcastMessage.SystemBroadcastMessage msg) {
            title.setText(msg.title);
            content.setText(Html.fromHtml(msg.content));
            // The step button shows only when both btnTxt and landing are non-empty; GONE removes
            // its space.
            if (TextUtils.isEmpty(msg.btnTxt) ||TextUtils.isEmpty(msg.landing)) {
                //为空则隐藏步进
                stepInto.setVisibility(View.GONE);
            } else {
                stepInto.setText(msg.btnTxt);
                stepInto.setVisibility(View.VISIBLE);
            }
            // A sendTime of 0 hides the time with INVISIBLE, keeping the layout height; otherwise
            // seconds times 1000l give milliseconds for AppUtil.getTs.
            if (msg.sendTime != 0) {
                updateTime.setVisibility(View.VISIBLE);
                updateTime.setText(AppUtil.getTs(new Date(msg.sendTime * 1000l)));
            } else {
                updateTime.setVisibility(View.INVISIBLE);
            }
            // An opened value of 1 greys title and content; any other value, including 0, uses the
            // darker colour, and both branches set colours so recycled rows are reset.
            if (msg.opened == 1) {
                title.setTextColor(Color.parseColor("#999999"));
                content.setTextColor(Color.parseColor("#999999"));
            } else {
                title.setTextColor(Color.parseColor("#333333"));
                content.setTextColor(Color.parseColor("#333333"));
            }
            // Only the extra view is clickable here; the listener is read at tap time, so one set
            // after binding still receives the row view and message, and with none set the tap is
            // dropped.
            extra.setOnClickListener(view -> {
                if (getOnAdapterItemClickListener() != null) {
                    getOnAdapterItemClickListener().onAdapterItemClicked(itemView, msg);
                }
            });
        }
    }
}
