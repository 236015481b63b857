/*
 * Teaching screen that shows a web page chosen by the model extra: 1 gives a fixed search-guide
 * page, and any other value gives a page built with api(). A button marks the matching guide as
 * read in SPUtil and closes the screen. Up and Back go to the index screen through toIndex instead
 * of only finishing.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TimeoutUtil;

public class DouyinAttTeach2 extends Douyin {
    private Button btn;
    private Button btn0;

    private int snd = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.douyin_att_teach2);

        WebView wv = findViewById(R.id.wv);
        // An empty WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        wv.setWebViewClient(new WebViewClient() {

        });

        // Defaults to 1 when the extra is absent, so the search-guide page and the first read flag
        // are the fallback.
        final int model = getIntent().getIntExtra("model", 1);

        if (model == 1) {
            wv.loadUrl("https://h5.taskapp.example/html/douyin/teach_douyin_att_search.html");
        } else {
            wv.loadUrl(api("/android/common/teach_douyin_att"));
        }

        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // model is final so the listener can read it: 1 sets the flag through
                // setIsReadAttTeachDY, and anything else sets it through setIsReadAttTeachDY2.
                if (model == 1) {
                    SPUtil.setIsReadAttTeachDY(getActivity(), 1);
                } else {
                    SPUtil.setIsReadAttTeachDY2(getActivity(), 1);
                }

                finish();
            }
        });
    }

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
        // Setting -1 stops a pending countdown tick, as in DouyinAttTeach.
        snd = -1;
        toIndex();

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onSupportNavigateUp and its true result is returned, so both exits
        // lead to the index screen rather than to plain back navigation.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return this.onSupportNavigateUp();
        }

        return super.onKeyDown(keyCode, event);
    }
}
