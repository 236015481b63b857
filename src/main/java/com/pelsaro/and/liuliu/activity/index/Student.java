/*
 * Builds the screen for recruiting apprentices: it fetches a share text from the server, appends
 * the user's uid, and splits it into display text and a link that becomes a QR code image. A
 * second request shows total earnings as money plus withdrawal. `shareText` is filled only by the
 * first request's callback, and `share()` and the image share read what that callback left in the
 * views and field. Both `createQRCode` and `captureView` are static and are also called from
 * `StudentList`.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收徒
 */
public class Student extends BaseActivity {

    /**
     * Holds the value returned by the most recent `WeixinUtil.shareText` call made from `share()`;
     * it stays null until a share is started.
     */
    public static String transaction;
    /**
     * Charset for the encode/decode round trip of the QR content in `createQRCode`.
     */
    private static String ENCODING = "UTF-8";
    /**
     * Null until the share-text request succeeds; `share()` checks for this and refuses to share.
     */
    private String shareText;
    private String share_info_date;
    private String share_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_student);
        setActionBarTitle("收徒");

        addClickListener(R.id.i_student_btn_bind, R.id.i_student_btn_bind_2,R.id.studentwd);

        HttpTool.get(getActivity(), api("/v4/version/share_text"),
                new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        // The server text gets the user's uid appended, so the link at its end
                        // carries the uid and each user's link and QR code differ.
                        JSONObject data = json.getJSONObject("data");
                        shareText = data.getString("share_text") + LoginInfo.li.uid;

                        // These two keys are optional: if either is absent, `getString` throws,
                        // which is caught and logged here. The panel then stays in its layout
                        // state, and the text and QR code below are still built.
                        try {
                            share_info_date = data.getString("share_info_date");
                            share_info = data.getString("share_info");
                            if (AppUtil.isNotBlank(share_info)) {
                                findViewById(R.id.ll_share_info).setVisibility(View.VISIBLE);
                                setText(R.id.share_info, share_info);
                                setText(R.id.share_info_date, share_info_date);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The full text, with the link and uid, goes into the editable field. The
                        // text view below gets only the part before the link.
                        EditText et = (EditText) findViewById(R.id.editText2);
                        et.setText(shareText);

                        // 生成二维码
                        String shoutu_url = shareText.substring(shareText.indexOf("http"));
                        // The text is split at the first "http". For "Join http…42", `indexOf`
                        // returns 5, so the label gets "Join " and the QR code gets everything
                        // from "http" on. If "http" does not occur, `indexOf` gives -1 and
                        // `substring` throws, which ends this callback before any QR code is
                        // drawn.
                        String share_text = shareText.substring(0, shareText.indexOf("http"));

                        TextView tv_share_text = (TextView) findViewById(R.id.tv_share_text);
                        tv_share_text.setText(share_text);

                        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                        // Low error correction and a one-module quiet zone keep the code sparse
                        // and the border thin at the fixed 256-pixel size.
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                        hints.put(EncodeHintType.MARGIN, 1);  //修改二维码空白边距
                        Bitmap bitmap = createQRCode(shoutu_url, hints, 256, 256);
                        ImageView iv = (ImageView) Student.this.findViewById(R.id.qr1);
                        iv.setImageBitmap(bitmap);
                    }
                });
        // 总收益
        loadTotalMoney();
    }


    /**
     * Sends the full text (text plus link) as a WeChat text share. A blank value means the first
     * request has not returned yet or failed.
     */
    private void share() {
        if (AppUtil.isBlank(shareText)) {
            Alert.alert(getActivity(), "获取收徒链接出错");
            return;
        }
        transaction = WeixinUtil.shareText(getWxApi(), shareText);
    }

    /**
     * Encodes the data as a QR `BitMatrix` of the given size, then turns each module into one
     * opaque ARGB pixel: black where set, white where clear. Both callers pass 256 for both sides.
     */
    public static Bitmap createQRCode(String qrCodeData, Map<EncodeHintType, Object> hintMap, int height, int width) throws WriterException, IOException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Converting to UTF-8 bytes and back yields the same string for valid text; the hints
        // decide the error-correction level and the margin.
        BitMatrix matrix = multiFormatWriter.encode(new String(qrCodeData.getBytes(ENCODING), ENCODING), BarcodeFormat.QR_CODE, height, width, hintMap);
        // Pixels are stored row by row, so (x, y) maps to y * width + x. With width 256, (3, 2)
        // lands at index 515.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    //黑色块像素设置
                    pixels[y * width + x] = 0xff000000;
                } else {
                    //空白块像素设置
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because each row in `pixels` is exactly `width` entries
        // long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }




    /**
     * 截屏
     *
     * @param view 要保存图片的控件
     * @return 获取 Bitmap 对象，可保存成文件
     */
    public static Bitmap captureView(View view) {
        // Uses the view's current laid-out size. Before layout, width or height is 0, and
        // `Bitmap.createBitmap` throws `IllegalArgumentException`.
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);
        // Renders the view and its children into the bitmap as they appear now, including the QR
        // code and texts set by the share-text callback.
        view.draw(canvas);
        return bm;
    }


    // 显示总收益
    private void loadTotalMoney() {
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user"), null);
        HttpTool.get(getActivity(), url,
                new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        // Walks data → user_info → account; any missing level throws and stops the
                        // callback.
                        json = json.getJSONObject("data").getJSONObject("user_info").getJSONObject("account");
                        double money = json.getDouble("money");
                        double withdrawal = json.getDouble("withdrawal");
                        TextView tv = (TextView) Student.this.findViewById(R.id.total_money);
                        // Shows the sum of the current balance and amounts already withdrawn. For
                        // example, money 12.5 plus withdrawal 7.5 gives 20.0, which is then
                        // formatted by `AppUtil.simplifyNumber`.
                        tv.setText("我在66联盟赚了：￥" + AppUtil.simplifyNumber(money + withdrawal));
                    }
                });
    }



    @Override
    public void onClick(View v) {
        // The three ids are distinct, so at most one of these independent checks matches a click.
        if (v.getId() == R.id.i_student_btn_bind) {
            // 一键收徒
            share();
        }
        if (v.getId() == R.id.i_student_btn_bind_2) {
            // 分享图片
            Bitmap bitmap = captureView(findViewById(R.id.pic_shoutu));
            // Shares a snapshot of the `pic_shoutu` area. If pressed before the share-text request
            // returns, the snapshot lacks the QR code and text.
            WeixinUtil.shareImg(getWxApi(), bitmap);
        }
        if (v.getId() == R.id.studentwd) {
           Intent intent = new Intent(getActivity(),Studentwd.class);
           startActivity(intent);
        }
    }
}
