/*
 * Teaching screen that applies only when started with the extra request_read set to "1". In that
 * case it holds the user for a ten-second countdown before showing the button that records the
 * page as read through SPUtil and closes the screen. Until then a placeholder button, btn0, shows
 * the seconds left and warns if tapped. timeout() re-arms itself every second through TimeoutUtil
 * and posts its view changes with runOnUiThread. Leaving through Up or Back sets snd to -1, so a
 * pending tick neither updates nor swaps the buttons.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class DouyinAttTeach extends Douyin {
    private Button btn;
    private Button btn0;

    /**
     * Seconds left in the countdown: 10 gives ten one-second ticks, and -1 marks the screen as
     * left.
     */
    private int snd = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.douyin_att_teach);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String request_read = extra.getString("request_read");

            // With no extras, or any other value, no listeners are set and no countdown starts.
            if ("1".equals(request_read)) {
                btn0 = this.findViewById(R.id.btn0);
                btn0.setVisibility(View.VISIBLE);

                btn0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Alert.alert(getActivity(), "阅读不足10秒。请认真阅读！", null,
                                new Alert.AlertOptions().setYesTips("好的"));
                    }
                });

                btn = this.findViewById(R.id.btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SPUtil.setIsReadAttTeachDY(getActivity(), 1);

                        finish();
                    }
                });

                timeout();
            }
        }
    }

    /**
     * Each tick decrements snd on the timer's side. Starting from 10, ticks one to nine show 9
     * down to 1 and schedule the next tick, and the tenth tick reaches 0, hides btn0 and reveals
     * btn. After Up or Back, -1 drops to -2 and matches neither branch, so the chain stops.
     */
    private void timeout() {
        TimeoutUtil.setTimeout(1000L, new Runnable() {
            @Override
            public void run() {
                snd --;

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
        snd = -1;
        finish();

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return this.onSupportNavigateUp();
        }

        return super.onKeyDown(keyCode, event);
    }
}
