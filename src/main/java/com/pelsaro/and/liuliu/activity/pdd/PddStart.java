/*
 * Runs the first step of a task screen: it reads the token (code) and link (url) from task, checks
 * the task's upload requirement, and lets the user either copy the token and open it, or copy the
 * link and share it through WeixinUtil. The ui field is the hand-off flag: a tap that sends the
 * user out of the app sets it to 2, and onResume then opens PddSubmit with the same task and sets
 * ui back to 1. initTask must run before task is read. The listeners are bound again on every
 * resume.
 */
package com.pelsaro.and.liuliu.activity.pdd;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PddStart extends Pdd {
    private String code;  // 口令
    private String url;  // 链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdd_start);
        initTask(); // 初始化任务

        // 口令 code
        try {
            code = task.getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 链接 url
        try {
            url = task.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 口令本身为链接时 显示直接打开链接按钮
        try {
            // The direct-open button shows only when the token is judged a link and url starts
            // with http. If reading code failed, code stays null, isUniqueId throws on it, and the
            // catch leaves the button hidden.
            if (!isUniqueId(code) && AppUtil.isNotBlank(url) && url.startsWith("http")) {
                findViewById(R.id.btn_tv2).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 校验
        try {
            setTaskRequire(task);

            // 异常状态码
            if (this.need_upload_img_count == 0) {
                // need_upload_img_count is checked right after setTaskRequire(task). Zero is
                // treated as a broken task, so the user is sent back to the index and the early
                // return skips the demo images.
                Alert.alert(getActivity(), "异常：img_count=0");
                toIndex();
                return;
            }

            // 显示示例图
            loadDemoImgs(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 进入提交页面
        if (ui == 2) {
            // ui is 2 only after btn or btn_tv2 sent the user out of the app, so coming back moves
            // straight on to the submit screen. Setting ui back to 1 keeps a later resume from
            // opening that screen again.
            go(task, PddSubmit.class);
            ui = 1;
        }

        // [btn]
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 口令为空
                    if (AppUtil.isBlank(code)) {
                        Alert.alert(getActivity(), "当前任务异常，请直接放弃[1]");
                        return;
                    }

                    // 记录状态
                    ui = 2;

                    // 检测 code
                    if (isUniqueId(code)) {  // 口令
                        AppUtil.copy(getActivity(), code);  // 口令
                        open();
                    } else if (AppUtil.isNotBlank(url) && url.startsWith("http")) { // 链接
                        AppUtil.copy(getActivity(), url);  // 链接
                        Alert.alert(getActivity(), "链接已复制！！！请分享到微信打开。若微信打开无法做任务，请在浏览器打开。", new Runnable() {
                            @Override
                            public void run() {
                                WeixinUtil.share(getActivity(), url + "\n\n （微信里如果打不开，请复制上方链接在浏览器里打开）");
                            }
                        });
                    } else {  // 异常状态码
                        // ui was set to 2 before the branches so that a trip out through open() or
                        // the share dialog counts. This branch undoes that, since nothing was
                        // opened.
                        ui = 1;  // 重置状态
                        Alert.alert(getActivity(), "当前任务异常，请直接放弃 " + code);
                    }
                } catch (Exception e) {
                    Alert.alert(getActivity(), "当前任务异常，请直接放弃[2]");
                }
            }
        });

        // [btn_tv1] 放弃任务
        new ClickTextView(findViewById(R.id.btn_tv1)) {
            @Override
            public void doClick(View view) {
                giveupTask(api("/v4/pinduoduo/drop_task"));
            }
        };

        // [btn_tv2] 直接打开链接
        new ClickTextView(findViewById(R.id.btn_tv2)) {
            @Override
            public void doClick(View view) {
                // Marks the trip out so that the next onResume opens PddSubmit.
                ui = 2;  // 记录状态
                AppUtil.openUrl(getActivity(), url);
            }
        };
    }

    /**
     * 是否是口令 - true：是  false：否（链接）
     */
    private boolean isUniqueId(String code) {
        if (!code.contains("http://") && !code.contains("https://")) return true;
        // 从长口令中提取唯一码 至少13位
        Pattern p = Pattern.compile("\\w{13,}");
        Matcher m = p.matcher(code);
        if (m.find()) {
            String s = m.group();
            // 校验口令 是 url
            if (!code.contains("http://") && !code.contains("https://")) return true;
            // 如果是 订单号
            Pattern p1 = Pattern.compile("\\d{8,}");
            Matcher m1 = p1.matcher(s);
            return !m1.find();
        }
        return false;
    }
}
