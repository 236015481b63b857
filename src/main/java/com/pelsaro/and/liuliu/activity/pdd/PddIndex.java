/*
 * Native entry screen for 拼夕夕 tasks. onCreate wires six views to onClick and calls load_total,
 * whose result shows either the start button or a no-task panel that links to two other task
 * sections. Pressing btn runs getTask, which, when the data's is_have is 1, calls startTask before
 * opening PddStart; otherwise it opens PddStart directly. The inherited isLoading flag blocks a
 * new request while one is pending, and each callback's run() clears it. onResume rechecks that
 * the 拼夕夕 package is installed.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PddIndex extends Pdd {

    private Button btn;
    private TextView notask;
    private LinearLayout notaskLayout;
    private Button notask_btn1;
    private Button notask_btn2;
    /**
     * This holds the message for showTips("000"). It is always assigned just before that call.
     */
    private String eMsg;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_index);
        StatisticsUtil.access(getActivity(), 4);
        btn = (Button) findViewById(R.id.btn);
        notask = (TextView) findViewById(R.id.notask);
        notaskLayout = (LinearLayout) findViewById(R.id.notask_layout);
        notask_btn1 = (Button) findViewById(R.id.notask_btn1);
        notask_btn2 = (Button) findViewById(R.id.notask_btn2);
        container = (FrameLayout) findViewById(R.id.advert_pdd_container);
        addClickListener(
                R.id.btn,
                R.id.to_mp4,
                R.id.history,
                R.id.datainfo,
                R.id.notask_btn1,
                R.id.notask_btn2
        );
        loadNotice(api("/v4/version/pinduoduo_notice"));
        load_total();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the install check repeats after the user returns from
        // elsewhere. Confirming opens the 拼夕夕 website, and cancelling finishes this screen.
        if (!AppUtil.isAppInstalled(getActivity(), "com.xunmeng.pinduoduo")) {
            Alert.confirm(getActivity(), "您还没有安装\u201c拼夕夕\u201d，请先安装！", new Runnable() {
                public void run() {
                    if ("commonUser".equals("commonUser")) {
                        AppUtil.openUrl(getActivity(), "https://www.pinduoduo.com/home/");
                    } else {
                        finish();
                    }
                }
            }, new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * When isLoading is already set, the call returns with no request, so a repeated call while
     * one is pending is dropped.
     */
    private void load_total() {
        if (isLoading) return;
        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/get_data_total"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            // run() clears isLoading and then returns HttpTool.Run's own run() result.
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                setTotalData(data);
                try {
                    long disabled_limit_time = data.getLong("disabled_limit_time");
                    // The value is in epoch seconds and is compared with the current seconds; 0 or
                    // a past time means no block. For a value 100 s ahead, eMsg becomes
                    // Cfg.pdd("007") plus the formatted end time, the tips panel shows, and the
                    // return keeps btn hidden.
                    if (disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis() / 1000) {
                        eMsg = Cfg.pdd("007") + AppUtil.getTs(new Date(1000 * disabled_limit_time));
                        showTips("000");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int today_task_max_bargain = data.getInt("today_task_max_bargain");
                    int today_task_max_cash = data.getInt("today_task_max_cash");
                    int today_task_amount = data.getInt("today_task_amount");
                    // For example, max_bargain 3 + max_cash 2 = 5, so an amount of 5 hits the
                    // limit and shows Cfg.pdd("005").
                    if (today_task_amount >= (today_task_max_bargain + today_task_max_cash)) {
                        eMsg = Cfg.pdd("005");
                        showTips("000");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is reached only when neither check returned early, and it swaps the no-task
                // panel for the start button.
                notask.setVisibility(View.GONE);
                notaskLayout.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getTask() {
        if (isLoading) return;
        isLoading = true;
        SomeTask.lastTaskDay2(getActivity());
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/get_task"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONArray taskList = data.getJSONArray("task_list");
                // Only the first task in the list is used. An empty list shows the Cfg.pdd("001")
                // tips.
                if (taskList.length() > 0) {
                    JSONObject task0 = taskList.getJSONObject(0);
                    if (data.getInt("is_have") == 1) {
                        startTask(task0);
                    } else {
                        go(task0, PddStart.class);
                    }
                } else {
                    showTips("001");
                }
            }
        });
    }

    /**
     * startTask is called from inside getTask's success callback. If isLoading is still set at
     * that moment, it returns silently and no task opens.
     */
    private void startTask(final JSONObject task0) throws Exception {
        if (isLoading) return;
        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/pinduoduo/start_task"), "tid=" + task0.getString("tid"));
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            public void if100000(JSONObject json) {
                go(task0, PddStart.class);
            }
        });
    }


    /**
     * The key "000" uses the prepared eMsg, and any other key is looked up with Cfg.pdd. In both
     * cases btn is hidden and the no-task panel and its two buttons are shown.
     */
    private void showTips(String key) {
        String msg;
        if (key.equals("000")) {
            msg = eMsg;
        } else {
            msg = Cfg.pdd(key);
        }
        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
        notaskLayout.setVisibility(View.VISIBLE);
        notask_btn1.setText("去KS看看");
        notask_btn2.setText("去爆音看看");
    }

    /**
     * The ids are tested in sequence, and a click matches at most one branch.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            getTask();
        }
        if (v.getId() == R.id.to_mp4) {
            PlayMp4.go(getActivity(), PlayMp4.pdd);
        }
        if (v.getId() == R.id.history) {
            Intent intent = new Intent(getActivity(), PddHistoryList.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.datainfo) {
            alertDataExplain();
        }
        // Both alternate buttons follow the same pattern: they open the install screen when the
        // target package is missing, and the index screen otherwise.
        if (v.getId() == R.id.notask_btn1) {
            StatisticsUtil.access(getActivity(), 30);
            if (!AppUtil.isAppInstalled(getActivity(), "com.smile.gifmaker")) {
                Intent intent = new Intent(getActivity(), FastInstallActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), FastIndexActivity.class);
                startActivity(intent);
            }
        }
        if (v.getId() == R.id.notask_btn2) {
            StatisticsUtil.access(getActivity(), 31);
            if (!AppUtil.isAppInstalled(getActivity(), "com.ss.android.ugc.aweme")) {
                Intent intent = new Intent(getActivity(), DouyinInstallActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), DouyinIndexActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Removes any child views left in the advert container when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }
}
