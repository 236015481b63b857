/*
 * Shows the audit tutorial and holds the user on it for ten seconds. A self-rescheduling
 * one-second timer counts snd down and updates btn0's label. At zero it hides btn0 and shows btn,
 * which closes the screen. Tapping btn0 before then only raises an alert that fewer than 10
 * seconds have been spent reading.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class HuoshanAuditTeach extends Huoshan {
    private Button btn;
    private Button btn0;
    /**
     * Seconds remaining; starts at 10 and drops by one per timer tick.
     */
    private int snd = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_audit_teach);

        WebView wv = (WebView) findViewById(R.id.wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(api("/android/common/teach_huoshan_audit"));

        btn0 = (Button) findViewById(R.id.btn0);
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert.alert(getActivity(), "阅读不足10秒。请认真阅读！", null, new Alert.AlertOptions().setYesTips("好的"));
            }
        });

        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        timeout();
    }

    /**
     * Ticks run off the UI thread, so button changes are posted with runOnUiThread, and the method
     * schedules itself again only while snd > 0. Trace from 10: ticks one to nine leave snd at 9
     * down to 1, relabel btn0 and reschedule. Tick ten reaches 0, swaps the buttons and schedules
     * nothing more.
     */
    private void timeout() {
        TimeoutUtil.setTimeout(1000, new Runnable() {
            @Override
            public void run() {
                snd--;
                if (snd > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setText("我已完成阅读（" + snd + "）");
                        }
                    });
                    timeout();
                }
                if (snd == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn0.setVisibility(View.GONE);
                            btn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        toIndex();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the index via onSupportNavigateUp instead of finishing, so the user cannot
        // simply back out of the tutorial.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
