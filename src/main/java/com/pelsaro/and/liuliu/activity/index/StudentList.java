/*
 * Hosts a web page listing the user's apprentices and lets that page open a WeChat share dialog
 * through a JavaScript bridge. In parallel it fetches the share text, builds the QR code with
 * `Student.createQRCode`, and fills hidden views that the image share later captures with
 * `Student.captureView`. A second request shows total earnings. The dialog relies on `shareText`,
 * which the share-text callback sets.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.BaseExtActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StudentList extends BaseExtActivity {
    /**
     * Kept as a field because the bridge object is bound to this WebView.
     */
    private WebView wv;
    /**
     * Share text with the uid appended; null until `getShareData`'s request succeeds.
     */
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_list);

        wv = findViewById(R.id.wv);
        AppUtil.setWebview(wv);

        String html = "https://h5.app.example/html/student/student_list.html";

        // Adds the current time in milliseconds as a `ts` parameter, so every load asks for a URL
        // the WebView has not loaded before.
        String url = LoginInfo.getUrl(getActivity(), html, "ts=" + System.currentTimeMillis());
        System.out.println(url);
        wv.loadUrl(url);

        // The page reaches this object as `register_js` and calls `shareToWx()`; only methods
        // marked `@JavascriptInterface` are visible to it.
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
            @JavascriptInterface
            public void shareToWx() {
               // The page calls on the bridge thread; the dialog belongs on the UI thread.
               runOnUiThread(() -> showShareDailog());
            }
        }, "register_js");

        // Runs after the page has started loading, so the page's share button can be pressed
        // before `shareText` arrives. The dialog guard covers that case.
        getShareData();
    }

    private void getShareData() {
        HttpTool.get(getActivity(), api("/v4/version/share_text"),
                new HttpTool.Run() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        JSONObject data = json.getJSONObject("data");
                        // Same rule as in `Student`: the uid is appended, and the text is later
                        // split at the first "http" into label text and QR content. If "http" is
                        // missing, `substring` throws and no QR code is set.
                        shareText = data.getString("share_text") + LoginInfo.li.uid;

                        // 生成二维码
                        String shoutu_url = shareText.substring(shareText.indexOf("http"));
                        String share_text = shareText.substring(0, shareText.indexOf("http"));

                        TextView tv_share_text = (TextView) findViewById(R.id.student_tv_share_text);
                        tv_share_text.setText(share_text);

                        Map<EncodeHintType, Object> hints = new HashMap<>();
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                        hints.put(EncodeHintType.MARGIN, 1);  //修改二维码空白边距
                        // Draws into `student_qr1` inside `student_pic_share`, the area the image
                        // button captures.
                        Bitmap bitmap = Student.createQRCode(shoutu_url, hints, 256, 256);
                        ImageView iv = (ImageView) findViewById(R.id.student_qr1);
                        iv.setImageBitmap(bitmap);

                    }
                });

        // 总收益
        loadTotalMoney();
    }
    // 显示总收益
    private void loadTotalMoney() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user"), null);
        HttpTool.get(getActivity(), url,
                new HttpTool.Run() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        // Same path and sum as in `Student`: data.user_info.account, then money
                        // plus withdrawal.
                        json = json.getJSONObject("data").getJSONObject("user_info").getJSONObject("account");
                        double money = json.getDouble("money");
                        double withdrawal = json.getDouble("withdrawal");
                        TextView tv = findViewById(R.id.student_total_money);
                        tv.setText("我在66联盟赚了：￥" + AppUtil.simplifyNumber(money + withdrawal));
                    }
                });
    }




    /**
     * Opens a dialog with a text-share button and an image-share button. With no share text yet,
     * it shows an alert instead.
     */
    private void showShareDailog() {
        if (AppUtil.isBlank(shareText)) {
            Alert.alert(getActivity(), "数据加载失败");
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.create();
        final View view = View.inflate(getActivity(), R.layout.alert_student_share, null);

        // Zero spacing lets the inflated layout fill the dialog without the builder's default
        // padding.
        dialog.setView(view, 0, 0, 0, 0);

        final Button textBtn = view.findViewById(R.id.alert_share_text);
        final Button imgBtn = view.findViewById(R.id.alert_share_img);

        if ("commonUser".equals("topSpeed")) {
            imgBtn.setVisibility(View.GONE);
        }


        textBtn.setOnClickListener(v -> {
            if ("commonUser".equals("topSpeed")) {
                WeixinUtil.share(getActivity(), shareText);
            } else {
                // Sends the whole share text, link included, to WeChat through the API object that
                // `BaseActivity` provides for this activity.
                WeixinUtil.shareText(BaseActivity.getWxApi(getActivity()), shareText);
            }
        });
        imgBtn.setOnClickListener(v -> {
            // Looks up the capture area on the activity, not in the dialog view, so it captures
            // the hidden share layout filled by `getShareData`.
            Bitmap bitmap = Student.captureView(findViewById(R.id.student_pic_share));
            WeixinUtil.shareImg(BaseActivity.getWxApi(getActivity()), bitmap);
        });

        dialog.show();

    }
}
