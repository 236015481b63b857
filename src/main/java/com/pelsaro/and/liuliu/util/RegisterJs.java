/*
 * Lets the page shown in a WebView call into the app: each method annotated with
 * JavascriptInterface is one entry point the page calls by name, in any order. Most entry points
 * start an Activity from the held activity, sometimes with an extra. Others return login state,
 * fixed app values or stored preferences straight to the caller. httpGet, alert, confirm and
 * confirmStyle take a JavaScript expression from the page and later run it with
 * evaluateJavascript. They do this on the UI thread, because WebView must be driven from there
 * while bridge methods are called on another thread. The activity and WebView given to the
 * constructor are the only state, shared by every method.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.BaseTaskActivity;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.common.ActionCenterActivity;
import com.pelsaro.and.liuliu.activity.common.ActionDetailActivity;
import com.pelsaro.and.liuliu.activity.common.IDCardActivity;
import com.pelsaro.and.liuliu.activity.common.MyLinkActivity;
import com.pelsaro.and.liuliu.activity.common.NoticeWeixinSubscribe;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinHistoryListActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinInstallActivity;
import com.pelsaro.and.liuliu.activity.fast.FastHistoryListActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastInstallActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanHistoryListActivity;
import com.pelsaro.and.liuliu.activity.huoshan.HuoshanIndex;
import com.pelsaro.and.liuliu.activity.index.CapitalActivity;
import com.pelsaro.and.liuliu.activity.index.Kefu;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.activity.index.VersionReceiver;
import com.pelsaro.and.liuliu.activity.pdd.PddHistoryListActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotHistoryList;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoHistoryListActivity;
import com.pelsaro.and.liuliu.activity.taobao.TaobaoIndexActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskHistoryActivity;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.event.LogoutEvent;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.ads.RewardVideoHelper;
import com.syvalio.api.NIMApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class RegisterJs {
    /**
     * Host screen. It is the Context for every Intent, dialog, preference read and broadcast, and
     * the target of runOnUiThread. previewImg also casts it to BaseActivity.
     */
    private Activity activity;
    /**
     * Page that receives callback expressions through evaluateJavascript. Only httpGet and the
     * alert and confirm callbacks use it.
     */
    private WebView wv;

    public RegisterJs(Activity activity, WebView wv) {
        this.activity = activity;
        this.wv = wv;
    }

    @JavascriptInterface
    public void showAdv(String name, final int delay1, final int delay2) {
        // new Handler() binds to the looper of the thread calling showAdv, so both delays are
        // timed there while every view change is handed to the UI thread. Example: delay1=1000 and
        // delay2=5000 show the ad about 1 s after the call and hide it about 5 s later, 6 s after
        // the call.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wrapper is made visible before the ad is placed in the inner frame.
                        // Both ids must exist in the host layout, or findViewById returns null
                        // here.
                        activity.findViewById(R.id.frameLayout_adv_wrap).setVisibility(View.VISIBLE);
                        AdvertUtil.showAd(activity, name, (FrameLayout) activity.findViewById(R.id.frameLayout_adv));
                        // The hide timer is only posted once the ad is shown, so delay2 measures
                        // how long it stays up, not the time since the call.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.findViewById(R.id.frameLayout_adv_wrap).setVisibility(View.GONE);
                                    }
                                });
                            }
                        },delay2);

                    }
                });
            }
        },delay1);
    }

    @JavascriptInterface
    public boolean isLogin() {
        return LoginInfo.isLogin(activity);
    }

    @JavascriptInterface
    public void mainToLogin() {
        AppUtil.goToLogin(activity);
    }

    @JavascriptInterface
    public void toNotice() {
        Intent intent = new Intent(activity, NoticeWeixinSubscribe.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toDouyin() {
        // Routes on whether the named package is installed: if it is missing, the install screen
        // opens; otherwise the index screen opens. toKS follows the same pattern with its own
        // package and screens.
        if (! AppUtil.isAppInstalled(activity, "com.ss.android.ugc.aweme")) {
            Intent intent = new Intent(activity, DouyinInstallActivity.class);
            activity.startActivity(intent);
        }else{
            Intent intent = new Intent(activity, DouyinIndexActivity.class);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void toKS() {
        if (! AppUtil.isAppInstalled(activity, "com.smile.gifmaker")) {
            Intent intent = new Intent(activity, FastInstallActivity.class);
            activity.startActivity(intent);
        }else{
            Intent intent = new Intent(activity, FastIndexActivity.class);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void toHS() {
        Intent intent = new Intent(activity, HuoshanIndex.class);
        // Only this entry adds openAdvert=true. The receiving screen decides what to do with it.
        intent.putExtra("openAdvert", true);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toPDD() {
        Intent intent = new Intent(activity, PddIndexActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toBook() {
        Intent intent = new Intent(activity, BookIndexActivity.class);
        activity.startActivity(intent);
    }
    
    @JavascriptInterface
    public void shot() {
        Intent intent = new Intent(activity, ShotIndex.class);
        activity.startActivity(intent);
    }
    
    @JavascriptInterface
    public void taobao() {
        Intent intent = new Intent(activity, TaobaoIndexActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toWxvideo() {
        Intent intent = new Intent(activity, WXTaskIndexActivity.class);
        activity.startActivity(intent);
    }
    
    @JavascriptInterface
    public void comment() {
        Intent intent = new Intent(activity, CommentIndexActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toNews() {
        Intent intent = new Intent(activity, MainActivity.class);
        // toNews, toStudent and toPersonFragment all start MainActivity and differ only in the
        // fragmentTag extra: 1, 2 or 3.
        intent.putExtra("fragmentTag", 1);
        activity.startActivity(intent);
    }
    @JavascriptInterface
    public void toStudent() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("fragmentTag", 2);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toPersonFragment() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("fragmentTag", 3);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toLink() {
        Intent intent = new Intent(activity, MyLinkActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toPhone() {
        Intent intent = new Intent(activity, Phone.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toCapital() {
        Intent intent = new Intent(activity, CapitalActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toIDCard() {
        Intent intent = new Intent(activity, IDCardActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toActiveCenter() {
        Intent intent = new Intent(activity, ActionCenterActivity.class);
        Log.d("center","1");
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toActiveDetail(String eid) {
        Intent intent = new Intent(activity, ActionDetailActivity.class);
        // The page's eid is stored under the key "tid", so the receiving screen sees it as tid.
        intent.putExtra("tid", eid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toKefu(String url) {
        Intent intent = new Intent(activity, Kefu.class);
        // The url is passed through unchanged under the key "kfurl".
        intent.putExtra("kfurl", url);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toDouyinHistory() {
        Intent intent = new Intent(activity, DouyinHistoryListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toFastHistory() {
        Intent intent = new Intent(activity, FastHistoryListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toFastHistory1() {
        // Opens the same screen as toFastHistory, so either name works from the page.
        Intent intent = new Intent(activity, FastHistoryListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toHuoshanHistory() {
        Intent intent = new Intent(activity, HuoshanHistoryListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toPDDHistory() {
        Intent intent = new Intent(activity, PddHistoryListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toShotHistory() {
        Intent intent = new Intent(activity, ShotHistoryList.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toTaobaoHistory() {
        Intent intent = new Intent(activity, TaobaoHistoryListActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void toWXHistory() {
        Intent intent = new Intent(activity, WXTaskHistoryActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void playRewardVideoAd() {
        // Only starts loading the reward video. Nothing is returned to the page, so the page
        // cannot tell from this call whether it played.
        RewardVideoHelper.startLoadRewardVideo();
    }

    @JavascriptInterface
    public String getLoginParam() {
        return LoginInfo.getLoginParam(activity);
    }

    // h5请求java
    // uri 地址的后缀
    // wherePart： 查询参数
    // func ： js的请求成功回调函数
    @JavascriptInterface
    public void httpGet(String uri,String wherePart, final String func) {
        // The fixed base prefix is joined directly with uri, with no separator added, and
        // LoginInfo.getUrl combines it with wherePart. Example: uri "task/list" gives the base
        // followed by "task/list".
        final String url = LoginInfo.getUrl(activity, "https://h5.api.example/66/"+uri, wherePart);
        // The HttpGet is built and started with go() inside runOnUiThread, not on the bridge
        // thread that called httpGet.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new HttpGet(url){
                    @Override
                    protected void after(String result) {
                        // evaluateJavascript only exists from KITKAT on. Older devices get a
                        // native alert with the SDK level, and func is never called. Example: func
                        // "function(d){show(d)}" with reply {"n":1} runs
                        // (function(d){show(d)})(JSON.parse("{\"n\":1}")). A null reply becomes
                        // the text "null", which parses to null. func must therefore be a function
                        // expression or name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // 此 api 仅支持 android 4.4 及以上的版本
                            // the reply reaches the page as data (a string the page parses), never as script
                            wv.evaluateJavascript("(" + func  + ")(JSON.parse(" + JSONObject.quote(String.valueOf(result)) + "))", new ValueCallback<String>() {

                                // Whatever the callback expression returns is ignored.
                                @Override
                                public void onReceiveValue(String value) {


                                }
                            });
                        } else {
                            RegisterJs.this.alert("版本不支持：" + Build.VERSION.SDK_INT);
                        }
                    }
                }.go();
            }
        });
    }

    @JavascriptInterface
    public void loginout() { // 退出登录
        // Order matters: local login data is cleared first, then the NIMApi session, then the
        // login screen opens. Only last is LogoutEvent(true) posted on the default EventBus, so
        // subscribers react after both sessions are closed.
        LoginInfo.logout(activity);
        NIMApi.getInstance(activity).logout();
        AppUtil.goToLogin(activity);
        EventBus.getDefault().post(new LogoutEvent(true));
    }

    @JavascriptInterface
    public void finish() { // 结束
        // Finishes the host activity itself, not just the page.
        activity.finish();
    }

    @JavascriptInterface
    public String getAppVersion() {
        // A fixed literal, not read from the package manager. It is kept separately from the
        // literal in getVersionCode.
        return "9.0.1";
    }

    @JavascriptInterface
    public int getVersionCode() {
        return 901;
    }

    @JavascriptInterface
    public int getFromAppId() {
        // Fixed value returned as is.
        return 2;
    }

    @JavascriptInterface
    public void checkVersion() { // 检查版本更新
        // The meaning of false and 3 lies in VersionReceiver.check. checkNotAlert uses the
        // no-dialog variant with the same false.
        VersionReceiver.check(activity,false, 3);
    }

    @JavascriptInterface
    public void checkNotAlert() { // 检查版本更新，无弹窗
        VersionReceiver.checkNotAlert(activity,false);
    }

    @JavascriptInterface
    public void copy(String content) {
        AppUtil.copy(activity, content);
    }

    @JavascriptInterface
    public void copy2(String content) {
        AppUtil.copy2(activity, content);
    }

    @JavascriptInterface
    public void previewImg(String url, int isWater) { // 预览图片  isWater ： 为1则水印
        // Only isWater == 1 asks for the watermark; any other value passes null. The cast requires
        // the host to be a BaseActivity, or a ClassCastException reaches the page.
        PreviewImg.show(activity, url, isWater == 1 ? ((BaseActivity)activity).getWatermarkBitmap() : null);
    }

    @JavascriptInterface
    public void downloadApk(final String downloadUrl) {
        VersionReceiver.downloadApk(activity, downloadUrl);
    }

    @JavascriptInterface
    public void saveImg(String url) {
        // url2Bitmap returns the Bitmap directly, so the download finishes on the calling bridge
        // thread before saving starts.
        Bitmap bitmap = AppUtil.url2Bitmap(url);
        saveImg2Local(bitmap);
    }

    // 在浏览器打开
    @JavascriptInterface
    public void openInBrowser(String url) {
        AppUtil.openUrl(activity, url);
    }

    @JavascriptInterface
    public void openInWv(String url) {
        WebViewActivity.go(activity, url, null);
    }

    @JavascriptInterface
    public String isAppInstalled(String name) {
        // Answers with the strings "1" and "0" rather than a boolean.
        return AppUtil.isAppInstalled(activity, name) ? "1" : "0";
    }

    @JavascriptInterface
    public void openByPackage(String packageName) {
        AppUtil.openAppByPackageName(activity, packageName);
    }

    @JavascriptInterface
    public void openScheme(String scheme) {
        AppUtil.openAppByScheme(activity, scheme);
    }

    // 分享 share
    @JavascriptInterface
    public void share(String msg) {
        WeixinUtil.share(activity, msg);
    }

    @JavascriptInterface
    public void shareText(String msg) { // 微信分享文字
        WeixinUtil.shareText(BaseTaskActivity.getWxApi(activity), msg);
    }

    @JavascriptInterface
    public void shareImg(String img_url) { // 微信分享图片
        // The image is fetched synchronously on the bridge thread before WeixinUtil is called.
        // sharePYQImg does the same.
        WeixinUtil.shareImg(BaseActivity.getWxApi(activity), AppUtil.url2Bitmap(img_url));
    }

    @JavascriptInterface
    public void shareCard(final String title, final String content, final String url, final String img_url) { // 微信分享卡片
        // Runs on a new thread so the bridge call returns at once. WeixinUtil gets img_url as
        // text, not a Bitmap. sharePYQCard works the same way.
        new Thread(new Runnable() {
            @Override
            public void run() {

                WeixinUtil.shareImgCard(BaseActivity.getWxApi(activity), title, content, url, img_url);
            }
        }).start();

    }

    @JavascriptInterface
    public void sharePYQCard(final String title,final String content,final String url,final String img_url) { // 微信分朋友圈分享卡片
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeixinUtil.sharePYQCard(BaseActivity.getWxApi(activity), title, content, url, img_url);
            }
        }).start();
    }

    @JavascriptInterface
    public void sharePYQText(String msg) { // 微信分朋友圈分享文字
        WeixinUtil.sharePYQText(BaseTaskActivity.getWxApi(activity), msg);
    }

    @JavascriptInterface
    public void sharePYQImg(String img_url) { // 微信分朋友圈分享图片
        WeixinUtil.sharePYQImg(BaseActivity.getWxApi(activity), AppUtil.url2Bitmap(img_url));
    }

    /**
     * 把网络下载下来的bitmap保存到本地
     */
    private void saveImg2Local(Bitmap bm) {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            File file = new File(path);
            // Saves only if the external storage root exists or can be created; otherwise it
            // returns with no alert. The file goes under DCIM/Camera in that root, and that
            // subfolder is not created here.
            if (file.exists() || file.mkdir()) {
                // A random UUID name means repeated saves of the same image never overwrite each
                // other.
                String fileName = UUID.randomUUID().toString() + ".jpg";
                String filename = Environment.getExternalStorageDirectory().getPath() +"/DCIM/Camera/"+ fileName;
                File myCaptureFile = new File(filename);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                // JPEG at quality 100. A null bitmap throws here and ends in the catch below, so
                // no success alert is shown.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                // The media-scan broadcast for the new file's Uri makes it appear in gallery apps
                // without waiting for a full rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(myCaptureFile);
                intent.setData(uri);
                activity.sendBroadcast(intent);
                Alert.alert(activity,"图片保存成功");
            }
        } catch (Exception e) {
            // Any failure is only printed. The page gets no result from saveImg whether the save
            // worked or not.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void alert2(String msg) {
        Alert.alert2(activity, msg);
    }

    @JavascriptInterface
    public void alert(String msg) {
        // The alert overloads chain down, filling the missing arguments with null: a plain message
        // with no callback and the default button text.
        alert(msg, null);
    }

    @JavascriptInterface
    public void alert(String msg, String yesFunc) {
        alert(msg, yesFunc, null);
    }

    @JavascriptInterface
    public void alert(String msg, final String yesFunc, String yestip) {
        // A non-blank yesFunc must contain both "(" and ")", that is, it must be a call such as
        // "done()". Otherwise a native alert reports it and the requested dialog is not shown. A
        // blank yesFunc skips this check.
        if (AppUtil.isNotBlank(yesFunc) && (!yesFunc.contains("(") || !yesFunc.contains(")"))) {
            alert("no ( ) in yesFunc");
            return;
        }

        // A blank yesFunc means no Runnable, so the button only closes the dialog. A blank yestip
        // passes null options, leaving the button text to Alert.
        Alert.alert(activity, msg, AppUtil.isBlank(yesFunc) ? null : new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback is moved to the UI thread because WebView calls such as
                    // evaluateJavascript must run there. The same wrapper is repeated for every
                    // callback in confirm and confirmStyle.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 此 api 仅支持 android 4.4 及以上的版本
                                wv.evaluateJavascript(yesFunc, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String value) {


                                    }
                                });
                            } else {
                                // Same fallback as in httpGet: below KITKAT, yesFunc is not run
                                // and the SDK level is shown instead.
                                alert("版本不支持：" + Build.VERSION.SDK_INT);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.isBlank(yestip) ? null : new Alert.AlertOptions().setYesTips(yestip));
    }

    @JavascriptInterface
    public void confirm(String msg, String yesFunc, String noFunc) {
        confirm(msg, yesFunc, noFunc,null,null);
    }

    @JavascriptInterface
    public void confirm(String msg, final String yesFunc, final String noFunc, String yestip, String notip) {
        // Unlike alert, confirm requires yesFunc. noFunc is optional but gets the same parenthesis
        // check when present.
        if (AppUtil.isBlank(yesFunc)) {
            alert("yesFunc is null");
            return;
        }
        if (!yesFunc.contains("(") || !yesFunc.contains(")")) {
            alert("no ( ) in yesFunc");
            return;
        }
        if (AppUtil.isNotBlank(noFunc) && (!noFunc.contains("(") || !noFunc.contains(")"))) {
            alert("no ( ) in noFunc");
            return;
        }

        // The yes button runs yesFunc. A no action exists only when noFunc is not blank.
        Alert.confirm(activity, msg, new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 此 api 仅支持 android 4.4 及以上的版本
                                wv.evaluateJavascript(yesFunc, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String value) {


                                    }
                                });
                            } else {
                                alert("版本不支持：" + Build.VERSION.SDK_INT);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.isBlank(noFunc) ? null : new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 此 api 仅支持 android 4.4 及以上的版本
                                wv.evaluateJavascript(noFunc, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String value) {


                                    }
                                });
                            } else {
                                alert("版本不支持：" + Build.VERSION.SDK_INT);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.isBlank(yestip) ? null : new Alert.AlertOptions().setYesTips(yestip).setNoTips(notip));
    }

    @JavascriptInterface
    public void confirmStyle(String msg, final String yesFunc, final String noFunc, String yestip, String notip) {
        if (AppUtil.isBlank(yesFunc)) {
            alert("yesFunc is null");
            return;
        }
        if (!yesFunc.contains("(") || !yesFunc.contains(")")) {
            alert("no ( ) in yesFunc");
            return;
        }
        if (AppUtil.isNotBlank(noFunc) && (!noFunc.contains("(") || !noFunc.contains(")"))) {
            alert("no ( ) in noFunc");
            return;
        }

        // The only difference from confirm: every ";" in msg becomes a line break, so "Step 1;Step
        // 2" shows on two lines. msg must not be null, since replace is called on it.
        Alert.confirm(activity, msg.replace(";", "\n"), new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 此 api 仅支持 android 4.4 及以上的版本
                                wv.evaluateJavascript(yesFunc, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String value) {


                                    }
                                });
                            } else {
                                alert("版本不支持：" + Build.VERSION.SDK_INT);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.isBlank(noFunc) ? null : new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // 此 api 仅支持 android 4.4 及以上的版本
                                wv.evaluateJavascript(noFunc, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String value) {


                                    }
                                });
                            } else {
                                alert("版本不支持：" + Build.VERSION.SDK_INT);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppUtil.isBlank(yestip) ? null : new Alert.AlertOptions().setYesTips(yestip).setNoTips(notip));
    }

    @JavascriptInterface
    public String getRedirectUrl(String path) {
        String result = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // With redirects off, the Location header of the first response is read instead of
            // followed. Connecting may take up to 5 s. getHeaderField opens the connection and
            // waits for the headers, all on the bridge thread. The result is null when there is no
            // Location header or an IOException occurs.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            result = conn.getHeaderField("Location");
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    public int getTaskStates() {
        // Returns the stored value from SPUtil as is.
        return SPUtil.getIsAutoGetTask(activity);
    }
}
