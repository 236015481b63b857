/*
 * Subclasses fill task, tid and need_upload_img_count by calling initTask on the JSON that go put
 * into the intent. They submit or give up through HttpTool, with URLs built by LoginInfo.getUrl,
 * and both success paths end in the subclass's toIndex. Methods that may be entered off the UI
 * thread post their UI work with runOnUiThread. preChosenImgPath lives only in this activity
 * instance, so the recent-screenshot offer can come back after the page is recreated.
 */
package com.pelsaro.and.liuliu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pelsaro.and.liuliu.activity.common.ShowNetImg;
import com.pelsaro.and.liuliu.thread.ImgThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 任务页面的基类：任务数据在页面间传递（go / initTask），放弃、提交任务，截图上传的显示，
 * 首页的公告、客服微信、今日数据，记录页的任务编号和截图。
 * 网页桥（register_js）的方法在 JavaBridge 线程调用这里的方法，界面操作都转到主线程。
 */
public abstract class BaseTaskActivity extends BaseActivity {

    /** 截图多久以内算「刚刚的截图」 */
    private static final long PRE_CHOOSE_IMG_MAX_AGE = 30 * 60 * 1000L;

    protected String tid;
    protected JSONObject task;
    /** 2：已去第三方应用做任务，回来时进入下一步 */
    protected int ui = 1;
    /**
     * Server paths of the uploaded screenshots, shown by showUploadImg; blank ones are skipped.
     */
    protected String upload_img1;
    protected String upload_img2;
    /** 当前上传第几张（1/2） */
    protected int upload_cur = 1;
    /**
     * Set by initTask from upload_img_amount, or 1 when the task does not give it.
     */
    protected int need_upload_img_count;

    private String preChosenImgPath;

    /**
     * 回到本类任务首页
     */
    protected abstract void toIndex();

    /**
     * 显示任务要求
     */
    protected abstract void setTaskRequire(JSONObject task);

