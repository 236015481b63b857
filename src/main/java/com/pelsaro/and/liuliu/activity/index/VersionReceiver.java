/*
 * Checks the server for a newer app version, downloads the APK through DownloadManager into the
 * cache's "update" folder, and opens the system installer for it. check and checkNotAlert fetch
 * the version data. A newer build then goes to askUpdate, which waits for the user to confirm, or
 * straight to downloadApk. Both paths derive downloadUpdateApkFilePath from the URL's last segment
 * and reject paths outside the update folder. They then install an existing file or enqueue a
 * download. The static fields carry the URL, path and download id from those calls to onReceive,
 * which installs after a successful completion. install goes ahead only when the archive's package
 * name and signatures match the installed app.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 版本更新
 *
 */
public class VersionReceiver extends BroadcastReceiver{

	/**
	 * Id returned by DownloadManager.enqueue. -1 means nothing has been enqueued, so onReceive
	 * ignores completions until download() sets it. onReceive queries this stored id, not the id
	 * carried in the broadcast.
	 */
	private static long downloadUpdateApkId = -1;
	/**
	 * Absolute path of the APK under the cache "update" folder. It is set to null when the path is
	 * rejected, and onReceive then skips install.
	 */
	private static String downloadUpdateApkFilePath;
	private static String apkName;
	private static String url_download;
	/**
	 * Set when a check starts and cleared only in the callback's run(), so overlapping check or
	 * checkNotAlert calls return at once.
	 */
	private static boolean isLoading = false;
	private static final String downloadTitle = "66联盟App下载更新";
	private static final String authority = "com.pelsaro.and.liuliu.MyFileProvider";



