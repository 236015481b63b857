/*
 * Hosts a WebView that shows the official-account index page and gives it a "register_js" bridge.
 * Through the bridge, page script can open the task screens, save an image to the gallery, or show
 * the data explanation. Task JSON from the page is parsed and passed to go(), with HuoshanStart or
 * OfficialAccountSubmitActivity as the target. The page reloads on every resume, so it reflects
 * changes made in the screens launched from it.
 */
package com.pelsaro.and.liuliu.activity.official;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanAudit;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryList;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonShowActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanPersonSubmitActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanStart;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;

public class OfficialAccountActivity extends OfficialAccount {

    private WebView wv;
    private long ts_refresh = System.currentTimeMillis();
    /**
     * Cached in onCreate; saveImg2Local uses it for the broadcast and the toast, so it must be set
     * before the page can call saveImg.
     */
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account);
        activity = this.getActivity();
        AppUtil.setWebview(wv = (WebView) findViewById(R.id.wv));
        // A ts parameter holding the current time in milliseconds is added, so each load uses a
        // distinct URL.
        String url = LoginInfo.getUrl(getActivity(), "https://h5.portal.example/html/official/official_index.html", "ts=" + System.currentTimeMillis());
        System.out.println(url);
        wv.loadUrl(url);
        // Page script calls these methods as register_js.<name>. They run on a WebView background
        // thread, not on the UI thread.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            @Override
            public void saveImg(String imgUrl) {
                // The image URL is turned into a bitmap by AppUtil, then written to the device
                // gallery.
                Bitmap bitmap = AppUtil.url2Bitmap(imgUrl);
                saveImg2Local(bitmap);
            }

            @JavascriptInterface
            public void goWxRead(){
                Intent i = new Intent(getActivity(), HuoshanIndex.class);
                startActivity(i);
            }

            @JavascriptInterface
            public void toPerson(){
                Intent i = new Intent(getActivity(), HuoshanPersonSubmitActivity.class);
                startActivity(i);
            }

            @JavascriptInterface
            public void toShowPerson(){
                Intent i = new Intent(getActivity(), HuoshanPersonShowActivity.class);
                startActivity(i);
            }

            @JavascriptInterface
            public void toStart(String taskJson){
                try {
                    // Malformed JSON throws here and is caught below, so no screen opens and only
                    // a stack trace is printed.
                    JSONObject task_obj = new JSONObject(taskJson);
                    go(task_obj, HuoshanStart.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @JavascriptInterface
            public void toSubmit(String taskJson){
                try {
                    // Same parsing as toStart, but the submit screen is opened with the task.
                    JSONObject task_obj = new JSONObject(taskJson);
                    go(task_obj, OfficialAccountSubmitActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void toAudit(){
                Intent i = new Intent(getActivity(), HuoshanAudit.class);
                startActivity(i);
            }

            @JavascriptInterface
            public void toHistory(){
                Intent i = new Intent(getActivity(), HuoshanHistoryList.class);
                startActivity(i);
            }

            @JavascriptInterface
            public void toHistory1(){
                Intent i = new Intent(getActivity(), HuoshanHistoryListActivity.class);
                startActivity(i);
            }

            @JavascriptInterface
            public void showDatainfo() {
                alertDataExplain();
            }
        }, "register_js");
    }

    private void saveImg2Local(Bitmap bitmap){
        try {
            // This is the external storage root. If it is missing and cannot be created, the
            // method returns without saving anything.
            File appDir = new File(Environment.getExternalStorageDirectory().getPath());
            if (!appDir.exists()) {
                boolean tag = appDir.mkdir();
                if(!tag) return;
            }
            // A random UUID name means repeated saves never overwrite an earlier image.
            String fileName = UUID.randomUUID().toString()+".jpg";
            File file = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/" + fileName);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // The media scanner broadcast makes the new file show up in gallery apps without
            // waiting for a rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            activity.sendBroadcast(intent);
            Toast.makeText(activity, "二维码保存成功，去微信扫一扫！", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure, such as an I/O error or a null bitmap throwing at compress, ends here
            // with only a stack trace and no toast.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so the page shows task state changed in the
        // screens it launched.
        wv.reload();
    }
}
