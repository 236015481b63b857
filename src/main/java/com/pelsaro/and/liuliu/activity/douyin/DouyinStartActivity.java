/*
 * Runs the first step of a Douyin task: it loads the task's start page in a WebView and exposes
 * native actions to it through a JavaScript object named "register_js". onCreate reads the task
 * settings, loads the page, registers the bridge, and for most tasks fetches the user's profile
 * from the task's new_url to store the starting like and follow counts. Bridge methods set the
 * inherited ui flag to 2 when the user leaves for Douyin. When the user comes back, onResume sees
 * that flag, moves to DouyinSubmitActivity with the same task and resets ui to 1, so the switch
 * happens only once.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinStartActivity extends Douyin {

    private WebView wv;
    private int attModel = 0;
    private int user_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_start);

        // 初始化任务
        this.initTask();
        // Both keys are read with getInt, which throws when a key is missing. If the first key is
        // missing, neither field is set and both stay 0. A user_type of 0 still lets the count
        // fetch below run.
        try {
            Log.d("TASK=", task.toString());
            attModel = task.getInt("wxzb_douyin_att_model");
            user_type = task.getInt("user_type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        wv = (WebView) this.findViewById(R.id.douyin_start_webview);
        AppUtil.setWebview(wv);

        // The ts value changes on every call, so each load uses a different URL.
        String url = LoginInfo.getUrl(this.getActivity(), "https://h5.site.example/html/douyin/douyin_start.html", "ts=" + System.currentTimeMillis());

        wv.loadUrl(url);
        // The page reaches these methods as register_js.name(). They run on the WebView's bridge
        // thread, not the UI thread.
        wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv) {
            @JavascriptInterface
            public void changeUI() {
                // This only raises the flag; onResume on return does the actual move to the submit
                // screen.
                ui = 2;
            }

            @JavascriptInterface
            public void toSubmitActivity() {
                SPUtil.setIsAutoSubmit(getActivity(), "1");
                go(task, DouyinSubmitActivity.class);
            }

            @JavascriptInterface
            public void dropTask() {
                giveupTask(api("/v4/douyin2/drop_douyin_task"));
            }

            @JavascriptInterface
            public String getTid(){
                return tid;
            }

            @JavascriptInterface
            public String getTask() {
                return task.toString();
            }

            @Override
            @JavascriptInterface
            public void toDouyin() {
                // ui and the auto-submit flag are set before the JSON lookups. If a lookup below
                // throws, onResume still moves to the submit screen.
                ui = 2;
                SPUtil.setIsAutoSubmit(getActivity(), "0");
                try {
                    // For a follow task (attention 2) in mode 1, dyid is passed to AppUtil.copy0
                    // and Douyin is opened fresh. Every other case opens the task's url through
                    // its scheme. A missing dyid or url throws and is caught, so nothing opens.
                    if (task.getInt("attention") == 2) {
                        if (AppUtil.isNotBlank(task.getString("dyid")) && attModel == 1) {
                            AppUtil.copy0(getActivity(), task.getString("dyid"));
                        }
                        if (attModel == 1) { // 模式1,新打开抖音
                            Douyin.open(getActivity());
                        } else {
                            AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                        }
                    } else {
                        AppUtil.openAppByScheme(getActivity(), task.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "register_js");

        try{
            // A user_type of 2, or a comment value of 2, skips the baseline fetch. A missing
            // "comment" key throws, which also skips it.
            if (user_type != 2 && task.getInt("comment") != 2) {
                getDouyinData(task.optString("new_url"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(ui == 2) {
            go(task, DouyinSubmitActivity.class);
            ui = 1;
        }
    }

    /**
     * 获取抖音主页 数据
     * @param url url
     */
    private void getDouyinData(String url) {
        // A blank response leaves the stored record untouched. On success, only the start counts
        // are written, replacing anything already stored under that key. DouyinSubmitActivity
        // recognises this record by its startAttentionNum key.
        new HttpGet(url, 3000) {
            @Override
            protected void after(String result) {
                if(AppUtil.isNotBlank(result)) {
                    try{
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject user_info = jsonObject.getJSONObject("user_info");
                        int int_praise = user_info.getInt("favoriting_count");
                        int int_attention = user_info.getInt("following_count");
                        String nickname = user_info.getString("nickname");

                        JSONObject json = new JSONObject();
                        json.put("startPraiseNum", int_praise);
                        json.put("startAttentionNum", int_attention);

                        SPUtil.setThirdAppDataDouyin(getActivity(), json);

                        // optString yields an empty string when the key is absent, so the nickname
                        // is saved only if the task has none.
                        if(AppUtil.isBlank(task.optString("nickname"))) {
                            saveNickName(nickname);
                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.go();
    }

    /**
     * 保存抖音昵称
     * @param nickname 昵称
     */
    private void saveNickName(String nickname) {
        // The nickname is URI-encoded so spaces or '&' cannot break the query. The success handler
        // is empty, so the server reply is ignored.
        String url = LoginInfo.getUrl(this,api("/v4/Douyin2/saveDouyinNickName"),"nickname="+android.net.Uri.encode(nickname)+"&task_type=1");
        HttpTool.get(this, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {

            }
        });
    }
}
