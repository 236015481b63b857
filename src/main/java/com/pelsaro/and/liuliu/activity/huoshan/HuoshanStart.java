/*
 * Runs the start step of a task: it shows a web page whose script, through the `register_js`
 * bridge, reads the task, gives it up, or starts it. Starting it copies an id or opens another
 * app, and it sets `ui` to 2 so that returning to this screen forwards to `HuoshanSubmit`. `task`,
 * `tid` and `ui` live in the parent `Huoshan`, and `initTask()` must fill `task` before anything
 * here reads it. Each `onResume` first checks whether the follow guide must be read.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.ThirdAppDataUtil;

import org.json.JSONException;

public class HuoshanStart extends Huoshan {
    private WebView        wv;
    /**
     * Chooses how `toSubmit` opens the other app and which guide flag `needReadAttTeach` reads. It
     * stays 0 when the task has no usable value, and then neither model branch runs.
     */
    private int            attModel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_start);

        // Must run before the `task` reads below and the `douyinStart` call at the end.
        initTask();

        try {
            attModel = task.getInt("wxzb_huoshan_att_model");
        } catch (Exception e) {
            e.printStackTrace();
        }

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);
        // The current-millis `ts` parameter gives every load a distinct query string.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.tasksite.example/html/huoshan/huoshan_start.html", "ts=" + System.currentTimeMillis());
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public String getTid() {
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                return task.toString();
            }

            @JavascriptInterface
            public void toSubmit() {
                // Marker for `onResume`: after the user comes back from the opened app, `onResume`
                // forwards to `HuoshanSubmit` and resets it to 1.
                ui = 2;
                // "0" here, against "1" in `toSubmitActivity`, lets `HuoshanSubmit`'s `showSource`
                // auto-prompt for a screenshot only on this path.
                SPUtil.setIsAutoSubmit(HuoshanStart.this.getActivity(), "0");
                try {
                    // When attention is 2, model 1 copies `dyid` to the clipboard and calls
                    // `open()`, model 2 opens the task url, and model 0 does nothing. Any other
                    // attention value opens the task url directly.
                    if (task.getInt("attention") == 2) {
                        if (AppUtil.isNotBlank(task.getString("dyid")) && attModel == 1) {
                            AppUtil.copy0(HuoshanStart.this.getActivity(), task.getString("dyid"));
                        }

                        if (attModel == 1) {
                            HuoshanStart.this.open();
                        } else if (attModel == 2) {
                            AppUtil.openAppByScheme(HuoshanStart.this.getActivity(), task.getString("url"));
                        }
                    } else {
                        AppUtil.openAppByScheme(HuoshanStart.this.getActivity(), task.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toSubmitActivity() {
                // Going straight to the submit page stores "1", so `showSource` there will not
                // start the image picker by itself.
                SPUtil.setIsAutoSubmit(HuoshanStart.this.getActivity(), "1");
                HuoshanStart.this.go(task, HuoshanSubmit.class);
            }

            @JavascriptInterface
            public void dropTask() {
                HuoshanStart.this.giveupTask(HuoshanStart.this.api("/v4/huoshan/drop_huoshan_task"));
            }
        }, "register_js");

        ThirdAppDataUtil.douyinStart(getActivity(), task);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The boolean result is ignored; the alert only prompts and does not stop the forward
        // below.
        needReadAttTeach();
        if (ui == 2) {
            go(task, HuoshanSubmit.class);
            ui = 1;
        }
    }

    /**
     * Returns true only when the alert was shown: attention is 2 and the stored flag for the
     * current model equals 2. For example, with attModel 0, needRead stays 0 and the result is
     * false.
     */
    private boolean needReadAttTeach() {
        try {
            if (task.getInt("attention") == 2) {
                int needRead = 0;

                if (attModel == 1) {
                    needRead = SPUtil.getIsReadAttTeachHS(getActivity());
                } else if (attModel == 2) {
                    needRead = SPUtil.getIsReadAttTeachHS2(getActivity());
                }

                if (needRead == 2) {
                    Alert.alert(getActivity(), "请先阅读“关注指引”，仔细阅读后，点按钮“我已完成阅读”", new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), HuoshanAttTeach.class);
                            // Passes the model so the guide screen can show the matching flow.
                            intent.putExtra("model", attModel);
                            startActivity(intent);
                        }
                    }, new Alert.AlertOptions().setTitle("关注流程指引").setYesTips("好的"));

                    return true;
                }
            }
        } catch (Exception e) {
            // A missing or malformed attention key ends here, so no alert is shown and false is
            // returned.
            e.printStackTrace();
        }

        return false;
    }
}
