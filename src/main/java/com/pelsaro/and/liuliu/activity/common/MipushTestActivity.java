/*
 * Handles a tapped push notification by reading the JSON payload from the intent's "body" extra,
 * forwarding the user to another screen, and then closing itself. The work is done in the
 * onMessage callback from the push superclass. A non-blank extra.url opens MsgActivity with that
 * url and the payload's body.title. A blank url picks a destination from the integer extra.type.
 * onCreate only sets the layout.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送
 */
public class MipushTestActivity extends UmengNotifyClickActivity {
    private static String TAG = MipushTestActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipush_test);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The payload must hold an "extra" object with "url" and "type". When a url is given, it
        // must also hold a "body" object with "title". Any missing key throws JSONException.
        String body = intent.getStringExtra("body");
        try {
            JSONObject jsonObject = new JSONObject(body);
            String url = jsonObject.getJSONObject("extra").getString("url");
            // getInt runs before the blank check, so a payload lacking "type" fails even when it
            // carries a url.
            int type = jsonObject.getJSONObject("extra").getInt("type");
            if(AppUtil.isBlank(url)) {
                // Types 3 and 6 both open the Douyin index, and types 4 and 5 both open
                // HuoshanIndex. Types 11 and 12 open MainActivity with fragmentTag 1 or 2. A type
                // outside 1 to 12 starts nothing.
                switch (type){
                    case 1:
                        startActivity(new Intent(MipushTestActivity.this,MainActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MipushTestActivity.this, FastIndexActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(MipushTestActivity.this,DouyinIndexActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(MipushTestActivity.this,HuoshanIndex.class));
                        break;
                    case 5:
                        startActivity(new Intent(MipushTestActivity.this,HuoshanIndex.class));
                        break;
                    case 6:
                        startActivity(new Intent(MipushTestActivity.this,DouyinIndexActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(MipushTestActivity.this,BookIndexActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(MipushTestActivity.this,PddIndexActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(MipushTestActivity.this,WXTaskIndexActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(MipushTestActivity.this,TaobaoIndexActivity.class));
                        break;
                    case 11:
                        Intent intent1 = new Intent(this, MainActivity.class);
                        intent1.putExtra("fragmentTag", 1);
                        startActivity(intent1);
                        break;
                    case 12:
                        Intent intent2 = new Intent(this, MainActivity.class);
                        intent2.putExtra("fragmentTag", 2);
                        startActivity(intent2);
                        break;
                }
                // finish runs after the switch whichever case matched, so this screen closes even
                // when no activity was launched.
                finish();
            }else {
                Intent intent1 = new Intent(MipushTestActivity.this, MsgActivity.class);
                intent1.putExtra("url", url);
                // The title is read before startActivity, so a payload without body.title throws
                // and no screen opens.
                intent1.putExtra("title", jsonObject.getJSONObject("body").getString("title"));
                startActivity(intent1);
                finish();
            }
        }catch (JSONException e){
            // On a parse failure the error is only printed and finish is not reached, so this
            // screen stays open.
            e.printStackTrace();
        }
    }
}
