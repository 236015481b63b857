/*
 * Runs the home screen for the book section: on each resume it checks that the required app
 * package is installed, then runs a chain of server calls that decides whether to show the action
 * button or a message panel in its place. checkStatus reads the account review state, and
 * load_total reads limits, exam state and time blocks. A button press goes to getTask, which
 * fetches one task or exam and opens BookStart, calling startTask first when the server reports
 * is_have 1. The inherited isLoading flag is set before each request and cleared in each
 * callback's run(). While it is set, further requests from these methods are dropped.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.PlayMp4;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.SomeTask;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookIndex extends Book {

    /**
     * Review state from the server, and -1 until checkStatus reads it. Value 3 opens BookAudit, 1
     * or 4 shows message "004", and 0 makes getTask prompt for review instead of requesting.
     */
    private int check_status = -1;
    /**
     * Copied from get_data_total and saved through SPUtil. Values 1 and 2 reveal the tutorial
     * link. If the key is missing, the previous value, initially -1, is what gets saved.
     */
    private int auto_open_xhs = -1;
    private int att_exam_flag = -1; // 0不显示关注考试文案; 1显示但不突出;  2显示且突出; 3显示且突出但还需要重新加入考试
    private TextView notask; // 没任务提示框
    private LinearLayout notaskLayout; // 没任务提示框容器
    private Button notask_btn1; // 没任务提示框按钮1
    private Button notask_btn2; // 没任务提示框按钮2
    private Button btn; // 动按钮
    private String eMsg; // 自定义提示信息

    /**
     * Set only in load_total. It is passed to getTask when the main button is pressed, and 0 falls
     * into getTask's third (follow exam) branch.
     */
    private int btn_type = 0; // 0什么都不是; 1刷任务; 2考小红书知识

    private int today_task_max_praise = 0; // 今日点赞信息本限
    private int today_task_max_attention = 0; // 今日关注信息本限
    private int today_task_max_comment = 0; // 今日评论信息本限
    private int today_task_max_collect = 0; // 今日收藏信息本限
    /**
     * These counters start at -1 so that, if load_total never fills them, the all-limits-reached
     * test in getTask fails even against limits of 0.
     */
    private int today_task_praise_num = -1; // 今日点赞数量
    private int today_task_attention_num = -1; // 今日关注数量
    private int today_task_comment_num = -1; // 今日评论数量
    private int today_task_collect_num = -1; // 今日收藏数量
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_index);
        btn =(Button)findViewById(R.id.btn);
        notask =(TextView)findViewById(R.id.notask);
        notaskLayout =(LinearLayout)findViewById(R.id.notask_layout);
        notask_btn1 =(Button)findViewById(R.id.notask_btn1);
        notask_btn2 =(Button)findViewById(R.id.notask_btn2);

        container = findViewById(R.id.advert_book_container);
        // A single onClick handles all eight views registered here, comparing view ids one after
        // another.
        addClickListener(R.id.btn,R.id.btn_guide,R.id.history,R.id.to_att_tech,R.id.to_mp4,R.id.datainfo, R.id.notask_btn1,R.id.notask_btn2);
        loadNotice(api("/v4/version/xiaohongshu_notice"));

        // 获取客服微信信息
        loadKefuWx(3);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The status chain below only starts once the package is installed. Otherwise a confirm
        // dialog is shown and the method returns, so it is re-checked on every later resume.
        boolean installed = AppUtil.isAppInstalled(getActivity(), "com.xingin.xhs");
        if(!installed){
            Alert.confirm(getActivity(), "您还没有安装“小红薯”，请先安装！", new Runnable() {
                @Override
                public void run() {
                    if ("commonUser".equals("commonUser")) {
                        AppUtil.openUrl(BookIndex.this.getActivity(),"https://www.xiaohongshu.com/");
                    }else{
                        finish();
                    }
                }
            });
            return;
        }

        checkStatus();
    }

    // 检查状态处理
    private void checkStatus(){
        // Returning here drops the call when another request is in flight, so a quick resume
        // during loading does not send a second request.
        if(isLoading){
            return;
        }
        isLoading = true;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/getUserXiaohongshu"), null);
        HttpTool.get(getActivity(), url, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }
            @Override
            public void if100000(JSONObject json) throws Exception {
                // A missing check_status key is only logged, and the earlier value of the field is
                // then used for the branches below.
                JSONObject data = json.getJSONObject("data");
                try {
                    check_status = data.getInt("check_status");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Review failed: BookAudit gets the status together with the server's reason text,
                // and no totals are loaded.
                if(check_status == 3){ // 小红书账号审核失败处理
                    String check_err_cause = data.getString("check_err_cause");
                    BookAudit.go(BookIndex.this.getActivity(), BookIndex.this.check_status, check_err_cause);
                    return;
                }else if(BookIndex.this.check_status == 1 || BookIndex.this.check_status == 4) { // 小红书账号审核中
                    BookIndex.this.showTips("004");
                    return;
                }

                // Read only once the account has passed the review branches above. A missing key
                // keeps -1, which hides the whole follow exam area.
                try {
                    att_exam_flag = data.getInt("xhs_att_exam_flag");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // 记载综合数据
                load_total();
            }
        });
    }

    // 加载综合数据
    private void load_total(){
        if(isLoading){
            return;
        }
        isLoading = true;

        String url = api("/v4/xiaohongshu/get_data_total");
        String furl = LoginInfo.getUrl(getActivity(), url, null);

        HttpTool.get(getActivity(), furl, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }
            @Override
            public void if100000(JSONObject json) throws Exception {

                JSONObject data = json.getJSONObject("data");

                // setTotalData is inherited and receives the whole data object before any field is
                // picked out here.
                BookIndex.this.setTotalData(data);

                try {
                    auto_open_xhs = data.getInt("auto_open_xhs");
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Saved even when the key is missing, so a stale or -1 value can persist.
                SPUtil.setAutoOpenXHS(getActivity(), auto_open_xhs);
                if(auto_open_xhs == 1 || auto_open_xhs == 2) {
                    BookIndex.this.findViewById(R.id.to_att_tech_wrap).setVisibility(View.VISIBLE);
                }

                int exam_status = data.getInt("exam_status");
                // Exam states 2 and 3 replace the button with fixed messages and stop here, so
                // btn_type, the exam area, the time limits and the counters are left unset.
                if(exam_status == 2) {
                    BookIndex.this.showTips("002");
                    return;
                }else if(exam_status == 3) {
                    BookIndex.this.showTips("003");
                    return;
                }
                // For example, exam_status 0 makes the button open the knowledge exam (type 2),
                // and any other value such as 1 makes it fetch a normal task (type 1).
                if(exam_status == 0) btn_type = 2; else btn_type = 1;

                // Flag 1 shows the area with a join link, 2 shows it with an "under review" label,
                // and 3 shows both the join link and the failed-exam text.
                if(att_exam_flag == 1 || att_exam_flag == 2 || att_exam_flag == 3){ // 显示关注考试区
                    BookIndex.this.findViewById(R.id.att_exam_wrap).setVisibility(View.VISIBLE);
                    if(att_exam_flag == 2 || att_exam_flag == 3){ // 突出显示关注考试区及审核状态
                        BookIndex.this.findViewById(R.id.att_exam_status).setVisibility(View.VISIBLE);
                        if(att_exam_flag == 2){
                            BookIndex.this.setText(R.id.att_exam_status, "审核中");
                        }
                        if(att_exam_flag == 3){
                            BookIndex.this.setText(R.id.att_exam_status, "考试未通过，请阅读“关注教程”，5分钟后再重新参加考试");
                        }
                    }

                    if(att_exam_flag == 1 || att_exam_flag == 3) { // 加入关注考试
                        BookIndex.this.findViewById(R.id.to_att_exam).setVisibility(View.VISIBLE);
                        BookIndex.this.findViewById(R.id.to_att_exam).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 3 selects the follow exam endpoints in getTask and
                                // startTask.
                                BookIndex.this.getTask(3);
                            }
                        });
                    }
                }

                // The server time is in seconds: it is compared with currentTimeMillis()/1000 and
                // multiplied by 1000 to build the Date. A value of 0 or a past time lets the flow
                // continue.
                long disabled_limit_time = data.getLong("disabled_limit_time");
                if(disabled_limit_time > 0 && disabled_limit_time > System.currentTimeMillis()/1000){
                    // eMsg must be filled before showTips("000"), which reads it. Without it the
                    // placeholder text would appear.
                    eMsg = Cfg.xhs("007")+ AppUtil.getTs(new Date(disabled_limit_time*1000));
                    showTips("000");
                    return;
                }

                // Same seconds-based check for a second, separate time limit. It is tested only
                // after the disabled limit has passed.
                long task_get_30m_limit_user_time = data.getLong("task_get_30m_limit_user_time");
                if(task_get_30m_limit_user_time > 0 && task_get_30m_limit_user_time > System.currentTimeMillis()/1000){
                    eMsg = Cfg.xhs("006")+ AppUtil.getTs(new Date(task_get_30m_limit_user_time*1000));
                    showTips("000");
                    return;
                }

                // One try covers all eight reads, so a missing key stops the remaining assignments
                // and those fields keep their earlier values.
                try{
                    today_task_max_praise = data.getInt("today_task_max_praise");
                    today_task_max_attention = data.getInt("today_task_max_attention");
                    today_task_max_comment = data.getInt("today_task_max_comment");
                    today_task_max_collect = data.getInt("today_task_max_collect");
                    today_task_praise_num = data.getInt("today_task_praise_num");
                    today_task_attention_num = data.getInt("today_task_attention_num");
                    today_task_comment_num = data.getInt("today_task_comment_num");
                    today_task_collect_num = data.getInt("today_task_collect_num");
                }catch (Exception e){
                    e.printStackTrace();
                }

                // This point is reached only when no status, exam or time limit blocked the flow,
                // so the message panel is hidden and the action button is shown.
                notask.setVisibility(View.GONE);
                notaskLayout.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getTask(int task_type){ // task_type任务类型; 1刷任务; 2考小红书知识; 3考关注知识

        // This check comes before the isLoading guard, so the review prompt appears even while a
        // request is running. Its yes button opens BookAudit with status 0.
        if(check_status == 0){
            Alert.confirm(getActivity(),Cfg.xhs("009"),new Runnable() {
                @Override
                public void run() {
                    BookAudit.go(getActivity(),0,null);
                }
            }, null, new Alert.AlertOptions().setYesTips(Cfg.xhs("010")).setNoTips("关闭"));
            return;
        }
        if(isLoading){
            return;
        }
        isLoading = true;
        // Both SomeTask calls are made before the URL is chosen, whichever of the three types was
        // requested.
        SomeTask.lastTaskDay(getActivity());
        SomeTask.lastTaskDay2(getActivity());

        // Types other than 1 and 2, including btn_type 0, use the follow exam endpoint.
        String url = "";
        if(task_type == 1){
            url = api("/v4/xiaohongshu/get_task");
        }else if(task_type == 2){
            url = api("/v4/xiaohongshu/get_xhs_exam");
        }else{
            url = api("/v4/xiaohongshu/get_att_exam");
        }
        // Besides the login parameters, a fixed appversion value is sent with each fetch.
        String furl = LoginInfo.getUrl(getActivity(), url, "appversion=9.0.1");

        HttpTool.get(getActivity(), furl, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                JSONArray task_list = data.getJSONArray("task_list");
                if(task_list.length() > 0){
                    // Only the first entry of task_list is used, and any further entries are
                    // ignored.
                    final JSONObject task = task_list.getJSONObject(0);
                    // Records in the task object handed on to BookStart which of the three kinds
                    // was requested.
                    task.put("local_task_type", task_type);
                    int is_have = data.getInt("is_have");
                    // is_have 1 means startTask must call the start endpoint before opening
                    // BookStart, while any other value opens BookStart at once.
                    if(is_have == 1){
                        BookIndex.this.startTask(task, task_type);
                    }else{
                        go(task, BookStart.class);
                    }
                }else{
                    if(task_type == 1) {
                        showTips("001");
                    }else{
                        Alert.alert(getActivity(), "暂时没有考试，请5分钟后再来。若5分钟后仍没有考试，请联系客服");
                    }
                }
            }
            @Override
            public void ifelse(JSONObject json) throws Exception {
                String code = json.getString("code");
                // Code 200016 is handled for every task type: its message is shown with a button
                // that runs the version check.
                if ("200016".equals(code)) {
                    Alert.alert(getActivity(), json.getString("msg"), new Runnable() {
                        @Override
                        public void run() {
                            VersionReceiver.check(getActivity(), true, 4);
                        }
                    }, new Alert.AlertOptions().setYesTips("检查新版本"));
                    return;
                }

                // For normal tasks a non-blank server message is shown first. Only when there is
                // none are the local counters compared with their daily limits.
                if(task_type == 1) {
                    try {
                        String msg = json.getString("msg");
                        if (AppUtil.isNotBlank(msg)) {
                            eMsg = msg;
                            showTips("000");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Example: praise 10/10, attention 5/5, comment 3/3 and collect 2/2 give
                    // message "005", but comment at 2/3 gives "001". Counters still at -1 always
                    // give "001".
                    if (today_task_praise_num >= today_task_max_praise
                            && today_task_attention_num >= today_task_max_attention
                            && today_task_comment_num >= today_task_max_comment
                            && today_task_collect_num >= today_task_max_collect) {
                        eMsg = Cfg.xhs("005");
                        showTips("000");
                    } else {
                        showTips("001");
                    }
                }else{
                    String msg = json.getString("msg");
                    Alert.alert(getActivity(), msg);
                }
            }
        });
    }

    // 开始任务
    private void startTask(final JSONObject task, final int task_type) throws Exception{
        // When called from getTask's callback, this guard depends on run() having already cleared
        // isLoading. Otherwise the start request is silently skipped.
        if(isLoading){
            return;
        }
        isLoading = true;

        String url = "";
        if(task_type == 1){
            url = api("/v4/xiaohongshu/start_task");
        }else if(task_type == 2){
            url = api("/v4/xiaohongshu/start_xhs_exam");
        }else{
            url = api("/v4/xiaohongshu/start_att_exam");
        }
        // The start request identifies the task only by its tid field, and getString throws if tid
        // is missing.
        String furl = LoginInfo.getUrl(getActivity(), url, "tid="+task.getString("tid"));
        HttpTool.get(getActivity(), furl, new HttpTool.Run(){
            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }
            @Override
            public void if100000(JSONObject json) {
                // 任务已开始,进入任务
                go(task, BookStart.class);
            }
            @Override
            public void ifelse(JSONObject json) throws Exception {
                // Failure shows the server's message as a toast and leaves the user on this
                // screen.
                Toast.makeText(getApplicationContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 各种显示
    private void showTips(String key){
        String msg = "";
        // Key "000" shows the text stored in eMsg by the caller, and any other key is looked up
        // through Cfg.xhs. A blank result becomes a placeholder so the panel is never empty.
        if(key.equals("000")){
            msg = eMsg;
            if(AppUtil.isBlank(msg)){
                msg = "eMsg none";
            }
        }else{
            msg = Cfg.xhs(key);
            if(AppUtil.isBlank(msg)){
                msg = "msg none";
            }
        }
        // Hides the action button while the message panel is shown. The two panel buttons get
        // fixed labels and, in onClick, lead to the other two task sections.
        btn.setVisibility(View.GONE);
        notask.setText(msg);
        notask.setVisibility(View.VISIBLE);
        notaskLayout.setVisibility(View.VISIBLE);
        notask_btn1.setText("去爆音看看");
        notask_btn2.setText("去KS看看");
    }

    /**
     * Holds the primary color after the first step() call, with -1 meaning not yet read. A color
     * whose int value is -1 (opaque white) would be read again on every call.
     */
    private int stepColor = -1;
    private void step(int id){
        if(stepColor == -1) {
            stepColor = getResources().getColor(R.color.colorPrimary);
        }
        TextView tv = (TextView)findViewById(id);
        tv.setTextColor(stepColor);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn){
            // btn_type comes from the last successful load_total. Before that it is 0, which
            // getTask treats as the follow exam.
            getTask(BookIndex.this.btn_type);
        }
        if(v.getId() == R.id.to_att_tech){
            Intent t = new Intent(getActivity(), BookAttTeach.class);
            startActivity(t);
        }
        if(v.getId() == R.id.to_mp4){
            PlayMp4.go(getActivity(), PlayMp4.xiaohongshu_1);
        }
        if(v.getId() == R.id.history){
            Intent t = new Intent(getActivity(), BookHistoryList.class);
            startActivity(t);
        }
        if(v.getId() == R.id.datainfo){
            alertDataExplain();
        }
        if(v.getId() == R.id.notask_btn1){
            // Each panel button logs its own statistics id (28 or 29) and then opens either the
            // install screen or the index screen, depending on whether that package is present.
            StatisticsUtil.access(getActivity(),28);

            boolean installed = AppUtil.isAppInstalled(getActivity(),"com.ss.android.ugc.aweme");
            if(!installed){
                Intent t = new Intent(getActivity(), DouyinInstallActivity.class);
                startActivity(t);
            }else{
                Intent t = new Intent(getActivity(), DouyinIndexActivity.class);
                startActivity(t);
            }
        }
        if(v.getId() == R.id.notask_btn2){
            StatisticsUtil.access(getActivity(),29);
            boolean installed = AppUtil.isAppInstalled(getActivity(),"com.smile.gifmaker");
            if(!installed){
                Intent t = new Intent(getActivity(), FastInstallActivity.class);
                startActivity(t);
            }else{
                Intent t = new Intent(getActivity(), FastIndexActivity.class);
                startActivity(t);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 清空广告
        if (container != null && container.getChildCount() > 0){
            container.removeAllViews();
        }
    }
}
