/*
 * Loads and plays one rewarded video ad at a time, keeps a per-day count of earned rewards in
 * SharedPreferences, and routes ad events through a main-thread Handler. init must run first: it
 * stores the context, WebView and activity, allows loading, and drops stored counts from earlier
 * days. startLoadRewardVideo requests an ad, onVideoCached posts MSG_PLAY_AD to play it, and
 * onReward increments today's count and posts MSG_REWARD, which calls the awards endpoint and
 * toasts the points. release clears the shared references and blocks further loads until init runs
 * again.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class RewardVideoHelper {

  public static String TAG = "RewardVideoHelper";

  private static String SP_NAME = "66read_reward_video_sp";
  /**
   * Created lazily by getSp and reused afterwards, whatever context later callers pass.
   */
  private static SharedPreferences sSp = null;

  private static String KEY_TODAY = "today";
  /**
   * Today's date as yyyyMMdd; it is also the preferences key that holds today's reward count.
   */
  private static String sToday;

  private static Context sContext;
  private static WebView sWebView;
  private static IRewardVideoAd sRewardVideoAd;
  private static Activity sActivity;

  public static final int MSG_LOAD_AD = 1;
  public static final int MSG_REWARD = 2;
  public static final int MSG_SHOW_PLAY_BTN = 3;
  public static final int MSG_HIDE_PLAY_BTN = 4;
  public static final int MSG_PLAY_AD = 5;


  /**
   * Bound to the main looper, so the toast and WebView work run on the UI thread whichever thread
   * sends the message.
   */
  private static Handler sHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == MSG_LOAD_AD) {
        startLoadRewardVideo();
      } else if (msg.what == MSG_REWARD) {
        // The request carries the login parameters; the toast appears only in if100000, the
        // success case of HttpTool.Run.
        String url = LoginInfo.getUrl(sActivity, Cfg.url("/v4/ads/awards"), null);
        HttpTool.get(sActivity, url, new HttpTool.Run() {
          @Override
          public void if100000(JSONObject r) throws Exception {
            // 服务端返回的 coin 乘以 10000 即为积分，比如 coin 为 0.0326，对应 326 积分
            int coin = (int) Math.round(r.getJSONObject("data").getDouble("coin") * 10000);
            // Shown centred so the points message stands out over the page.
            Toast t = Toast.makeText(sContext, "恭喜您，获得了" + coin + "积分", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
          }
        });

      } else if (msg.what == MSG_SHOW_PLAY_BTN) {
        showH5PlayButton(sContext, sWebView);
      } else if (msg.what == MSG_HIDE_PLAY_BTN) {
        hideH5PlayButton(sContext, sWebView);
      } else if (msg.what == MSG_PLAY_AD) {
        startPlayRewardVideoAd();
      }
    }
  };

  /**
   * Synchronized so two threads calling at first use cannot create two instances.
   */
  private static synchronized SharedPreferences getSp(Context c) {
    if (sSp == null) {
      sSp = c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
    return sSp;
  }

  /**
   * Every load stays blocked until this runs, because it is the only place sIsReleased is set to
   * false.
   */
  public static void init(Context c, WebView web, Activity a) {
    sContext = c;
    sWebView = web;
    sActivity = a;
    sIsReleased = false;

    SharedPreferences.Editor editor = getSpEditor(c);
    String today = getTodayDateStr();
    // The stored date is read first; if it differs from today it is replaced, and the loop below
    // then treats the new date as the one to keep.
    sToday = getSp(sContext).getString(KEY_TODAY, "");
    if (!TextUtils.equals(sToday, today)) {
      editor.putString(KEY_TODAY, sToday = today);
    }
    // 如果不是今天，就把之前sp里的其他东西擦去
    Map<String, ?> all = getSp(sContext).getAll();
    for (String k : all.keySet()) {
      // Only "today" and today's count key survive, so a count saved under an earlier date string
      // is removed on the first init of a new day.
      if (TextUtils.equals(k, KEY_TODAY) || TextUtils.equals(k, sToday)) {

      } else {
        editor.remove(k);
      }
    }
    editor.apply();

    // apply updates the in-memory preferences at once, so this read sees the removals: on a new
    // day the count starts again at 0.
    sWatchCounter = getSp(sContext).getInt(sToday, 0);
  }

  /**
   * Only pending load requests are removed; resetting sIsLoading lets the next init and load start
   * cleanly.
   */
  public static void release() {
    sContext = null;
    sWebView = null;
    sRewardVideoAd = null;
    sHandler.removeMessages(MSG_LOAD_AD);
    sIsReleased = true;
    sIsLoading = false;
  }

  private static SharedPreferences.Editor getSpEditor(Context c) {
    return getSp(c).edit();
  }

  private static String getTodayDateStr() {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    return format.format(new Date());
  }

  private static boolean sIsLoading = false;
  /**
   * Starts true so that loads requested before init are ignored.
   */
  private static boolean sIsReleased = true;
  /**
   * Mirrors the count stored under sToday; onReward updates both together.
   */
  private static int sWatchCounter = 0;

  public static void startLoadRewardVideo() {
    if (sIsReleased) return;
    // A second request is refused while one is pending; the flag is cleared only by onError or
    // onVideoCached.
    if (sIsLoading) {
      Log.w(TAG, "is loading.");
      return;
    }
    sIsLoading = true;
    AdsController.getInstance(sContext).loadRewardVideoAd(
        sContext,
        0,
        "945680369",
        true,
        new OnRewardVideoLoadedCallback() {
          @Override
          public void onRewardVideoAdLoaded(IRewardVideoAd ad) {
            // Loading is not finished here; playback waits for onVideoCached.
            sRewardVideoAd = ad;
          }

          @Override
          public void onError(int code, String message) {
            Log.e("RewardVideo", "code=" + code + " msg=" + message);
            sRewardVideoAd = null;
            sIsLoading = false;
          }

          @Override
          public void onReward() {
            // Pre-increment stores the new total, so a count of 2 becomes 3 both in memory and on
            // disk.
            getSpEditor(sContext).putInt(sToday, ++sWatchCounter).apply();
            sHandler.sendEmptyMessage(MSG_REWARD);
          }

          @Override
          public void onVideoCached() {
            sIsLoading = false;
            // Playback starts by itself as soon as the video is cached, through MSG_PLAY_AD.
            sHandler.sendEmptyMessage(MSG_PLAY_AD);
          }
        }
    );
  }

  private static void showH5PlayButton(Context c, WebView web) {
    if (web != null) {
      web.loadUrl("javascript:void(0);");
    }
  }

  private static void hideH5PlayButton(Context c, WebView web) {
    if (web != null) {
      web.loadUrl("javascript:void(0);");
    }
  }

  public static void startPlayRewardVideoAd() {
    // Does nothing when no ad has loaded or after release.
    if (sRewardVideoAd != null) {
      sRewardVideoAd.playAdVideo();
    }
  }

  /**
   * Returns the number of rewards recorded today, or 0 when there is none.
   */
  public static int getSurplusPlayTime(Context c) {
    return getSp(sContext).getInt(sToday, 0);
  }


  /**
   * Sets the share-alert flag to 0 and shows the points, so a price of 50 shows "+50积分";
   * WXEntryActivity sets the same flag to 1 on a successful response.
   */
  private static void showShareDailog(int price) {
    SPUtil.setIs_share_news_alert(sActivity, 0);
    AlertDialog.Builder alerDialog = new AlertDialog.Builder(sContext);
    AlertDialog dialog = alerDialog.create();
    View view = View.inflate(sContext, R.layout.alert_new_share, null);
    dialog.setView(view, 0, 0, 0, 0);
    TextView wxshare = view.findViewById(R.id.share_price);
    wxshare.setText("+" + price + "积分");
    Button share_btn = view.findViewById(R.id.news_share_btn);
    FrameLayout ad_layout = view.findViewById(R.id.news_share_advert);
    share_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    dialog.show();
  }

}
