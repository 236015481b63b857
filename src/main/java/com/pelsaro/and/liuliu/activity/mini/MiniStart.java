/*
 * Shows a task the user has taken and lets them open it in the mini program or give it up. The ui
 * field works as a flag: pressing the button sets it to 2 before leaving for WeChat, and the next
 * onResume after returning forwards to MiniSubmit and sets it to 1.
 */
package com.pelsaro.and.liuliu.activity.mini;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.ClickTextView;

public class MiniStart extends Mini {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_start);

        // initTask must run before the check below, because it fills need_upload_img_count.
        initTask();
        try {
            // 截图数量为0视为异常，返回首页
            if (need_upload_img_count == 0) {
                Alert.alert(getActivity(), "异常：img_count=0");
                toIndex();
            } else {
                loadDemoImgs(true);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ui == 2) {
            // 从小程序返回后进入提交页
            go(task, MiniSubmit.class);
            // Reset so that later resumes of this screen do not open the submit page again.
            ui = 1;
        }

        // The listeners are set again on every resume; for btn each new listener replaces the
        // previous one.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ui = 2;
                try {
                    openMini(task.getString("qrcode"));
                } catch (Exception e) { e.printStackTrace(); }
            }
        });

        new ClickTextView(findViewById(R.id.btn_tv1)) {
            @Override
            public void doClick(View view) {
                giveupTask(api("/v4/miniprogram/drop_miniprogram_task"));
            }
        };
    }
}
