/*
 * Shows the task instructions with a watermarked example image and sends the user out to share the
 * task link. When the activity comes back to the foreground after a share, it moves on to
 * LookSubmit. The inherited ui field carries that state across the trip.
 */
package com.pelsaro.and.liuliu.activity.look;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;

public class LookStart extends Look {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_start);
        initTask();

        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.example_look);
            // If decoding or watermarking throws, the example image is simply not shown.
            bm = AppUtil.addWatermark(bm, getWatermarkBitmap(), 0, 0);
            ImageView iv1 = findViewById(R.id.iv1);
            iv1.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A share tap sets ui to 2. The next resume forwards to LookSubmit once and resets ui to
        // 1, so later resumes stay here.
        if (ui == 2) {
            go(task, LookSubmit.class);
            ui = 1;
        }

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ui = 2;
                try {
                    share2friend(task.getString("url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        new ClickTextView(findViewById(R.id.btn_tv1)) {
            @Override
            public void doClick(View v) {
                // Gives the task up through the drop endpoint.
                giveupTask(api("/v4/look/drop_look_task"));
            }
        };

    }
}
