/*
 * Lists site broadcast messages, starting from a list passed in the intent and appending new ones
 * that arrive live through NIMApi. Tapping an item reports it as read if it is still unopened,
 * always reports the click, and then opens a screen chosen by the item's landing code. Read state
 * is published through NIMSystemBroadcastMessageReadObserver so other observers of that singleton
 * can react. The live callback is registered in onCreate and released in onDestroy; these must
 * stay paired because the callback writes into this activity's adapter.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.syvalio.api.NIMApi;
import com.syvalio.api.NIMBroadcastMessageCallback;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.adapter.NIMSystemBroadcastMessageAdapter;
import com.pelsaro.and.liuliu.adapter.OnAdapterItemClickListener;
import com.pelsaro.and.liuliu.bean.BaseData;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.observer.NIMSystemBroadcastMessageReadObserver;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.GsonUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

public class NIMSystemBroadcastMessageActivity extends BaseActivity implements NIMBroadcastMessageCallback, OnAdapterItemClickListener<NIMSystemBroadcastMessage.SystemBroadcastMessage> {

    private NIMSystemBroadcastMessageAdapter nimSystemBroadcastMessageAdapter;
    private RecyclerView mMsgList;

    /**
     * Callers should use this launcher. onCreate reads the message back from the "data" extra as a
     * Serializable, so the key and type here must match.
     */
    public static void start(Context context, NIMSystemBroadcastMessage message) {
        Intent starter = new Intent(context, NIMSystemBroadcastMessageActivity.class);
        starter.putExtra("data", message);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nim_system_braodcast_msg);
        mMsgList = findViewById(R.id.nim_broadcast_msg);
        mMsgList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        NIMSystemBroadcastMessage result = (NIMSystemBroadcastMessage) getIntent().getSerializableExtra("data");
        // When there is no message or it has no data, the adapter is built with null, and only
        // later live broadcasts are appended to it.
        if (result != null && result.hasData())
            mMsgList.setAdapter(nimSystemBroadcastMessageAdapter = new NIMSystemBroadcastMessageAdapter(result.data.list));
        else
            mMsgList.setAdapter(nimSystemBroadcastMessageAdapter = new NIMSystemBroadcastMessageAdapter(null));
        nimSystemBroadcastMessageAdapter.setOnAdapterItemClickListener(this);
        // Registration comes after the adapter is set, because updateBroadcastMessage appends
        // straight to nimSystemBroadcastMessageAdapter.
        NIMApi.getInstance(this).observerBroadcastMessageCallback(this);

    }

    @Override
    public void updateBroadcastMessage(BroadcastMessage message) {
        // Null messages and empty content are dropped. Otherwise the content string is parsed as
        // JSON into one SystemBroadcastMessage and appended to the list.
        if (message == null) return;
        if (TextUtils.isEmpty(message.getContent())) return;
        NIMSystemBroadcastMessage.SystemBroadcastMessage broadcastMessage
                = GsonUtil.objectFromJson(message.getContent(), NIMSystemBroadcastMessage.SystemBroadcastMessage.class);
        nimSystemBroadcastMessageAdapter.appendNewNIMSystemBroadcastMessage(broadcastMessage);
    }


    @Override
    public void onAdapterItemClicked(View view, NIMSystemBroadcastMessage.SystemBroadcastMessage data) {

        // opened 0 means unread. An item already opened skips the read request but still sends the
        // click report below.
        if (data.opened == 0) {
            // The message is identified by its id and send time joined with a dash, so id 42 with
            // sendTime 500 becomes messageId=42-500.
            String url = LoginInfo.getUrl(view.getContext(), Cfg.url("/v4/user/read_site_message"),
                    "messageId=" + data.messageId + "-" + data.sendTime);
            HttpTool.markNIMSystemBroadcastMessageRead(url, new HttpTool.HttpCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    // Only code 100000 counts as success, and any other code is handled by onError.
                    if (result.code == 100000) {
                        data.opened = 1;
                        NIMSystemBroadcastMessageReadObserver.getInstance().postValue(data);
                    } else
                        onError();

                }

                @Override
                public void onError() {
                    // A failed request still marks the item opened and posts it, so the local read
                    // state changes whether or not the server accepted the read.
                    data.opened = 1;
                    NIMSystemBroadcastMessageReadObserver.getInstance().postValue(data);
                }
            });
        }

        // This click report is sent on every tap, before the landing switch runs.
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/click_landing_site_message"), "messageId=" + data.messageId +"-"+data.sendTime);
        HttpTool.markClickNIMSystemBroadcastMessage(url);

        // Landing codes 1, 9 and 11 all open the WX task index, and code 13 opens MainActivity
        // with fragmentTag 1. Any other code opens nothing, so the user stays on this list.
        switch (data.landing) {
            case "1":
                startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                break;
            case "2":
                startActivity(new Intent(getActivity(), DouyinIndexActivity.class));
                break;
            case "3":
                startActivity(new Intent(getActivity(), BookIndexActivity.class));
                break;
            case "4":
                startActivity(new Intent(getActivity(), FastIndexActivity.class));
                break;
            case "7":
                startActivity(new Intent(getActivity(), PddIndexActivity.class));
                break;
            case "9":
                startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                break;
            case "11":
                startActivity(new Intent(getActivity(), WXTaskIndexActivity.class));
                break;
            case "13":
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("fragmentTag", 1);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the callback registered in onCreate, so broadcasts stop reaching this destroyed
        // activity's adapter.
        NIMApi.getInstance(this).releaseBroadcastMessageCallback(this);
    }
}
