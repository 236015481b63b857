/*
 * Full-screen viewer for an HTML fragment, usually img tags, passed by go in the html extra and
 * wrapped into a page that stretches images to the screen width.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;

/**
 * 全屏查看 html 图片（&lt;img src="..."/&gt;）
 */
public class ShowHtmlImg extends BaseActivity {

    public static void go(Activity act, String html) {
        Bundle bd = new Bundle();
        bd.putString("html", html);

        Intent intent = new Intent(act, ShowHtmlImg.class);
        intent.putExtras(bd);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_html_img);
        setActionBarTitle("查看图片");

        String html = getIntent().getStringExtra("html");
        if (html == null) {
            // A missing extra gives an empty black page rather than the text null.
            html = "";
        }

        WebView wv = findViewById(R.id.show_html_img_wv);
        // Margins removed on a black background, images scaled to full width with height
        // following.
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<style>body{margin:0;background:#000;}img{width:100%;height:auto;}</style></head>"
                + "<body>" + html + "</body></html>";
        wv.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
