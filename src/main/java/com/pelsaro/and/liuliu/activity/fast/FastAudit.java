/*
 * Shows one of several verification states passed in by go and, in the upload state, lets the user
 * pick a screenshot, upload it and submit it. onCreate reads check_status (and the reason when it
 * is 3) from the intent extras and calls showPage, which chooses which views to reveal and which
 * listeners to attach. The picker result travels through onRequestPermissionsResult and
 * onActivityResult into uu, whose postFile uploads the file and stores the response in
 * upload_img1. submitTask then sends that value to the server. Back and up both route through
 * onSupportNavigateUp.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.ShowLocalImg;
import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class FastAudit extends Fast {

    /**
     * Stays -1 when the activity starts without extras, because showPage is then never called and
     * the layout keeps its default look.
     */
    private int check_status = -1;
    /**
     * Read only when check_status is 3; in every other state it stays null.
     */
    private String check_err_cause;

    /**
     * Starts this screen with the state packed as extras; the failed-state retry button calls it
     * with 0 and null to reopen the upload form.
     */
    public static void go(Activity act, int check_status, String check_err_cause) {
        Bundle bd = new Bundle();
        bd.putInt("check_status", check_status);
        bd.putString("check_err_cause", check_err_cause);

        Intent intent = new Intent(act, FastAudit.class);
        intent.putExtras(bd);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fast_audit);

        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            check_status = bundle.getInt("check_status");
            // The reason is read only for the failed state, the only state that displays it.
            if (check_status == 3) {
                check_err_cause = bundle.getString("check_err_cause");
            }
            showPage();
        }

        // The guide image link works in every state, so it is wired outside showPage.
        findViewById(R.id.to_mp4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowNetImg.go(getActivity(), "https://img2.app.example/apk66/guide_ks.png", false);
            }
        });
    }

    private void showPage() {
        TextView tv25 = (TextView) findViewById(R.id.textView25);
        ImageView iv = (ImageView) findViewById(R.id.user_example);

        TextView textView6_tips = (TextView) findViewById(R.id.textView6_tips);
        ImageView user_upload = (ImageView) findViewById(R.id.iv1);
        Button btn1 = (Button) findViewById(R.id.btn1);

        TextView line = (TextView) findViewById(R.id.d_start_line2);
        Button subBtn = (Button) findViewById(R.id.d_start_btn1);
        Button openBtn = (Button) findViewById(R.id.d_start_btn3);
        TextView tv27 = (TextView) findViewById(R.id.textView27);

        // State 0 is the only one that exposes the upload and submit controls. The other states
        // only change the heading text and colour, and state 3 also shows the reason and a retry
        // button.
        if (check_status == 0) {
            tv25.setText("请上传个人中心截图");

            iv.setVisibility(View.VISIBLE);
            textView6_tips.setVisibility(View.VISIBLE);
            user_upload.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            subBtn.setVisibility(View.VISIBLE);
            openBtn.setVisibility(View.VISIBLE);
            tv27.setVisibility(View.INVISIBLE);

            // The sample picture is shown with the watermark from getWatermarkBitmap drawn at its
            // top-left corner, while tapping it opens the plain drawable.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user_fast);
            bm = AppUtil.addWatermark(bm, getWatermarkBitmap(), 0, 0);
            iv.setImageBitmap(bm);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowLocalImg.go(getActivity(), R.drawable.user_fast, true);
                }
            });


            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the photo request; the chosen file is handled by uu, whose postFile
                    // uploads it.
                    uu.openPhoto(getActivity());
                }
            });

            subBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitTask();
                }
            });

            openBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open();
                }
            });

        } else if (check_status == 1) {
            tv25.setText("审核中，请稍等会！");

        } else if (check_status == 2) {
            tv25.setText("您已通过验证，可以做任务了！");
            tv25.setTextColor(getResources().getColor(R.color.green));

        } else if (check_status == 3) {
            tv25.setText("您没有通过资质验证");
            tv25.setTextColor(getResources().getColor(R.color.red));

            tv27.setText("原因：" + check_err_cause);
            tv27.setVisibility(View.VISIBLE);

            Button rbtn = (Button) findViewById(R.id.d_start_btn2);
            rbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reopens this screen in state 0 and closes the current one, so going back
                    // does not return to the failed page.
                    FastAudit.go(getActivity(), 0, null);
                    finish();
                }
            });
            rbtn.setVisibility(View.VISIBLE);
        } else {
            // Any other value is shown as a raw number; for example, 5 gives "check_status: 5".
            tv25.setText("check_status: " + check_status);
        }

    }

    /**
     * Uploads the picked file. A blank response shows a toast and leaves upload_img1 unchanged;
     * otherwise the response is kept as the uploaded image reference and shown through
     * showUploadImg.
     */
    private UploadUtil uu = new UploadUtil() {
        @Override
        public void postFile(File file) {
            UploadThread ut = new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
                @Override
                protected void after(String data) {
                    if (AppUtil.isBlank(data)) {
                        Toast.makeText(getApplicationContext(),"图片上传失败，请重新上传",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // submitTask reads this value, so an upload must finish here before a submit
                    // can go through.
                    upload_img1 = data;
                    showUploadImg();
                }
            };
            ut.go(100L);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // uu gets the permission result first so it can continue a photo request it started.
        uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image comes back here; without forwarding it to uu, nothing would be
        // uploaded.
        uu.onActivityResult(this, requestCode, resultCode, data);

    }

    private void submitTask() {
        // Blocks a submit before any upload has finished, including after a failed upload.
        if (AppUtil.isBlank(upload_img1)) {
            Alert.alert(getActivity(), "请上传截图，再提交");
            return;
        }

        // The stored upload response becomes the imgs query value, for example "imgs=abc.jpg".
        // LoginInfo.getUrl builds the full request URL around it.
        String use_html = "imgs=" + upload_img1;
        String url = LoginInfo.getUrl(getActivity(), api("/v4/user/update_kuaishou"), use_html);
        // HttpTool calls if100000 or ifelse depending on the response. On if100000 a centered
        // toast is shown and the screen closes.
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject result) {
                Toast toast = Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                finish();
            }

            @Override
            public void ifelse(JSONObject result) {
                // If reading "msg" throws, the exception is only printed and msg stays null, so
                // the alert reads "提交失败：null". A null msg is replaced by the whole result as text.
                String msg = null;
                try {
                    msg = result.getString("msg");
                    if (msg == null) {
                        msg = "" + result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Alert.alert(getActivity(), "提交失败：" + msg);
            }
        });
    }


    /**
     * In state 3, up leads to MainActivity; in every other state the screen just closes. Returns
     * true so the navigation counts as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (check_status == 3) {
            AppUtil.redirectToActivity(getActivity(), MainActivity.class);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onSupportNavigateUp so that back and up act the same, and the
        // true it returns consumes the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return onSupportNavigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }
}
