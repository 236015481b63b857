/*
 * Guide screen whose tip and button text come from Cfg.dy under fixed keys; the button calls the
 * inherited open with this activity.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.os.Bundle;
import android.view.View;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Cfg;

/**
 * 爆音隐私设置引导：把作品、喜欢设为公开可见
 */
public class DouyinSetActivity extends Douyin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.douyin_set);

        setText(R.id.douyin_set_tips, Cfg.dy("014"));
        setText(R.id.douyin_set_btn, Cfg.dy("015"));

        findViewById(R.id.douyin_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(getActivity());
            }
        });
    }
}