    /**
     * 打开下一步页面，带上任务（json）
     */
    protected void go(final JSONObject task, final Class<?> cls) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task travels as its JSON text under "task", which initTask parses back in
                // the opened page; request code 1 is the only one used here.
                Intent intent = new Intent(getActivity(), cls);
                intent.putExtra("task", task.toString());
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 读取 go() 带来的任务
     */
    protected void initTask() {
        // A missing or malformed "task" extra throws inside this try block, is logged, and leaves
        // task, tid and need_upload_img_count as they were, so task stays null on a fresh
        // activity.
        try {
            task = new JSONObject(getIntent().getStringExtra("task"));
            tid = task.optString("tid");
            need_upload_img_count = task.optInt("upload_img_amount", 1);
            setTaskRequire(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 放弃任务：确认后请求放弃接口，回到任务首页
     */
    protected void giveupTask(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.confirm(getActivity(), "确定放弃这个任务吗？", new Runnable() {
                    @Override
                    public void run() {
                        // Runs only after the user confirms; tid is sent as a query parameter, so
                        // it must already have been set by initTask.
                        HttpTool.get(getActivity(), LoginInfo.getUrl(getActivity(), url, "tid=" + tid), new HttpTool.Run() {
                            @Override
                            public void if100000(JSONObject json) throws Exception {
                                Toast.makeText(getApplicationContext(), "已放弃任务", Toast.LENGTH_SHORT).show();
                                toIndex();
                            }

                            @Override
                            public void ifelse(JSONObject json) throws Exception {
                                Alert.alert(getActivity(), "放弃失败：" + json.optString("msg"));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 提交任务（url 已带 tid、imgs），成功后回到任务首页
     */
    protected void submitTask(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpTool.get(getActivity(), url, new HttpTool.Run() {
                    @Override
                    public void if100000(JSONObject json) throws Exception {
                        Toast toast = Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG);
                        // A long, centered toast marks success here, unlike the short default
                        // toast shown when a task is given up.
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        toIndex();
                    }

                    @Override
                    public void ifelse(JSONObject json) throws Exception {
                        Alert.alert(getActivity(), "提交失败：" + json.optString("msg"));
                    }
                });
            }
        });
    }

    /**
     * 相册里有刚刚的截图时，问是否直接上传它
     */
    protected void showPreChooseImg(final UploadUtil uu) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Runs on the UI thread, including the MediaStore query; latestImage returns null
                // when storage read permission is missing.
                final File file = latestImage();
                if (file == null) {
                    return;
                }
                String path = file.getPath();
                // 同一张图只问一次；已经提交过的图不再问
                if (path.equals(preChosenImgPath) || path.equals(SPUtil.getSubmitImagPath(getActivity()))) {
                    return;
                }
                // Recorded before the dialog opens, so choosing 自己选图 still counts as asked and the
                // same file is not offered again.
                preChosenImgPath = path;
                Alert.confirm(getActivity(), "检测到你刚刚的截图，是否直接上传？", new Runnable() {
                    @Override
                    public void run() {
                        uu.upload(getActivity(), file);
                    }
                }, null, new Alert.AlertOptions().setYesTips("上传").setNoTips("自己选图"));
            }
        });
    }

    /**
     * 相册中最新的一张图（PRE_CHOOSE_IMG_MAX_AGE 以内），没有则 null
     */
    private File latestImage() {
        // Before Android 6.0 the permission is granted at install, so only M and later need the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Sorted newest first by DATE_ADDED, and only the first row is examined, so when the
            // newest entry's file is gone, null is returned without looking at the next row.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds. An image
                // added 10 minutes ago is 600,000 ms old and qualifies; one added 40 minutes ago
                // is 2,400,000 ms old, over the 1,800,000 ms limit.
                long added = cursor.getLong(1) * 1000;
                if (path != null && System.currentTimeMillis() - added < PRE_CHOOSE_IMG_MAX_AGE) {
                    File file = new File(path);
                    if (file.isFile()) {
                        return file;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 在 iv1 / iv2 显示已上传的截图
     */
    protected void showUploadImg() {
        showImg(R.id.iv1, upload_img1);
        showImg(R.id.iv2, upload_img2);
    }

    private void showImg(int id, String img) {
        View v = findViewById(id);
        // Missing views and blank paths are skipped, so a task with one image leaves iv2
        // untouched.
        if (v instanceof ImageView && AppUtil.isNotBlank(img)) {
            new ImgThread(AppUtil.getImgUrl(img), (ImageView) v, null).go();
        }
    }

    /**
     * 示例图（任务的 demo_imgs），watermark：加「示例图」水印；点图看大图
     */
    protected void loadDemoImgs(final boolean watermark) throws Exception {
        View v = findViewById(R.id.demo_imgs);
        if (!(v instanceof LinearLayout)) {
            return;
        }
        // task must already have been set by initTask; a task without demo_imgs leaves the
        // container as it is.
        JSONArray imgs = task.optJSONArray("demo_imgs");
        if (imgs == null) {
            return;
        }
        LinearLayout wrap = (LinearLayout) v;
        // Cleared first, so calling this again replaces the images instead of adding to them.
        wrap.removeAllViews();
        for (int i = 0; i < imgs.length(); i++) {
            final String url = imgs.getString(i);
            ImageView iv = new ImageView(this);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // In a horizontal row each image gets width 0 and weight 1, so n images share the
            // width equally; in a column each image takes the full width. Height follows the image
            // through adjustViewBounds.
            if (wrap.getOrientation() == LinearLayout.HORIZONTAL) {
                iv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            } else {
                iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // The padding is 4 px, not dp, so it is the same pixel size at every density.
            iv.setPadding(4, 4, 4, 4);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowNetImg.go(getActivity(), url, watermark);
                }
            });
            wrap.addView(iv);
            // All watermarked images share the one cached bitmap from getWatermarkBitmap; the
            // full-size viewer gets only the flag.
            new ImgThread(url, iv, watermark ? getWatermarkBitmap() : null).go();
        }
    }

    /**
     * 公告（接口 data.notice），没有公告时隐藏
     */
    protected void loadNotice(String url) {
        HttpTool.get(getActivity(), LoginInfo.getUrl(getActivity(), url, null), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                View v = findViewById(R.id.notice);
                if (!(v instanceof TextView)) {
                    return;
                }
                // getJSONObject throws out of if100000 when data is missing; a missing notice
                // counts as blank and hides the view.
                String notice = json.getJSONObject("data").optString("notice");
                if (AppUtil.isBlank(notice)) {
                    v.setVisibility(View.GONE);
                } else {
                    ((TextView) v).setText(notice);
                    v.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 客服微信号（type：2 KS，3 小红薯），点击复制
     */
    protected void loadKefuWx(int type) {
        // type is appended as a query parameter through LoginInfo.getUrl.
        String url = LoginInfo.getUrl(getActivity(), api("/v4/version/kefu_wx"), "type=" + type);
        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                View v = findViewById(R.id.kefu_wx);
                if (!(v instanceof TextView)) {
                    return;
                }
                final String wx = json.getJSONObject("data").optString("wx");
                if (AppUtil.isBlank(wx)) {
                    v.setVisibility(View.GONE);
                    return;
                }
                ((TextView) v).setText("客服微信：" + wx + "（点击复制）");
                v.setVisibility(View.VISIBLE);
                // The listener captures this response's wx; a later load replaces both the text
                // and the listener.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtil.copy(getActivity(), wx);
                    }
                });
            }
        });
    }

