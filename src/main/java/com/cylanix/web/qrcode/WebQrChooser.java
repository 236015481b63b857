/*
 * Runs the QR flow for web images. A long press on an image in a WebView, or an explicit recognize
 * call, records the image URL and asks for storage permission; once it is granted, Glide loads the
 * bitmap and a QrDecodeTask decodes it on a single background thread. The result returns through
 * onRecognized, which can drop non-QR images that the ContentAccept rejects, then on the main
 * thread either shows a ScanMenuDialog or saves at once. Menu choices save the bitmap to a new
 * file, falling back to downloading the URL, then open the app for type 2 or 3, sometimes after a
 * tip dialog that ScanPreferences can switch off. Request state lives in fields that later steps
 * read back instead of receiving it as arguments.
 */
package com.cylanix.web.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cylanix.web.qrcode.permission.PermissionCallback;
import com.cylanix.web.qrcode.permission.PermissionRequester;
import com.cylanix.web.qrcode.permission.SettingsOpener;
import com.cylanix.web.qrcode.task.DownloadTask;
import com.cylanix.web.qrcode.task.QrDecodeTask;
import com.cylanix.web.qrcode.task.SaveBitmapTask;
import com.cylanix.web.qrcode.task.SaveCallback;
import com.cylanix.web.qrcode.menu.MenuActionListener;
import com.cylanix.web.qrcode.menu.ScanMenuDialog;
import com.cylanix.web.qrcode.util.DecodeThreadFactory;
import com.cylanix.web.qrcode.util.ImageFileUtil;
import com.cylanix.web.qrcode.util.MainThreadPoster;
import com.cylanix.web.qrcode.util.QrLog;
import com.cylanix.web.qrcode.util.ScanPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WebQrChooser implements QrResultListener, PermissionCallback, MenuActionListener {

    private static final String TAG = WebQrChooser.class.getSimpleName();

    /**
     * Single-thread pool built in the constructor; all decode, save and download tasks queue here.
     */
    private ExecutorService executor;
    private Context context;
    /**
     * Bitmap from the latest onRecognized that was not dropped; saveQrImage writes it to disk.
     */
    private Bitmap bitmap;
    /**
     * Decoded text that onRecognize shows as a toast; empty or null text shows nothing.
     */
    private String resultText;
    /**
     * Created lazily on the first save and reused afterwards; only touched inside runnables routed
     * to the main thread.
     */
    private ProgressDialog progressDialog;
    /**
     * URL of the image to handle: it is loaded by Glide, passed to the ContentAccept filter, and
     * downloaded again if writing the bitmap fails.
     */
    private String imageUrl;
    /**
     * Optional filter; when null, every non-QR image still goes on to showResult.
     */
    private ContentAccept contentAccept;
    /**
     * Only recognize() changes it, so long presses reuse whatever value the last recognize call
     * left.
     */
    private boolean showTip = true;//默认提示弹窗
    /**
     * Handed to ScanMenuDialog and used by saveQrImage when no menu is shown; openPaymentApp acts
     * only on 2 or 3.
     */
    private final int payType;

    public WebQrChooser(Context context, int payType){
        this.context = context;
        this.payType = payType;
        // There is one worker thread, so decode, save and download tasks run one at a time in the
        // order they were queued. It ends when idle for a minute, so a discarded chooser is not
        // kept alive by it.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new DecodeThreadFactory());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    /**
     * Stores the filter first, then, only for image hit types, stores the image URL and starts a
     * permission request. Nothing is loaded here; onGranted does that. The result is true only
     * when requestPermission reports true.
     */
    public boolean handleLongClick(WebView webView, ContentAccept accept) {
        this.contentAccept = accept;
        if (webView == null) {
            return false;
        }
        WebView.HitTestResult hitResult = webView.getHitTestResult();
        if (hitResult == null) {
            return false;
        }
        boolean supportMode = false;
        // Only plain images and images inside links qualify; every other hit type leaves
        // supportMode false and the press is not consumed.
        switch (hitResult.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                supportMode = true;
                break;
        }

        if (!supportMode) {
            return false;
        }
        // For these hit types getExtra gives the image source URL, which may be empty; onGranted
        // and loadImage then stop without loading.
        imageUrl = hitResult.getExtra();

        PermissionRequester requester = new PermissionRequester();
        boolean check = requester.requestPermission(webView.getContext(), this);
        if (!check) {
            return false;
        }
        return true;
    }

    /**
     * Glide fetches and decodes the URL asynchronously; when the bitmap is ready, a decode task is
     * queued on the single worker with this chooser as its result listener.
     */
    private void loadImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        Glide.with(context).asBitmap().load(imgUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        executor.execute(new QrDecodeTask(resource, WebQrChooser.this));
                    }
                });
    }

    /**
     * 二维码识别结果回调
     */
    @Override
    public void onRecognized(Bitmap bitmap, int qrCodeType, String resultText) {
        // A non-QR image is dropped only when a filter exists and rejects imageUrl; with no
        // filter, or one that accepts, it still reaches showResult with whatever bitmap and text
        // came back.
        if (qrCodeType == QrDecodeTask.TYPE_NONE) {
            Log.d(TAG, "not a qrCode img.");
            if (contentAccept != null && !contentAccept.accept(imageUrl)) {
                QrLog.e(TAG, "该内容不在处理范围之内");
                return;
            }
        }
        // Stored before posting, so showResult and the later menu actions read this result.
        this.bitmap = bitmap;
        this.resultText = resultText;
        // showResult shows dialogs, so it has to run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult();
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        runOnUiThreadDelayed(runnable, 0);
    }

    /**
     * Off the main thread, the runnable is posted through MainThreadPoster with the delay. On the
     * main thread it runs at once and synchronously, so the delay is not applied, and any
     * exception is printed instead of reaching the caller.
     */
    private void runOnUiThreadDelayed(Runnable runnable, final long delay) {
        if (runnable == null) {
            return;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            MainThreadPoster.postDelayed(runnable, delay);
        } else {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showResult() {
        QrLog.d(TAG, "processRecognizeResult");

        // Hosting the menu needs a FragmentActivity context; any other context ends the flow
        // silently, even when showTip is false.
        if (!(context instanceof FragmentActivity)){
            return;
        }
        FragmentActivity activity = (FragmentActivity)context;
        if (showTip) {
            // The menu is given this chooser, which implements MenuActionListener through
            // onRecognize, onWxScan, onAlipayScan and onCancel.
            ScanMenuDialog menuDialog = ScanMenuDialog.newInstance(this, payType);
            menuDialog.show(activity.getSupportFragmentManager(), TAG);
        } else {
            // Without the menu, the save-and-open path runs at once with payType; for example,
            // payType 1 saves the image and then only logs in openPaymentApp.
            saveQrImage(payType);
        }
    }

    @Override
    public void onRecognize(final DialogFragment dialogFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(dialogFragment);
                if (!TextUtils.isEmpty(resultText)) {
                    Toast.makeText(context, resultText, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onWxScan(final DialogFragment dialogFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(dialogFragment);
                saveQrImage(2);
            }
        });
    }

    @Override
    public void onAlipayScan(final DialogFragment dialogFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(dialogFragment);
                saveQrImage(3);
            }
        });
    }

    /**
     * Writes the current bitmap to a new file path on the worker thread while the progress dialog
     * shows. On success the dialog is hidden and the app for the type opens; on failure the dialog
     * stays up and saveRemoteImage downloads imageUrl instead.
     */
    private void saveQrImage(final int type) {
        String saveImagePath = ImageFileUtil.newImageFilePath();
        // With no path there is nowhere to write, so a toast reports the failure and no task or
        // dialog starts.
        if (TextUtils.isEmpty(saveImagePath)) {
            Toast.makeText(context, "存储图片失败", Toast.LENGTH_SHORT).show();
            return;
        }

        showSavingProgress();

        SaveBitmapTask task = new SaveBitmapTask(context, saveImagePath, bitmap, new SaveCallback() {
            @Override
            public void onSuccess() {
                // Both callbacks go through runOnUiThread, so dialog work and activity starts
                // happen on the main thread whichever thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSavingProgress();
                        openPaymentApp(type);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveRemoteImage(type);
                    }
                });
            }
        });
        executor.execute(task);
    }

    /**
     * Fallback that downloads imageUrl to another new file path, hides the progress dialog once
     * the download ends, and opens the app only on success.
     */
    private void saveRemoteImage(final int type) {
        final String saveImagePath = ImageFileUtil.newImageFilePath();
        if (TextUtils.isEmpty(saveImagePath)) {
            Toast.makeText(context, "存储图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        executor.execute(new DownloadTask(context, imageUrl, saveImagePath, new SaveCallback() {
            @Override
            public void onSuccess() {
                // hideSavingProgress routes itself to the main thread, so it can be called
                // directly here.
                hideSavingProgress();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openPaymentApp(type);
                    }
                });

            }

            @Override
            public void onFailure() {
                hideSavingProgress();
            }
        }));
    }

    @Override
    public void onCancel(DialogFragment dialogFragment) {
        dismissDialog(dialogFragment);
    }

    /**
     * Tolerates null. dismissAllowingStateLoss lets the dismissal go ahead even after the activity
     * has saved its state, and any exception is only printed.
     */
    private void dismissDialog(final DialogFragment dialogFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogFragment != null) {
                    try {
                        dialogFragment.dismissAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps one dialog per chooser and skips show when it is already visible, so repeated saves do
     * not stack dialogs; an exception from show is only printed.
     */
    private void showSavingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle("正在保存图片");
                }
                if (!progressDialog.isShowing()) {
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void hideSavingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only types 2 and 3 act: when ScanPreferences.isEnabled for the type, a tip dialog comes
     * first and its button opens the app; otherwise the app opens at once. Any other type is only
     * logged.
     */
    private void openPaymentApp(final int type) {
        if (type == 2 || type == 3) {
            if (ScanPreferences.isEnabled(context, type)) {
                View view = createTipView(context, type);

                Dialog dialog = new AlertDialog.Builder(context)
                        .setView(view)
                        .show();

                // The buttons are bound once the dialog exists, because the open button must
                // dismiss this same instance.
                bindTipButtons(dialog, view, type);
            } else {
                if (type == 2) {
                    openWeChat();
                } else if (type == 3) {
                    openAlipay();
                }
            }
        } else {
            Log.d(TAG, "非微信或支付宝方式");
        }
    }

    /**
     * Inflates the tip layout and picks the message by type: 3 gets the ali_pay string, any other
     * type the wx string.
     */
    private View createTipView(Context context, int type) {
        View view = View.inflate(context, R.layout.wq_scan_tip, null);

        ((TextView) view.findViewById(R.id.wq_scan_tip_message))
                .setText(type == 3 ? R.string.wq_scan_tip_message_ali_pay
                        : R.string.wq_scan_tip_message_wx);

        return view;
    }

    private void bindTipButtons(final Dialog dialog, final View view, final int type) {
        TextView noTipView = (TextView) view.findViewById(R.id.wq_scan_tip_no_tip);
        final TextView openView = (TextView) view.findViewById(R.id.wq_scan_tip_open);

        // Disables the tip for this type, then reuses the open button's handler through
        // performClick, so this button also dismisses the dialog and launches the app.
        noTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanPreferences.disable(context, type);
                openView.performClick();
            }
        });

        // Any type other than 2 gets the second label, matching createTipView's choice.
        openView.setText(type == 2 ? "打开微信扫一扫"
                : "打开支付宝扫一扫");
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (type == 2) {
                    openWeChat();
                } else if (type == 3) {
                    openAlipay();
                }
            }
        });
    }

    private void openWeChat() {
        // A null launch intent means the package is not installed; this is reported by toast and
        // nothing starts.
        Intent i = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (i == null) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        i.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        context.startActivity(i);
    }

    private void openAlipay() {
        // A custom URI scheme is launched; when nothing handles it, startActivity throws
        // ActivityNotFoundException, which is caught here and turned into a toast.
        try {
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "请先安装支付宝", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGranted() {
        QrLog.d(TAG, "授权成功");
        // Once permission is granted, the flow goes on by loading the stored imageUrl; an empty
        // URL ends it quietly.
        if (!TextUtils.isEmpty(imageUrl)) {
            loadImage(imageUrl);
        }
    }

    @Override
    public void onDenied() {
        QrLog.d(TAG, "授权失败");
        // Explains that the storage permission is missing and offers SettingsOpener; either button
        // only dismisses, so the current request ends here.
        new android.app.AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("设备读写存储卡权限被限制，该功能无法使用")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsOpener.open(context);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Programmatic entry: stores the URL, filter and showTip, then asks for permission; loading
     * follows in onGranted. WQRecognizer calls this from a runnable posted to the main thread.
     */
    public void recognize(final String url,final boolean showTip, final ContentAccept accept) {
        imageUrl = url;
        contentAccept = accept;
        this.showTip = showTip;
        PermissionRequester requester = new PermissionRequester();
        requester.requestPermission(context, this);
    }
}
