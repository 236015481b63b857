/*
 * Binds the signed-in user to a master whose ID is typed into a text field. Pressing the bind
 * button trims the field, and an empty ID only shows an alert. Otherwise, if no request went out
 * in the last five seconds, a GET is sent to /v4/user/bind_master with master_uid. HttpTool then
 * calls if100000, which shows a toast and closes the screen, or ifelse, which shows the msg field
 * of the answer in an alert.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.json.JSONObject;

/**
 * 绑定师傅
 */
public class Master extends BaseActivity {
    /**
     * Time in milliseconds of the last bind request sent. It starts at 0, so the first press
     * always passes the five-second check.
     */
    private long commit_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_master);
        setActionBarTitle("绑定师傅");

        findViewById(R.id.i_master_btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String master = getMaster();
                if (AppUtil.isBlank(master)) {
                    Alert.alert(Master.this.getActivity(), "请输入师傅的ID");
                } else {
                    // Presses within 5000 ms of the last sent request are dropped without a
                    // message, even when that request failed. For example, a send at t and a press
                    // at t+3000 sends nothing; a press at t+6000 sends again.
                    if ((System.currentTimeMillis() - commit_time) > 5000) {
                        commit_time = System.currentTimeMillis();
                        String url = LoginInfo.getUrl(
                                Master.this.getActivity()
                                , Master.this.api("/v4/user/bind_master")
                                , "master_uid=" + master
                        );
                        HttpTool.get(Master.this.getActivity(), url, new HttpTool.Run() {
                            @Override
                            public void if100000(JSONObject jo) throws Exception {
                                Toast.makeText(Master.this.getActivity(), "师傅绑定成功", Toast.LENGTH_SHORT).show();
                                Master.this.finish();
                            }

                            @Override
                            public void ifelse(JSONObject jo) throws Exception {
                                Alert.alert(Master.this.getActivity(), jo.getString("msg"));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads the field on every press, and the trim means an ID made only of spaces counts as
     * blank.
     */
    private String getMaster() {
        EditText et = (EditText) this.findViewById(R.id.i_master_uid);
        return et.getText().toString().trim();
    }
}
