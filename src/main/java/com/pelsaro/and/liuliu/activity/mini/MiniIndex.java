/*
 * Landing screen for mini program tasks. It logs the visit, loads a notice and a daily summary,
 * then shows either the get-task button or a message in notask saying why no task can be taken.
 * Pressing the button requests a task and opens MiniStart with the first task returned. The
 * inherited isLoading flag stops a second summary or task request while one is pending, and each
 * callback's run() override clears it.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniIndex extends Mini {
    private TextView notask;
    private Button btn;
    /**
     * Holds the message that load_total builds for showTips("000"), which displays it instead of a
     * Cfg.mini text.
     */
    private String eMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_index);
        StatisticsUtil.access(getActivity(), 6);

        btn = findViewById(R.id.btn);
        notask = findViewById(R.id.notask);
        addClickListener(R.id.btn, R.id.history, R.id.to_mp4, R.id.datainfo);
        loadNotice(api("/v4/version/miniprogram_notice"));
        load_total();
    }

    private void load_total() {
        // A request that is already pending makes this call a no-op until run() below resets the
        // flag.
        if (isLoading) return;
        isLoading = true;
        String http = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/get_miniprogram_total"), null);
        HttpTool.get(getActivity(), http, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                final JSONObject data = json.getJSONObject("data");
                setTotalData(data);

                // The checks run in order and the first match wins: exam status 2 or 3, then the
                // disabled time, then the 30-minute limit, then the daily cap. The button is shown
                // only when none of them applies.
                final int exam_status = data.getInt("exam_status");
                if (exam_status == 2) {
                    showTips("002");
                    return;
                }
                if (exam_status == 3) {
                    showTips("003");
                    return;
                }

                final int today_task_amount = data.getInt("today_task_amount"); // 当日已完成任务数
                final int today_task_max = data.getInt("today_task_max"); // 当日最大可完成任务数
                final long disabled_limit_time = data.getLong("disabled_limit_time");
                // Server times are epoch seconds, so the current time is divided by 1000, and 0
                // means no limit. A limit ending at 1000 s still blocks while the clock reads 999
                // s, and it is multiplied back by 1000 for the Date shown.
                if (disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis()/1000) {
                    eMsg = Cfg.mini("007") + AppUtil.getTs(new Date(disabled_limit_time*1000));
                    showTips("000");
                    return;
                }

                final long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                if (task_get_30m_limit_user_time > 0 && task_get_30m_limit_user_time > System.currentTimeMillis()/1000) {
                    eMsg = Cfg.mini("006") + AppUtil.getTs(new Date(task_get_30m_limit_user_time*1000));
                    showTips("000");
                    return;
                }

                // For example, 5 done out of a maximum of 5 blocks, and a maximum of 0 blocks
                // right away.
                if (today_task_amount >= today_task_max) {
                    eMsg = Cfg.mini("005");
                    showTips("000");
                    return;
                }

                notask.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getTask() {
        if (isLoading) return;
        // The flag is set before the request is sent, so a double tap on the button sends only one
        // request.
        isLoading = true;
        String http = LoginInfo.getUrl(getActivity(), api("/v4/miniprogram/get_miniprogram_task"), null);
        HttpTool.get(getActivity(), http, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                final JSONObject data = json.getJSONObject("data");
                final JSONArray task_list = data.getJSONArray("task_list");

                // Only the first task in the list is used; an empty list shows the 001 text
                // instead.
                if (task_list.length() > 0) {
                    go(task_list.getJSONObject(0), MiniStart.class);

                } else {
                    showTips("001");
                }
            }
        });
    }

    private void showTips(String k) {
        // Key 000 means the message was already composed into eMsg; any other key is looked up
        // through Cfg.mini.
        String msg = k.equals("000") ? eMsg : Cfg.mini(k);
        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each view id is matched by its own if, and clicks on any other id do nothing.
        if (view.getId() == R.id.btn) {
            getTask();
        }
        if (view.getId() == R.id.to_mp4) {
            Alert.alert(getActivity(), "暂无视频");
        }
        if (view.getId() == R.id.history) {
            Intent intent = new Intent(getActivity(), MiniHistoryList.class);
            startActivity(intent);
        }
        if (view.getId() == R.id.datainfo) {
            alertDataExplain();
        }
    }
}
