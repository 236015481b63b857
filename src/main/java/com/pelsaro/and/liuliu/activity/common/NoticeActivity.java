/*
 * Shows the user's site messages. On creation it asks the server for the message list through
 * HttpTool and turns each JSON entry into a MessageInfo. It then binds the result to the list view
 * through a new NoticeListAdapter and fills the advert slot with the "msg" ad. The shared list is
 * cleared and refilled on every successful response, so the adapter only ever holds the latest
 * server data.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.adapter.MyListview;
import com.pelsaro.and.liuliu.adapter.NoticeListAdapter;
import com.pelsaro.and.liuliu.bean.MessageInfo;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站内信
 */
public class NoticeActivity extends BaseActivity{
    private MyListview listView;
    private NoticeListAdapter adapter;
    private FrameLayout advertLayout;
    /**
     * The adapter receives this list by reference. It is cleared at the start of each successful
     * response, so repeated loads do not append duplicates.
     */
    private List<MessageInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        listView = findViewById(R.id.notice_listview);
        advertLayout = findViewById(R.id.notice_advert);
        initMsgList();
        AdvertUtil.showAd2(getActivity(), "msg", advertLayout);
    }

    public void initMsgList() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_site_message"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                list.clear();
                JSONObject data = json.getJSONObject("data");
                JSONArray listArray = data.getJSONArray("list");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject msg = listArray.getJSONObject(i);
                    MessageInfo info = new MessageInfo();
                    info.setMessageId(msg.getInt("id"));
                    info.setTitle(msg.getString("title"));
                    info.setContent(msg.getString("content"));
                    info.setSend_time(msg.getLong("send_time"));
                    // Both keys must be present: a message with only one of them gets neither, so
                    // landing and button text are always set together.
                    if (msg.has("landing") && msg.has("btn_txt")){
                        info.setLanding(msg.getString("landing"));
                        info.setBtnTxt(msg.getString("btn_txt"));
                    }
                    info.setIsOpen(isRead(msg) ? 1 : 0);
                    // send_time is in seconds and Date takes milliseconds. A send_time of 90
                    // becomes 90000 ms after the epoch before AppUtil.getTs formats it.
                    info.setTs(AppUtil.getTs(new Date(msg.getLong("send_time") * 1000)));
                    list.add(info);
                }
                if (listView != null ) {
                    adapter = new NoticeListAdapter(NoticeActivity.this.getActivity(), list);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * A message counts as read only when its opened field is the integer 1; a missing or
     * non-integer field is logged and counts as unread.
     */
    private boolean isRead(JSONObject message) {
        try {
            return message.getInt("opened") == 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
