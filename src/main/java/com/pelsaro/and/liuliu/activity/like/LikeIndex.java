/*
 * Drives the entry screen for comment-like tasks: on each resume load_total fetches today's counts
 * and limits, then shows either the start button or a notice chosen by noTask. Tapping the button
 * runs getTask, which takes the first listed task. It then either opens LikeStart with that task
 * directly, or calls applyTask and startTask first to fetch its detail. The inherited isLoading
 * flag is shared by load_total, getTask and applyTask, so a new guarded request is dropped while
 * one is pending; startTask is not gated by it.
 */
package com.pelsaro.and.liuliu.activity.like;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.index.Read;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeIndex extends Like {
    private Button btn;
    /**
     * Notice text view; load_total's success path hides it and shows btn, while noTask does the
     * reverse.
     */
    private TextView notask;
    /**
     * Message for code 10, built in load_total just before noTask(10) reads it.
     */
    private String eMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_index);

        StatisticsUtil.access(getActivity(), 10);

        btn = findViewById(R.id.btn);
        notask = findViewById(R.id.notask);

        addClickListener(R.id.btn, R.id.btn_to_read, R.id.history, R.id.to_mp4);

        loadNotice(api("/v4/version/like_notice"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first after onCreate, so the counts and the button
        // or notice state refresh whenever the screen comes back into view.
        load_total();
    }

    private void load_total() {
        // Drops the call while a guarded request is pending; the flag is cleared in the callback's
        // run override.
        if (isLoading) return;
        isLoading = true;

        String path = api("/v4/like/get_total");
        String url = LoginInfo.getUrl(getActivity(), path, null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                setText(R.id.today_task_amount, data.get("today_task_amount"));
                // The coin value is scaled by 10000 before simplifyNumber, e.g. 0.05 becomes
                // 500.0.
                setText(R.id.today_task_coin_check, AppUtil.simplifyNumber(data.getDouble("today_task_coin") * 10000));

                // The limit time is in seconds, hence the comparison with currentTimeMillis / 1000
                // and the * 1000 when formatting it as a Date; e.g. 1700003600 becomes
                // 1700003600000 ms.
                long disabled_limit_time = data.getLong("disabled_limit_time");
                if (disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis() / 1000) {
                    eMsg = "已经提交错误两次，一小时内不分配内容，请观看上面教学视频。限制解除时间：" + AppUtil.getTs(new Date(disabled_limit_time * 1000));
                    noTask(10);
                    return;
                } else {
                    // Exam status 2 and 3 map to notices 8 and 9; any other value goes on to the
                    // daily-cap check.
                    int exam_status = data.getInt("exam_status");
                    if (exam_status == 2) {
                        noTask(8);
                        return;
                    } else if (exam_status == 3) {
                        noTask(9);
                        return;
                    } else {
                        int today_task_amount = data.getInt("today_task_amount");
                        int today_task_max = data.getInt("today_task_max");
                        // Reaching the cap, e.g. 10 of 10, shows notice 7; below it the code falls
                        // through and shows the start button.
                        if (today_task_amount >= today_task_max) {
                            noTask(7);
                            return;
                        }
                    }
                }
                notask.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_to_read_wrap).setVisibility(View.GONE);
            }
        });
    }

    private void getTask() {
        if (isLoading) return;
        isLoading = true;

        String path = api("/v4/like/get_task");
        String url = LoginInfo.getUrl(getActivity(), path, null);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                // The flag is cleared before super.run so that, if super.run dispatches to
                // if100000, the applyTask call made there is not rejected by its own isLoading
                // guard.
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                // A missing or non-integer user_success_flag throws here and shows notice 11;
                // flags 0 and 2 stop with their notice, while any other value goes on to the task
                // list.
                try {
                    int user_success_flag = data.getInt("user_success_flag");
                    if (user_success_flag == 0 || user_success_flag == 2) {
                        noTask(user_success_flag);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noTask(11);
                    return;
                }

                JSONArray taskList = data.getJSONArray("task_list");

                // Only the first task is used; an empty list shows notice 6.
                if (taskList.length() > 0) {
                    JSONObject task = taskList.getJSONObject(0);
                    int is_have = data.getInt("is_have");
                    // When is_have is 1 the task is started on the server through applyTask and
                    // its detail fetched before LikeStart opens; otherwise the list entry itself
                    // is passed to LikeStart.
                    if (is_have == 1) {
                        applyTask(task.getString("tid"));
                    } else {
                        go(task, LikeStart.class);
                    }
                } else {
                    noTask(6);
                }
            }
        });
    }

    private void applyTask(String tid) {
        if (isLoading) return;
        isLoading = true;
        String path = api("/v4/like/start_task");
        String options = "tid=" + tid;
        String url = LoginInfo.getUrl(getActivity(), path, options);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            // On success the detail is fetched by startTask; any other response shows the server's
            // msg field in an alert.
            @Override
            public void if100000(JSONObject json) {
                startTask(tid);
            }

            @Override
            public void ifelse(JSONObject json) throws Exception {
                Alert.alert(getActivity(), json.getString("msg"));
            }
        });
    }

    /**
     * Fetches the task detail and opens LikeStart with the data object; it never touches
     * isLoading, so it runs even while a guarded request is pending.
     */
    protected void startTask(String tid) {
        String path = api("/v4/like/detail_task");
        String options = "tid=" + tid;
        String url = LoginInfo.getUrl(getActivity(), path, options);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                go(data, LikeStart.class);
            }

            @Override
            public void ifelse(JSONObject json) {
                // Any other response is shown as raw JSON text in a toast before toIndex is
                // called.
                Toast.makeText(getApplicationContext(), json+"", Toast.LENGTH_SHORT).show();
                toIndex();
            }
        });
    }

    /**
     * Maps a code to the notice text: 0 also reveals the link to the reading screen, 2 to 5 share
     * the restriction text, 6 to 11 each have their own, and 1 or any other value keeps the
     * default.
     */
    private void noTask(int user_success_flag) {
        String msg = "暂时没有了，请休息会再来";

        if (user_success_flag == 0) {
            msg = "请先完成当天的10篇阅读";
            findViewById(R.id.btn_to_read_wrap).setVisibility(View.VISIBLE);
        }

        if (2 <= user_success_flag && user_success_flag <= 5) msg = "你的微信号被微信限制，目前点赞无效、请过几天微信号解封后再来尝试做评论赞";

        if (user_success_flag == 6) msg = "暂时没有了，去看看其他的吧";
        if (user_success_flag == 7) msg = "今日完成已达上限";
        if (user_success_flag == 8) msg = "您本次考试没有通过，请学习教学视频，明天再来考试";
        if (user_success_flag == 9) msg = "正在审核您的留言点赞资格，请稍后再来";
        // Code 10 relies on eMsg having been set by load_total just before this call.
        if (user_success_flag == 10) msg = eMsg;
        if (user_success_flag == 11) msg = "user_success_flag 异常";

        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-ifs; since the view ids differ, at most one
        // branch matches a click.
        if (view.getId() == R.id.btn) {
            getTask();
        }

        if (view.getId() == R.id.btn_to_read) {
            Intent intent = new Intent(getActivity(), Read.class);
            startActivity(intent);
        }

        if (view.getId() == R.id.to_mp4) PlayMp4.go(getActivity(), PlayMp4.like);

        if (view.getId() == R.id.history) {
            Intent intent = new Intent(getActivity(), LikeHistoryList.class);
            startActivity(intent);
        }
    }
}
