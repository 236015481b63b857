/*
 * Full-screen viewer for a drawable resource: go passes the resource id and a watermark flag as
 * extras, onCreate decodes the resource and optionally adds the watermark, and a tap on the image
 * closes the screen.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;

/**
 * 全屏查看本地图片，可加水印；点图片关闭
 */
public class ShowLocalImg extends BaseActivity {

    public static void go(Activity act, int res, boolean watermark) {
        Bundle bd = new Bundle();
        bd.putInt("res", res);
        bd.putBoolean("watermark", watermark);

        Intent intent = new Intent(act, ShowLocalImg.class);
        intent.putExtras(bd);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_local_img);
        setActionBarTitle("查看图片");

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // Without extras the screen stays empty and no tap handler is set, so only back closes
            // it.
            return;
        }
        int res = bundle.getInt("res");
        boolean watermark = bundle.getBoolean("watermark");

        ImageView iv = findViewById(R.id.show_local_img_iv);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
        // A failed decode gives null; the watermark step is skipped and the view is cleared
        // instead.
        if (bm != null && watermark) {
            bm = AppUtil.addWatermark(bm, getWatermarkBitmap(), 0, 0);
        }
        iv.setImageBitmap(bm);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
