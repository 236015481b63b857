/*
 * Handles the authorization result that the ByteDance open-platform SDK delivers to this activity
 * and binds it on the server. onCreate passes the launching intent to TTOpenApi.handleIntent with
 * this activity as the handler, so the result arrives in onResp. For a type 2 response, the auth
 * code and a flag chosen by state go to the bind endpoint through HttpTool. On success, today's
 * date is stored and DouyinIndexActivity opens after 500 ms. On failure, the user is asked to
 * re-authorize, or the server message is shown. Most other exits, including a blank code, the back
 * key and returning after opening the app, go to MainActivity.
 */
package com.pelsaro.and.liuliu.bdopen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;
import com.bytedance.sdk.account.open.aweme.impl.TTOpenApiFactory;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.activity.douyin.Douyin;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BdEntryActivity extends AppCompatActivity implements BDApiEventHandler {

    /**
     * Starts at 1 and is set to 2 when the user taps btn, so that the next onResume redirects to
     * MainActivity.
     */
    private int ui =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_entry);

        // handleIntent must see the intent this activity was started with; it uses this activity
        // as the BDApiEventHandler for the result.
        TTOpenApi ttOpenApi = TTOpenApiFactory.create(this);
        ttOpenApi.handleIntent(getIntent(), this);

        findViewById(R.id.update_douyin_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNetImg.go(BdEntryActivity.this, "https://img2.cdn.example/apk66/update_douyin.png", false);
            }
        });
        findViewById(R.id.to_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Douyin.open(BdEntryActivity.this);
                // Set after opening, so the redirect happens only when the user comes back and
                // onResume runs again.
                ui =2;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first display, when ui is still 1, so the entry screen stays up
        // then.
        if(ui ==2){
            toMain();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only type 2 responses are treated as an authorization result and cast to
        // SendAuth.Response; any other type is ignored.
        if(baseResp.getType() ==2){
            SendAuth.Response response = (SendAuth.Response) baseResp;
            String code         = response.authCode; //授权code
            String state        = response.state;

            // With no code there is nothing to bind, so the user goes straight to the main screen
            // without any request.
            if(AppUtil.isBlank(code)){
                toMain();
                return;
            }

            // state picks one extra flag: "reAuth" adds "&is_check=4", "changeDY" adds
            // "&is_agree=1", and anything else adds nothing. For example, code "abc" with state
            // "changeDY" gives "code=abc&is_agree=1".
            String params = "";
            if("reAuth".equals(state)){
                params = "&is_check=4";
            }else if("changeDY".equals(state)){
                params = "&is_agree=1";
            }
            String url = Cfg.url("/v4/user/getDouyinTokenBind");
            params = "code="+code + params;
            // The assembled query and the endpoint URL are both handed to LoginInfo.getUrl, which
            // returns the URL actually requested.
            url  = LoginInfo.getUrl(this, url,params);
            HttpTool.get(this, url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) throws Exception {
                    // Locale.US keeps the stored yyyyMMdd day in ASCII digits whatever the device
                    // locale is, for example "20240105".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    SPUtil.setLastDouyinAuthDay(BdEntryActivity.this,  sdf.format(new Date()));
                    showBindInfo("授权成功！！");

                    // The 500 ms delay keeps the success text on screen before DouyinIndexActivity
                    // starts, and finish removes this activity from the back stack.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent intent =new Intent(BdEntryActivity.this, DouyinIndexActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 500);
                }
                @Override
                public void ifelse(JSONObject json) throws Exception {
                    String code_ = json.getString("code");
                    // Server codes 100011 and 100014 show a confirm dialog. Its yes button re-runs
                    // authorization with state "changeDY", which selects the "&is_agree=1" flag
                    // above when the result returns; its no button goes to main.
                    if("100011".equals(code_) || "100014".equals(code_) ){
                        Alert.confirm(BdEntryActivity.this, json.getString("msg"), new Runnable() {
                            @Override
                            public void run() {
                                Douyin.auth(BdEntryActivity.this, "changeDY");
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                toMain();
                            }
                        }, new Alert.AlertOptions().setYesTips("解除绑定").setNoTips("返回"));
                    }else{
                        // For any other failure the message replaces the status text and the p123
                        // view is made visible.
                        showBindInfo(json.getString("msg"));
                        findViewById(R.id.p123).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {

    }

    private void showBindInfo(String msg) {
        TextView tv = (TextView) findViewById(R.id.textView23);
        tv.setText(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to MainActivity, and super is not called, so the default back handling does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            toMain();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishing after the start keeps this entry screen off the back stack.
     */
    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        finish();
    }
}
