/*
 * Shows a tutorial page in a WebView and records that the tutorial was read once the user taps the
 * button. The "model" intent extra chooses both the page and the SPUtil flag that gets set. Both
 * the back key and the up button go to the index screen rather than the previous one.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class HuoshanAttTeach extends Huoshan {
    private Button btn;
    private Button btn0;
    private int snd = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoshan_att_teach);

        WebView wv = (WebView) findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        // When the "model" extra is missing it defaults to 1, so a caller that passes nothing gets
        // the search-page tutorial and the HS flag.
        int model = getIntent().getIntExtra("model", 1);
        if (model == 1) {
            wv.loadUrl("https://h5.host.example/html/huoshan/teach_huoshan_att_search.html");
        } else {
            wv.loadUrl("https://h5.host.example/html/huoshan/teach_huoshan_att.html");
        }

        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener uses the same model value that chose the page. Model 1 sets
                // setIsReadAttTeachHS to 1; any other value sets setIsReadAttTeachHS2 to 1, and
                // the screen then closes.
                if (model == 1) {
                    SPUtil.setIsReadAttTeachHS(getActivity(), 1);
                } else {
                    SPUtil.setIsReadAttTeachHS2(getActivity(), 1);
                }

                finish();
            }
        });
    }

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
        // Back is routed to onSupportNavigateUp, which redirects to the index and returns true, so
        // the default back handling (finishing the activity) does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