	@Override
	public void onReceive(final Context context, Intent intent) {
		Cursor c = null;

		try {
			//下载任务完成
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

				// -1 means no download was started in this process, so there is nothing to look
				// up.
				if (downloadUpdateApkId >= 0){
					// 基于ID, 查询下载的APK文件信息
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadUpdateApkId);
					DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					if (dm != null){
						c = dm.query(query);

						// An empty cursor means the download entry no longer exists, and nothing
						// happens.
						if (c.moveToFirst()) {
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);//列值，可传递到DownloadManager.COLUMN_STATUS来代表下载的状态，
							int status = c.getInt(columnIndex);
							if (status == DownloadManager.STATUS_FAILED) {
								// Removing the failed entry also drops its partial file, so a
								// later attempt finds no file and downloads again.
								dm.remove(downloadUpdateApkId);
							} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
								if (null != downloadUpdateApkFilePath)
									install(context);
							}
						}
					}
				}

			}else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())){
				DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				if (dm != null) {
					// The ids of the downloads whose notification was tapped. Removing them
					// cancels those downloads.
					long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
					dm.remove(ids);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, including when the query or install throws.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Uses enter_id 3 and compares the app_version string with the fixed "9.0.1". Any other
	 * non-blank version, older ones included, starts downloadApk with no prompt. For example,
	 * "9.0.2" downloads, while "9.0.1" shows "already latest" only when showCheckResult is true.
	 */
	public static void checkNotAlert(final Activity activity, final boolean showCheckResult) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		HttpTool.get(activity, getVersionUrl(activity, 3), new HttpTool.Run() {

			@Override
			public boolean run() {
				isLoading = false;
				return super.run();
			}

			@Override
			public void if100000(JSONObject json) throws Exception {
				JSONObject data = json.getJSONObject("data");
				String app_version = data.getString("app_version");
				url_download = data.getString("download");

				// 版本与 9.0.1 不同才更新
				if (AppUtil.isNotBlank(url_download) && !"9.0.1".equals(app_version)) {
					downloadApk(activity, url_download);
				} else if (showCheckResult) {
					Alert.alert(activity, "当前已是最新版本");
				}
			}
		});
	}

	/**
	 * Example: ".../files/app-2.apk" gives apkName "app-2.apk" and the path
	 * <cacheDir>/update/app-2.apk. A URL ending in "/" gives an empty name, so the path is the
	 * update folder itself; its canonical parent is the cache dir, and the path is rejected.
	 */
	public static void downloadApk(Activity activity, String url_download) {
		VersionReceiver.url_download = url_download;
		apkName = url_download.substring(url_download.lastIndexOf("/")+1);
		downloadUpdateApkFilePath = AppUtil.getDiskCacheDir(activity)+"/update" + File.separator +  apkName;
		final File file = new File(downloadUpdateApkFilePath);
		if (!isInUpdateDir(activity, file)) {
			downloadUpdateApkFilePath = null;
			return;
		}
		//已下载过
		if (file.exists()) {
			install(activity);
		} else {
			download(activity);

		}
	}

	/**
	 * Login parameters may already add a query string, so the extra parameters are joined with "&"
	 * or "?". Example: "...index?token=x" becomes "...index?token=x&type=2&enter_id=3".
	 */
	private static String getVersionUrl(Activity activity, int enterId) {
		String version_url = Cfg.url("/v4/version/index");
		if (LoginInfo.isLogin(activity)) {
			version_url = LoginInfo.getUrl(activity, version_url, null);
		}

		if (version_url.contains("?")){
			version_url = version_url+"&type=2&enter_id="+enterId;
		}else{
			version_url = version_url+"?type=2&enter_id="+enterId;
		}
		return version_url;
	}

	/**
	 * Compares the integer version_code with 901. The dialog shows when the caller asks
	 * (showCheckResult) or the server sends showAlert 1. The toast shows only for enterId 1 with
	 * showToast 1, and both can show together.
	 */
	public static void check(final Activity activity, final boolean showCheckResult, final int enterId){
        if (isLoading) {
            return;
        }
        isLoading = true;


		HttpTool.get(activity, getVersionUrl(activity, enterId), new HttpTool.Run() {

            @Override
            public boolean run() {
                isLoading = false;
                return super.run();
            }

			@Override
			public void if100000(JSONObject json) throws Exception {
                Log.d("检查版本****", json.toString());
				JSONObject data = json.getJSONObject("data");
				// The value is discarded, but getString throws when the key is absent, so the rest
				// of the callback does not run without it.
				data.getString("app_version");
				int version_code = data.getInt("version_code");
				int showAlert = data.getInt("showAlert");
				int showToast = data.getInt("showToast");

				url_download = data.getString("download");
				String describe = data.getString("describe");

				// 只有版本号大于 901 才更新
				if (AppUtil.isNotBlank(url_download) && 901 < version_code) {
					//弹窗提示
					if(showCheckResult || 1 == showAlert)
						askUpdate(activity, describe);
					//吐司提示
					if(1 == enterId && 1 == showToast)
						Toast.makeText(activity, "请到'我的'，检查新版本下载更新", Toast.LENGTH_SHORT).show();
				} else if (showCheckResult) {
					Alert.alert(activity, "当前已是最新版本");
				}
			}
		});
	}

	/**
	 * 检查升级
	 * @param activity 当前活动 Activity
	 */
	private static void askUpdate(final Activity activity, final String describe) {
		// Server text uses ";" as a line separator. The Runnable repeats downloadApk's path check
		// and install-or-download step using the url_download field set by check.
		Alert.confirm(activity, describe.replace(";", "\n"), new Runnable() {
			@Override
			public void run() {
				apkName = url_download.substring(url_download.lastIndexOf("/")+1);
				downloadUpdateApkFilePath = AppUtil.getDiskCacheDir(activity)+"/update" + File.separator +  apkName;
				final File file = new File(downloadUpdateApkFilePath);
				if (!isInUpdateDir(activity, file)) {
					downloadUpdateApkFilePath = null;
					return;
				}
				//已下载过
				if (file.exists()) {
					install(activity);
				} else {
					download(activity);

				}
			}
		});
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The parent must equal the update folder exactly,
	 * so files in its subfolders are rejected too. An IOException counts as outside.
	 */
	private static boolean isInUpdateDir(Activity activity, File file) {
		try {
			File base = new File(AppUtil.getDiskCacheDir(activity) + "/update").getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when the archive parses, its package name equals this app's, and its signature
	 * array equals the installed one element by element. Any exception gives false.
	 */
	private static boolean isSignedAsThisApp(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private static void download(Activity activity) {
		try {
			Uri uri=Uri.parse(url_download);
			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(downloadTitle);
			request.setVisibleInDownloadsUi(true);

			Uri fileUri=Uri.parse("file://"+downloadUpdateApkFilePath);
			request.setDestinationUri(fileUri);
			// Stored before the progress dialog starts, because the polling task filters by this
			// id.
			downloadUpdateApkId = dm.enqueue(request);

			showDownloadProgress(activity, dm);
		} catch (Exception e) {

			Uri uri = Uri.parse(url_download);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			activity.startActivity(intent);
		}
	}

	/**
	 * Shows a non-cancelable dialog and polls every 200 ms on the Timer thread. UI changes are
	 * posted through a Handler bound to the calling thread. The timer stops when progress reaches
	 * 100, when the download fails and when it is gone.
	 */
	private static void showDownloadProgress(final Activity activity, final DownloadManager dm){
		//构建一个下载进度条
		final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
//获取进度条布局文件dialog_layout.xml对应的View
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
		ab.setCancelable(false);
//进度条自定义View
		TextView goBrowserTv = (TextView)v.findViewById(R.id.tv_go_browser);
		// The dialog cannot be cancelled, so this link is the user's way to fetch the file outside
		// the app.
		goBrowserTv.setOnClickListener(view -> AppUtil.openUrl(activity, url_download));

		final ProgressBar downloadPb = (ProgressBar)v.findViewById(R.id.pb_download);

		final TextView processDownloadTv = (TextView)v.findViewById(R.id.tv_process_download);

		final Dialog dialog = ab.create();
		dialog.show();
		//将自定义好的进度条显示在dlg中
		dialog.getWindow().setContentView(v);
//设置dlg出现的位置
		dialog.getWindow().setGravity(Gravity.CENTER);
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadUpdateApkId);
				final Cursor cursor = dm.query(query);
				if (cursor != null && cursor.moveToFirst()) {
					int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					//进度条初始化
					int curr = cursor.getInt(currentColumn);
					int totalSize = cursor.getInt(totalColumn);
					//计算当前下载百分比
					final float process = (float) Math.floor((float)curr/(float)totalSize * 100);

					//通过handler更新UI
					handler.post(new Runnable() {
						@Override
						public void run() {
							processDownloadTv.setText("下载进度：" + process + "%");
							downloadPb.setProgress((int)process);
						}
					});
					// Exact comparison holds because floor yields whole numbers. A failed download
					// ends the polling too.
					if (process == 100 || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
						timer.cancel();
						dialog.dismiss();
					}
				} else {
					// The download is gone (removed, or never enqueued): stop polling.
					timer.cancel();
					dialog.dismiss();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}, 200, 200);
	}

	/**
	 * Converts bytes to megabytes before formatting. For example, 5,242,880 gives 5.0, which is
	 * passed to AppUtil.simplifyNumber, and "M" is appended.
	 */
	public static String M(double totalSize) {
		double megabyte = totalSize/1024/1024;
		return AppUtil.simplifyNumber(megabyte)+"M";
	}

	/**
	 * 安装应用
	 */
	private static void install(Context context) {
		// A file that fails the signature check is deleted. The next attempt then finds no file
		// and downloads it again instead of reusing it.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file_apk = new File(downloadUpdateApkFilePath);
			if (!isSignedAsThisApp(context, file_apk)) {
				file_apk.delete();
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android7.0 之后
				// getUriForFile throws IllegalArgumentException when the file is outside the
				// provider's configured paths. That exception reaches the outer catch and is shown
				// as a toast.
				Uri contentUri = FileProvider.getUriForFile(context, authority, file_apk);
				if (contentUri != null) {

					try {
						// Readable by the installer, writable by this app alone, so the checked file stays as checked.
						Runtime.getRuntime().exec(new String[]{"chmod", "644", file_apk.getCanonicalPath()});
					} catch (IOException e) {
						e.printStackTrace();
					}
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// Grants read access to every activity that can handle the install intent.
					List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					context.startActivity(intent);
				}



			} else {    //android7.0 之前
				intent.setDataAndType(Uri.fromFile(file_apk), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		} catch (Exception e) {
			// Any failure in the check, the URI step or the launch shows the exception text as a
			// short toast.
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}


}
