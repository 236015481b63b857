/*
 * Shows one comment task from the inherited task object: its content, nickname and a praise image
 * sized to the screen width. Tapping the button sets ui to 2 and shares the task url with the
 * comment content. The next onResume then opens LikeSubmit with the same task. The text link calls
 * giveupTask with the drop endpoint.
 */
package com.pelsaro.and.liuliu.activity.like;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.ClickTextView;

import org.json.JSONObject;

public class LikeStart extends Like {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_start);

        initTask();

        // Any JSON error is only logged, and it also skips the image load below.
        try {
            JSONObject comment = task.getJSONObject("comment");
            setText(R.id.content, cutContent(comment.getString("content")));
            String nickname = comment.getString("nickname");
            if (nickname == null) nickname = " ";
            setText(R.id.nickname, nickname);

            int w = getDmWidth();
            int dp_w = 10;

            // Scales 10 by the display width over 160 with integer division; e.g. w 1080 gives
            // 10800 / 160 = 67.
            dp_w = (w * dp_w) / 160;

            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(dp_w, dp_w);
            Glide.with(this).load(R.drawable.praise).apply(requestOptions).into((ImageView) findViewById(R.id.iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ui == 2) {
            go(task, LikeSubmit.class);
            // Resetting ui to 1 keeps later resumes of this screen from opening LikeSubmit again.
            ui = 1;
        }

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ui = 2;
                try {
                    JSONObject comment = task.getJSONObject("comment");
                    share2friend(task.getString("url"), comment.getString("content"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        new ClickTextView(findViewById(R.id.btn_tv1)) {
            @Override
            public void doClick(View v) {
                giveupTask(api("/v4/like/drop_task"));
            }
        };
    }
}
