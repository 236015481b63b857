/*
 * Entry screen for the task flow. Each time it resumes, it fetches today's totals and the user's
 * restriction state, then either shows the take-task button or hides it behind a message from
 * noTask. Tapping the button fetches a task, calls start_look_task first when the server reports
 * is_have as 1, then opens LookStart with that task. The inherited isLoading flag lets at most one
 * of these requests run at a time, however often the button is tapped.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LookIndex extends Look {
    private Button btn;
    private TextView notask;
    /**
     * Text for the flag-10 message; each restriction branch sets it just before calling
     * noTask(10).
     */
    private String eMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_index);

        StatisticsUtil.access(getActivity(), 11);

        btn = (Button)findViewById(R.id.btn);
        notask = (TextView) findViewById(R.id.notask);

        // All three views are handled by onClick below.
        addClickListener(R.id.btn
                , R.id.history
                , R.id.to_mp4
        );

        loadNotice(api("/v4/version/look_notice"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume rather than once in onCreate means a restriction that expired,
        // or one set while the user was away, shows up when they come back.
        load_total(); // 加载今日统计
    }

    private void load_total() {
        // Guard shared with getTask and startTask: while any of them has a request out, the others
        // return at once. It is cleared in the overridden run().
        if (isLoading) return;
        isLoading = true;

        String url;
        url = LoginInfo.getUrl(getActivity(), api("/v4/look/get_look_total"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");

                // 信息
                setText(R.id.today_task_amount, data.get("today_task_amount"));
                setText(R.id.today_task_coin_check, AppUtil.simplifyNumber(data.getDouble("today_task_coin") * 10000));

                // 考试状态
                int exam_status = data.getInt("exam_status");
                // Each blocking branch returns right after noTask, so the button stays hidden and
                // later checks are skipped. Exam checks come first and take priority over the time
                // limits.
                if (exam_status == 2) { // 考试未通过
                    noTask(8);
                    return;
                }
                if (exam_status == 3) { // 资质审核中
                    noTask(9);
                    return;
                }

                // 提交错误处罚
                long disabled_limit_time = data.getLong("disabled_limit_time");
                // Server times are epoch seconds, so the current time is divided by 1000. A value
                // of 0 means no limit, and a time already past is ignored.
                if (disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis() / 1000) {
                    eMsg = "提交错误两次，一小时内不分配内容，请观看教学视频。限制解除时间：" + AppUtil.getTs(new Date(disabled_limit_time * 1000));
                    noTask(10);
                    return;
                }

                // 领取受限，等到下一波再领
                long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                if (task_get_30m_limit_user_time > 0 && task_get_30m_limit_user_time > System.currentTimeMillis() / 1000) {
                    eMsg = "下一波到达时间：" + AppUtil.getTs(new Date(task_get_30m_limit_user_time * 1000));
                    noTask(10);
                    return;
                }

                // 放开
                notask.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    // 取任务
    private void getTask() {
        if (isLoading) return;
        isLoading = true;

        String url = LoginInfo.getUrl(getActivity(), api("/v4/look/get_look_task"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONArray task_list = data.getJSONArray("task_list");
                if (task_list.length() > 0) {
                    // Only the first task in the list is used.
                    JSONObject task = task_list.getJSONObject(0);
                    // When is_have is 1, start_look_task must succeed before LookStart opens;
                    // otherwise LookStart opens directly.
                    if (data.getInt("is_have") == 1) {
                        startTask(task);
                    } else {
                        go(task, LookStart.class);
                    }
                } else {
                    noTask(6);
                }
            }
        });
    }

    private void startTask(JSONObject task) throws Exception {
        // Called from getTask's success handler, so this guard passes only if getTask's run() has
        // already cleared isLoading, which it does before calling super.run().
        if (isLoading) return;
        isLoading = true;

        String url = LoginInfo.getUrl(getActivity(), api("/v4/look/start_look_task"), "tid=" + task.getString("tid"));
        HttpTool.get(getActivity(), url, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

            @Override
            public void if100000(JSONObject json) {
                go(task, LookStart.class);
            }
        });
    }

    private void noTask(int flag) {
        // Flag 6 and any unlisted flag fall back to this default text.
        String msg = "暂时没有了，去看看其他的";
        if (flag == 6) {
            msg = "暂时没有了，去看看其他的";
        }
        if (flag == 8) {
            msg = "您本次考试没有通过，请学习教学视频，明天再来考试";
        }
        if (flag == 9) {
            msg = "正在审核您的资质，请稍后再来";
        }
        if (flag == 10) { // 受限提示
            // Flag 10 shows whatever eMsg the caller set last.
            msg = eMsg;
        }
        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            getTask(); // 取任务
        }
        if (v.getId() == R.id.to_mp4) { // 去学习
            // The learning button only shows a notice.
            Alert.alert(getActivity(), "暂无视频");
        }
        if (v.getId() == R.id.history) { // 记录
            Intent intent = new Intent(getActivity(), LookHistoryList.class);
            startActivity(intent);
        }
    }
}