    /**
     * 今日数据：完成数、积分
     */
    protected void setTotalData(JSONObject data) {
        try {
            // get keeps the JSON type of today_task_amount, and setText turns the value into text.
            setText(R.id.today_task_amount, data.get("today_task_amount"));
            // Example: a today_task_coin of 0.0123 becomes 123.0 before simplifyNumber. A missing
            // key throws and is logged; if only the coin is missing, the amount set on the line
            // above stays.
            setText(R.id.today_task_coin_check, AppUtil.simplifyNumber(data.getDouble("today_task_coin") * 10000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据说明
     */
    protected void alertDataExplain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alert.alert(getActivity(), "1、今日完成：今天已提交的任务数\n\n2、今日积分：今天已提交任务的积分，审核通过后到账\n\n3、审核时间为72小时内，请耐心等待");
            }
        });
    }

    /**
     * 显示任务编号
     */
    protected void showTid(String tid) {
        View v = findViewById(R.id.tid);
        if (v instanceof TextView) {
            ((TextView) v).setText("任务编号：" + tid);
        } else {
            // Pages without a tid view show the number as the action bar subtitle instead, which
            // replaces the user ID set by showUid.
            setActionBarSubtitle("任务编号：" + tid);
        }
    }

    /**
     * 任务编号的后5位（不足5位前面补0）
     */
    protected String tidTo5(String tid) {
        if (tid == null) {
            return "";
        }
        // Examples: "1234567" gives "34567", "42" gives "00042", a 5-character id is returned as
        // it is, and null gives an empty string.
        if (tid.length() > 5) {
            return tid.substring(tid.length() - 5);
        }
        StringBuilder sb = new StringBuilder(tid);
        while (sb.length() < 5) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 把 &lt;img src="..."/&gt; 显示到 TextView（图片在子线程下载）
     */
    protected void showHtmlImg(final TextView tv, final String html) {
        // Html.fromHtml calls getDrawable synchronously for each img, and each call downloads with
        // url2Bitmap, so the whole parse runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Spanned sp = Html.fromHtml(html, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Bitmap bm = AppUtil.url2Bitmap(source);
                        // A failed download returns null for that img, and the parse carries on.
                        if (bm == null) {
                            return null;
                        }
                        BitmapDrawable d = new BitmapDrawable(getResources(), bm);
                        // The image is sized to the TextView's content width, or to half the
                        // screen if the view has not been laid out yet and its width is 0.
                        int w = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                        if (w <= 0) {
                            w = getDmWidth() / 2;
                        }
                        // Height keeps the aspect ratio: w = 500 with a 1000×600 image gives
                        // 500×600/1000 = 300; max(1, ...) prevents division by zero.
                        int h = w * bm.getHeight() / Math.max(1, bm.getWidth());
                        d.setBounds(0, 0, w, h);
                        return d;
                    }
                }, null);
                // setText is posted back to the UI thread because views can only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv.setText(sp);
                    }
                });
            }
        }).start();
    }
}
