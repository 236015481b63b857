/*
 * Plays one video URL full screen. Callers start it through go, which stores the URL under the
 * url_mp4 extra; onCreate reads it back, plays it in a VideoView with a MediaController and closes
 * when the close view is tapped. The public constants hold video URLs read from Cfg when the class
 * loads.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;

/**
 * 播放MP4
 */
public class PlayMp4 extends Activity {
    public final static String like = Cfg.video("like");
    public final static String comment = Cfg.video("comment");
    public final static String douyin = Cfg.video("douyin");
    public final static String kuaishou_1 = Cfg.video("kuaishou_1");
    public final static String kuaishou_2 = Cfg.video("kuaishou_2");
    public final static String xiaohongshu_1 = Cfg.video("xiaohongshu_1");
    public final static String xiaohongshu_2 = Cfg.video("xiaohongshu_2");
    public final static String pdd = Cfg.video("pdd");

    private String url_mp4;

    public static void go(Activity activity, String url) {
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate; under any other key url_mp4 stays blank and
        // the activity closes at once.
        bundle.putString("url_mp4", url);
        activity.startActivity(new Intent(activity, PlayMp4.class).putExtras(bundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen flags are set before setContentView because Android rejects
        // window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.common_play_mp4);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url_mp4 = bundle.getString("url_mp4");
        }
        // A missing bundle or blank URL ends the activity before any view is touched, so the
        // player is never given an empty address.
        if ( AppUtil.isBlank(url_mp4) ){
            finish();
            return;
        }
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));//加载控制面板
        videoView.setVideoURI(Uri.parse(url_mp4));//设置地址
        videoView.start();//启动并播放

        findViewById(R.id.textView5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
