/*
 * Shows a web page in the fragment and connects its JavaScript bridge, named "register_js", to
 * native actions: opening the student list, showing two share dialogs and showing an alert.
 * onCreateView loads the page and registers the bridge. It then calls getShareData, which sends
 * the share-text request and right after it the earnings request. The share-text callback fills
 * shareText and qrcode_url, and both share dialogs read these fields later. Only the text dialog
 * checks that they were loaded; the QR dialog uses qrcode_url as it is.
 */
package com.pelsaro.and.liuliu.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.index.Student;
import com.pelsaro.and.liuliu.activity.index.StudentList;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StudentFragment extends BaseFragment {
    /**
     * The hosting WebView. It is also handed to the RegisterJs bridge constructor.
     */
    private WebView wv;
    /**
     * The full share string from the server with the user's uid appended. It stays null until the
     * share-text request succeeds.
     */
    private String shareText;
    /**
     * The tail of shareText starting at its first "http". All QR codes are built from it with a
     * shareType suffix.
     */
    private String qrcode_url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_student, container, false);
        // Assigns wv and configures it through AppUtil before the URL is loaded and the bridge is
        // attached.
        AppUtil.setWebview(wv = findViewById(R.id.wv));


        String url;
        if ("commonUser".equals("topSpeed")) {
            url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/student/index.html.html", "ts=" + System.currentTimeMillis());

        } else {
            // LoginInfo.getUrl builds the URL from the page address and the extra query; the
            // current millis in "ts=" make each fragment creation request a distinct URL.
            url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/student/index.html", "ts=" + System.currentTimeMillis());
        }
        System.out.println(url);
        wv.loadUrl(url);

        // Every method marked @JavascriptInterface on this anonymous RegisterJs subclass can be
        // called by the page under the name "register_js".
        wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {

            @JavascriptInterface
            public void toStudentList() {

                Intent intent = new Intent(getActivity(), StudentList.class);
                startActivity(intent);

            }

            @JavascriptInterface
            public void shareToWx() {
                // The page calls these on the bridge thread; their dialogs belong on the UI thread.
                getActivity().runOnUiThread(() -> showShareDailog());

            }
          @JavascriptInterface
          public void shareToQrcode() {
            getActivity().runOnUiThread(() -> showShareQrcodeDailog());

          }

            @JavascriptInterface
            public void maskAcceptStudent() {
                // Bridge calls do not arrive on the UI thread, so this alert is posted there, like
                // the two dialogs.
                getActivity().runOnUiThread(() -> Alert.alert(getActivity(), "邀请活动升级中，后续会陆续开放，敬请期待"));

            }

        }, "register_js");

        // Runs after contentView is inflated, because the callbacks look up TextViews and the
        // ImageView in it.
        getShareData();


        return contentView;
    }

    private void getShareData() {
        HttpTool.get(getActivity(), Cfg.url("/v4/version/share_text"), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {

                JSONObject data = json.getJSONObject("data");
                shareText = data.getString("share_text") + LoginInfo.li.uid;
                qrcode_url = shareText.substring(shareText.indexOf("http"));
                String share_text = shareText.substring(0, shareText.indexOf("http"));

              TextView tv_share_text = findViewById(R.id.student_tv_share_text);
                tv_share_text.setText(share_text);

              Map<EncodeHintType, Object> hints = new HashMap<>();
              // Low error correction and a one-module margin, drawn as a 256×256 bitmap.
              // shareType=1 tags this inline code; the text share uses 2 and the QR dialog uses 3.
              hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
              hints.put(EncodeHintType.MARGIN, 1);
                Bitmap bitmap;
              bitmap = Student.createQRCode(qrcode_url + "&shareType=1", hints, 256, 256);
              ImageView iv = findViewById(R.id.student_qr1);
              iv.setImageBitmap(bitmap);

            }

        });

        // Called right after the share request is sent, not from its callback, so the two requests
        // proceed independently.
        loadTotalMoney();

    }

    /**
     * Reads data.user_info.account.money and withdrawal and shows their sum through
     * AppUtil.simplifyNumber. For example, 12.5 plus 30.0 passes 42.5.
     */
    private void loadTotalMoney() {

        String url = LoginInfo.getUrl(getActivity(), Cfg.url("/v4/user/get_user"), null);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {

            @Override
            public void if100000(JSONObject json) throws Exception {

                JSONObject data = json.getJSONObject("data");
                JSONObject user_info = data.getJSONObject("user_info");
                JSONObject account = user_info.getJSONObject("account");
                double money = account.getDouble("money");
                double withdrawal = account.getDouble("withdrawal");

                TextView tv = findViewById(R.id.student_total_money);
                tv.setText("我在66联盟赚了：￥" + AppUtil.simplifyNumber(money + withdrawal));
            }
        });

    }

  /**
   * Builds a dialog with a fresh QR code for qrcode_url plus "&shareType=3". If encoding throws,
   * bitmap stays null and the ImageView is given null.
   */
  private void showShareQrcodeDailog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    AlertDialog dialog = builder.create();
    View view = View.inflate(getActivity(), R.layout.alert_student_qrcode, null);
    // Zero spacing lets the inflated layout fill the dialog frame.
    dialog.setView(view, 0, 0, 0, 0);

    ImageView qrCode = view.findViewById(R.id.student_qrcode);
    ImageView img_close = view.findViewById(R.id.student_qrcode_close);

    Map<EncodeHintType, Object> hints = new HashMap<>();
    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
    hints.put(EncodeHintType.MARGIN, 1);//设置二维码边的大小
    Bitmap bitmap = null;
    try {
      bitmap = Student.createQRCode(qrcode_url + "&shareType=3", hints, 256, 256);
    } catch (WriterException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    qrCode.setImageBitmap(bitmap);

    // The close image cancels the dialog; the only other way out is the default cancel behaviour.
    img_close.setOnClickListener(view1 -> {
      dialog.cancel();
    });

    // The transparent window background leaves only the layout's own drawing visible.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
  }

    /**
     * Offers text or image sharing. It refuses with an alert while shareText is blank, which
     * covers the case where the share request has not succeeded yet.
     */
    private void showShareDailog() {
        if (AppUtil.isBlank(shareText)) {
            Alert.alert(getActivity(), "数据加载失败");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.create();
        View view = View.inflate(getActivity(), R.layout.alert_student_share, null);
        dialog.setView(view, 0, 0, 0, 0);

        Button textBtn = view.findViewById(R.id.alert_share_text);
        Button imgBtn = view.findViewById(R.id.alert_share_img);

        if ("commonUser".equals("topSpeed")) {
            imgBtn.setVisibility(View.GONE);
        }

        textBtn.setOnClickListener(view1 -> {

            if ("commonUser".equals("topSpeed")) {
                WeixinUtil.share(getActivity(), shareText);
            } else {
                // The text share appends "&shareType=2" to the whole shareText and records stat
                // event "Z204".
                WeixinUtil.shareText(BaseActivity.getWxApi(getActivity()), shareText + "&shareType=2");
                StatUtil.go(getActivity(), "Z204", null);
            }


        });

        imgBtn.setOnClickListener(clickedImgView -> {
            // Captures student_pic_share from the fragment's own layout, not the dialog, and
            // shares that bitmap. It records stat "Z205". Neither button closes the dialog.
            Bitmap bitmap = Student.captureView(findViewById(R.id.student_pic_share));

            WeixinUtil.shareImg(BaseActivity.getWxApi(getActivity()), bitmap);

            StatUtil.go(getActivity(), "Z205", null);

        });

        dialog.show();
        if ("commonUser".equals("topSpeed")) {

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            WindowManager m = getActivity().getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.height = (int) (d.getHeight() * 0.4);   //高度设置为屏幕的0.4
            p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
            dialog.getWindow().setAttributes(p);     //设置生效
        }
    }


}
