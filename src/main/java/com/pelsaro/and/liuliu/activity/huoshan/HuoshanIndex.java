/*
 * Hosts the task home page in a WebView and lets that page drive native screens through the bridge
 * named register_js. Navigation calls open history, audit and personal-info screens directly,
 * while toStart and toSubmit parse a JSON string into a JSONObject and hand it with the target
 * class to go. saveImg turns a URL into a Bitmap, and saveImg2Local writes it as a JPEG under
 * DCIM/Camera on external storage and asks the media scanner to index it. onResume reloads the
 * page, so it shows current state each time the user returns from one of those screens.
 */
package com.pelsaro.and.liuliu.activity.huoshan;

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
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;

public class HuoshanIndex extends Huoshan{

	private WebView					wv		;

	private long					ts_refresh	= System.currentTimeMillis();
	/**
	 * Set from getActivity in onCreate; saveImg2Local uses it for the scan broadcast and the
	 * toast, because that method is reached from a bridge call rather than from a lifecycle
	 * method.
	 */
	private Activity 				activity;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		setContentView ( R.layout.huoshan_index );
		activity = getActivity();
		wv = (WebView) findViewById ( R.id.wv );
        AppUtil.setWebview(wv);
		// The ts parameter is the current time in milliseconds, so every launch asks
		// LoginInfo.getUrl for a different address.
		String url = LoginInfo.getUrl ( getActivity() , "https://h5.webapp.example/html/huoshan/huoshan_index.html" , "ts=" + System.currentTimeMillis() );
		System.out.println ( url );
		wv.loadUrl ( url );

		// Only the methods annotated with JavascriptInterface can be called by the page as
		// register_js.name, and those calls arrive on a WebView bridge thread, not the UI thread.
		wv.addJavascriptInterface ( new RegisterJs ( getActivity(), wv ) {

								@ JavascriptInterface
								public void showDatainfo ( ) {
									HuoshanIndex.this.alertDataExplain (  );
								}

								@ JavascriptInterface
								public void toHistory ( ) {
									Intent it = new Intent ( HuoshanIndex.this.getActivity() , HuoshanHistoryList.class );
									HuoshanIndex.this.startActivity ( it );
								}

								// Expects a JSON object string such as {"id":1}; malformed text
								// makes the JSONObject constructor throw, the exception is only
								// printed, and no screen opens.
								@ JavascriptInterface
								public void toStart ( String json ) {
									try {
										JSONObject task = new JSONObject ( json );
										HuoshanIndex.this.go ( task , HuoshanStart.class );
									} catch ( Exception e ) {
										e.printStackTrace (  );
									}

								}

								// Same flow as toStart but hands the parsed task to go with
								// HuoshanSubmit as the target.
								@ JavascriptInterface
								public void toSubmit ( String json ) {
									try {
										JSONObject task = new JSONObject ( json );
										HuoshanIndex.this.go ( task , HuoshanSubmit.class );
									} catch ( Exception e ) {
										e.printStackTrace (  );
									}
								}

								@ JavascriptInterface
								public void toAudit ( ) {
									Intent it = new Intent ( HuoshanIndex.this.getActivity() , HuoshanAudit.class );
									HuoshanIndex.this.startActivity ( it );
								}

								// Opens HuoshanHistoryListActivity, a different screen from the
								// HuoshanHistoryList that toHistory opens.
								@JavascriptInterface
								public void toHistory1(){
                                    Intent it = new Intent ( HuoshanIndex.this.getActivity() , HuoshanHistoryListActivity.class );
                                    HuoshanIndex.this.startActivity ( it );

                                }

								@JavascriptInterface
								public void toPerson(){
									Intent it = new Intent ( HuoshanIndex.this.getActivity() , HuoshanPersonSubmitActivity.class );
									HuoshanIndex.this.startActivity ( it );
								}

								@JavascriptInterface
								public void toShowPerson(){
									Intent it = new Intent ( HuoshanIndex.this.getActivity() , HuoshanPersonShowActivity.class );
									HuoshanIndex.this.startActivity ( it );
								}

                                // Overrides the RegisterJs version; url2Bitmap and the whole file
                                // write run on the calling bridge thread.
                                @JavascriptInterface
								@Override
								public void saveImg ( final String url ) {
									Bitmap bm = AppUtil.url2Bitmap(url);
									HuoshanIndex.this.saveImg2Local(bm);
								}

							} , "register_js" );
		
	}

    /**
     * Each save gets a random UUID plus ".jpg" as its name, so repeated saves of the same image
     * never overwrite each other; any exception ends the save before the toast and the broadcast.
     */
    private void saveImg2Local(Bitmap bm){
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            // Continues only if the external storage root exists or can be created.
            if (file.exists() || file.mkdir()) {
                String path = UUID.randomUUID().toString()+".jpg";
                File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/");
                // The result of mkdir is not checked; if the folder is still missing, the
                // FileOutputStream below throws and the catch block ends the save.
                if(!dir.exists())
                    dir.mkdir();
                File myCaptureFile = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/"+ path );
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(myCaptureFile));
                // Quality 100 is the highest JPEG setting that compress accepts.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();

                //发送广播通知更新图库，这样系统图库可以找到这张图片
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(myCaptureFile);
                intent.setData(uri);
                activity.sendBroadcast(intent);
                // Reached only after the file has been written and the scan requested.
                Toast.makeText(activity, "二维码保存成功，去微信扫一扫！",Toast.LENGTH_LONG).show();


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isAppInstall(){
		if(!AppUtil.isAppInstalled(getActivity(),"com.ss.android.ugc.live")){
			Alert.alert(getActivity(), "您还没有安装“爆音HS版”，请先安装！" , new Runnable() {
                @Override
                public void run() {
                    if("commonUser".equals("commonUser")){
                        AppUtil.openUrl(getActivity(), "https://www.huoshanzhibo.com/");
                    } else {
                        finish();
                    }
                }
            });
			return false;
		}
		if(!AppUtil.isAppInstalled(getActivity(),"com.ss.android.ugc.aweme")){
			Alert.alert(getActivity(), "您还没有安装“爆音”，请先安装！" , new Runnable() {
                @Override
                public void run() {
                    if("commonUser".equals("commonUser")){
                        AppUtil.openUrl(getActivity(), "https://www.douyin.com/");
                    } else {
						finish();
					}
                }
            });
			return false;
		}
		return true;
	}
    /**
     * Also runs right after onCreate, so the page started there is reloaded once at first display;
     * after that it refreshes on every return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wv.reload();
    }

}
