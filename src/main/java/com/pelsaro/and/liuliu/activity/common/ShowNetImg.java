/*
 * Full-screen viewer for an image URL: go passes the URL and a watermark flag, ImgThread loads it
 * into the view, and tapping the image closes the screen.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.ImgThread;

/**
 * 全屏查看网络图片，可加水印；点图片关闭
 */
public class ShowNetImg extends BaseActivity {

    public static void go(Activity act, String url, boolean watermark) {
        Bundle bd = new Bundle();
        bd.putString("url", url);
        bd.putBoolean("watermark", watermark);

        Intent intent = new Intent(act, ShowNetImg.class);
        intent.putExtras(bd);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_net_img);
        setActionBarTitle("查看图片");

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing loads and no tap handler is set, so only back leaves the screen.
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("url");
        boolean watermark = bundle.getBoolean("watermark");

        ImageView iv = findViewById(R.id.show_net_img_iv);
        // The watermark bitmap is passed only when requested; otherwise null goes in its place.
        new ImgThread(url, iv, watermark ? getWatermarkBitmap() : null).go();

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
