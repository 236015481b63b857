/*
 * Shows a customer-service web page in a WebView and lets the user share the page to WeChat from
 * the options menu. The page address comes from the "kfurl" intent extra, or from a server request
 * when that extra is blank. share_url follows what is shown: it is replaced when the server
 * address arrives and whenever a link is followed. The back key and up navigation step back
 * through the WebView history before leaving the screen. An inner WebChromeClient asks the user
 * before granting camera or microphone access and picks image files, and the activity forwards
 * chooser results to it.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class Kefu extends BaseActivity {
    private PaxWebChromeClient chromeClient;
    private WebView wv;
    /**
     * Default address for the share menu, used until a server URL loads or a link is followed.
     */
    private String share_url = "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2";

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_kefu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean flag = false;
        int id = item.getItemId();

        if(id == R.id.menu_item_share_to_wx){
            WeixinUtil.share(getActivity(), share_url);
            flag = true;
        }

        // False means the item was not handled here, so any other menu item falls through to the
        // framework.
        return flag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_kefu);

        setActionBarTitle("联系客服");

        String kfurl = getIntent().getStringExtra("kfurl");
        // The uid is appended only for a non-blank extra and a logged-in user. A URL without '?'
        // gets a new query, one with '?' is extended with '&', and one that already has "uid=" is
        // left as it is. For example, "chat" becomes "chat?uid=42&version=…&pkname=…", and
        // "chat?a=1" becomes "chat?a=1&uid=42&…".
        if (AppUtil.isNotBlank(kfurl) && LoginInfo.isLogin(getActivity())){
            if (!kfurl.contains("?")) {
                kfurl = kfurl
                        + "?uid="
                        + LoginInfo.getUid(getActivity())
                        + "&version=9.0.1&pkname=com.pelsaro.and.liuliu";
            } else if (!kfurl.contains("uid=")) {
                kfurl = kfurl
                        + "&uid="
                        + LoginInfo.getUid(getActivity())
                        + "&version=9.0.1&pkname=com.pelsaro.and.liuliu";
            }
        }

        wv = (WebView) findViewById(R.id.i_kefu_wv);
        // The chat page needs JavaScript and DOM storage to run.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);

        chromeClient=new PaxWebChromeClient(this);
        wv.setWebChromeClient(chromeClient);

        // Every link is loaded in this WebView rather than an outside app, and returning true
        // means the WebView does not load it a second time.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the share menu pointed at the page the user is now viewing.
                share_url = url;
                view.loadUrl(url);
                return true;
            }
        });

        if (AppUtil.isNotBlank(kfurl)) {
            wv.loadUrl(kfurl);
        } else {
            // With no usable extra, the chat address is fetched from the server, and login
            // parameters are added through LoginInfo.getUrl only for a logged-in user.
            String url = api("/v4/version/url_kefu");
            if (LoginInfo.isLogin(getApplicationContext())) {
                url = LoginInfo.getUrl(getApplicationContext(), url, "version=9.0.1&pkname=com.pelsaro.and.liuliu");
            }
            HttpTool.get(getActivity(), url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) throws Exception {
                    String url = json.getJSONObject("data").optString("url");
                    share_url = url;
                    // The page loads only after a successful response; a failed request leaves the
                    // WebView empty.
                    wv.loadUrl(url);
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Consumes the navigation while history remains, so the activity closes only from the
        // first page.
        if (wv.canGoBack()) {
            wv.goBack();
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            // Routing the back key here makes it behave exactly like the action-bar up button.
            return this.onSupportNavigateUp();
        }else {
            return super.onKeyDown(keyCode,keyEvent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwarded before the superclass so a pending upload callback is answered with the
        // chooser result.
        chromeClient.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private class PaxWebChromeClient extends WebChromeClient {
        /**
         * Identifies this chooser's result in onActivityResult.
         */
        private final static int CHOOSE_REQUEST_CODE = 0x9001;

        /**
         * uploadFile is filled by the openFileChooser overloads and uploadFiles by
         * onShowFileChooser. Both are answered and cleared after the result, so each callback
         * receives one value.
         */
        private ValueCallback<Uri>   uploadFile;
        private ValueCallback<Uri[]> uploadFiles;

        private Activity act;

        PaxWebChromeClient(Activity act){
            this.act=act;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // The page gets the camera or microphone only when the user allows it.
            new AlertDialog.Builder(act)
                    .setMessage(request.getOrigin().getHost() + " 请求使用摄像头或麦克风")
                    .setPositiveButton("允许", (dialog, which) -> request.grant(request.getResources()))
                    .setNegativeButton("拒绝", (dialog, which) -> request.deny())
                    .setCancelable(false)
                    .show();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadFile=uploadMsg;
            openFileChooseProcess();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
            uploadFile=uploadMsgs;
            openFileChooseProcess();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadFile=uploadMsg;
            openFileChooseProcess();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadFiles=filePathCallback;
            openFileChooseProcess();
            // Returning true tells the WebView that the callback will be answered, which happens
            // later in onActivityResult.
            return true;
        }

        private void openFileChooseProcess() {
            // Offers only openable image content, through a system chooser titled "Choose".
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            act.startActivityForResult(Intent.createChooser(i, "Choose"), CHOOSE_REQUEST_CODE);
        }

        void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (resultCode == RESULT_OK){
                if (requestCode == CHOOSE_REQUEST_CODE) {
                    Uri result;
                    if (uploadFile != null) {
                        // A null intent passes a null Uri to the page.
                        result = intent == null ? null : intent.getData();
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                    if (uploadFiles != null){
                        result = intent == null ? null : intent.getData();
                        uploadFiles.onReceiveValue(new Uri[]{result});
                        uploadFiles=null;
                    }
                }
            }else if (resultCode == RESULT_CANCELED) {
                // On cancel, both callbacks receive null so the page's pending file request
                // finishes.
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (uploadFiles != null){
                    uploadFiles.onReceiveValue(null);
                    uploadFiles=null;
                }
            }
        }
    }

}
