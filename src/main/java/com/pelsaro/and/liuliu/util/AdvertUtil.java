/*
 * Looks up an ad-unit id for a named page and a platform key in a static table, then requests an
 * express ad from the matching SDK and places it into a caller-supplied FrameLayout. showAd and
 * showAd2 only proceed when SPUtil.getAdvertShow returns "0", and showAd also needs the launching
 * intent's openAdvert extra. showAd2 picks the platform through getPt, which always returns
 * CHUANSHANJIA, so loadExpressAd is the branch it takes. The SDK listeners finish the work
 * asynchronously: a loaded ad is rendered, and bindAdListener swaps the rendered view into the
 * frame.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cylanix.wnads.AdsProperties;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.pelsaro.and.liuliu.ui.DislikeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertUtil {
    public static final String page_douyin = "douyin";
    public static final String page_fast = "fast";
    public static final String page_huoshan = "huoshan";
    public static final String page_book = "book";
    public static final String page_pdd = "pdd";
    public static final String page_read = "read";
    public static final String page_user_index = "user_index";
    public static final String page_msg = "msg";
    public static final String page_news = "news";
    public static final String page_new = "new";
    public static final String page_newshare = "new_share";
    public static final String page_open = "open";
    /**
     * Page key to an inner map of platform key (GUANGDIANTONG, CHUANSHANJIA, BAIDU) to ad-unit id;
     * filled once in the static block and only read afterwards.
     */
    private static Map<String, Map<String, String>> adMap;
    /**
     * Platform keys serve both as the inner map keys of adMap and as the values getPt can return.
     */
    private static final String GUANGDIANTONG = "1";
    private static final String CHUANSHANJIA = "2";
    private static final String BAIDU = "3";
    static{
        try {
            // Each of the twelve page constants gets one inner map holding all three platform
            // keys, so a lookup with a known page and any of these keys finds an id.
            adMap = new HashMap<>();

            //抖音
            Map<String,String> map = new HashMap<>();
            map.put(GUANGDIANTONG,"3051003120859301");
            map.put(CHUANSHANJIA,"945073066");
            map.put(BAIDU,"6962425");
            adMap.put(page_douyin,map);

            //极速
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"5061600130851302");
            map.put(CHUANSHANJIA,"945072909");
            map.put(BAIDU,"6962612");
            adMap.put(page_fast,map);

            //火山
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"3081813243367674");
            map.put(CHUANSHANJIA,"945174615");
            map.put(BAIDU,"6962612");
            adMap.put(page_huoshan,map);

            //book
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"1001802160155305");
            map.put(CHUANSHANJIA,"945073768");
            map.put(BAIDU,"6962615");
            adMap.put(page_book,map);

            //pdd
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"1071904160855344");
            map.put(CHUANSHANJIA,"945073766");
            map.put(BAIDU,"6962613");
            adMap.put(page_pdd,map);

            //read
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"9011408100025357");
            map.put(CHUANSHANJIA,"945073767");
            map.put(BAIDU,"6962614");
            adMap.put(page_read,map);

            //个人页
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"9091507441169038");
            map.put(CHUANSHANJIA,"945089473");
            map.put(BAIDU,"6966168");
            adMap.put(page_user_index,map);

            //消息页
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"6041605441469037");
            map.put(CHUANSHANJIA,"945089469");
            map.put(BAIDU,"6966167");
            adMap.put(page_msg,map);

            //资讯
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"8041813542278456");
            map.put(CHUANSHANJIA,"945228136");
            map.put(BAIDU,"6966167");
            adMap.put(page_news,map);

            //new
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"6011315524760359");
            map.put(CHUANSHANJIA,"945225272");
            map.put(BAIDU,"6966167");
            adMap.put(page_new,map);

            //new_share
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"8071823172519520");
            map.put(CHUANSHANJIA,"945327554");
            map.put(BAIDU,"6966167");
            adMap.put(page_newshare,map);

            //open
            map = new HashMap<>();
            map.put(GUANGDIANTONG,"7091924092114906");
            map.put(CHUANSHANJIA,"887344959");
            map.put(BAIDU,"6966167");
            adMap.put(page_open,map);

        }catch (Exception e){
            // An exception here is only printed, and adMap keeps whatever entries were added
            // before it.
            e.printStackTrace();
        }
    }

    /**
     * Entry point for an Activity: it shows an ad only when the advert flag is "0" and the
     * Activity was started with the boolean extra openAdvert set to true; a missing extra counts
     * as false. Exceptions are printed, not thrown.
     */
    public static void showAd(Activity activity, String page, FrameLayout frameLayout){
        if (!SPUtil.getAdvertShow(activity).equals("0"))
            return;
        try {
            //不为打开操作产生的跳转
            if (!activity.getIntent().getBooleanExtra("openAdvert",false))
                return;
            showAd2(activity,page,frameLayout);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Context-based variant without the intent check. Returns silently when the flag is not "0",
     * the page is unknown, or the page has no id for the chosen platform. Example: page "pdd" with
     * getPt() giving CHUANSHANJIA takes that page's CHUANSHANJIA id and calls loadExpressAd.
     */
    public static void showAd2(Context activity, String page, FrameLayout frameLayout){
        if (!SPUtil.getAdvertShow(activity).equals("0"))
            return;
        try {
            Map<String, String> map = adMap.get(page);
            if (map == null)
                return;
            String pt = getPt();
            String id = map.get(pt);
            if (id == null)
                return;

            // These are separate ifs rather than else-if; since the three keys differ, at most one
            // branch runs.
            if (pt.equals(GUANGDIANTONG)){
                refreshAd(activity,id,frameLayout);
            }
            if (pt.equals(CHUANSHANJIA)){
                loadExpressAd(activity,id,frameLayout);
            }
            if (pt.equals(BAIDU)){
                bindBannerView(activity,id,frameLayout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static AdsProperties getAdsProperties(String page){
        // pt is fixed at CSJ, so the id always comes from the CHUANSHANJIA entry. An unknown
        // page throws NullPointerException, because nothing here catches it.
        int pt = AdsProperties.CSJ;
        String id = adMap.get(page).get(pt==AdsProperties.GDT?GUANGDIANTONG:CHUANSHANJIA);
        return new AdsProperties(pt,id);
    }

    /**
     * This is the fixed platform choice; changing the returned key switches which loader showAd2
     * uses for every page at once.
     */
    private static String getPt(){
        return CHUANSHANJIA;
    }

    /**
     * Holds the last ad delivered to refreshAd's listener, so the next delivery can destroy it
     * before replacing it; it is one slot shared by every frame.
     */
    private static NativeExpressADView nativeExpressADView;
    /**
     * Requests one ad through NativeExpressAD; the result arrives in onADLoaded, which takes the
     * first view, clears the frame, adds the view and renders it.
     */
    private static void refreshAd(Context activity, String id, FrameLayout frameLayout){
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, getMyADSize(), "YOUR_GDT_APP_ID", id, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.i("gdterr",adError.getErrorMsg().toString());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The previous ad is destroyed before its only reference is overwritten.
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                nativeExpressADView = list.get(0);
                frameLayout.removeAllViews();
                frameLayout.addView(nativeExpressADView);
                nativeExpressADView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.i("guanggao","1111");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        nativeExpressAD.loadAD(1);
    }
    //返回广告尺寸
    private static ADSize getMyADSize () {
        //返回自定义尺寸
        return new ADSize(-1, -2);
    }



    /**
     * Requests one express ad for the id with an accepted size of 640 by 200. On error the frame
     * is emptied. On load, the first ad replaces the frame's contents, gets bindAdListener, is
     * rendered and gets a dislike handler; the view itself is added only in onRenderSuccess.
     */
    private static void loadExpressAd(Context activity, String id, FrameLayout frameLayout){

        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 200) //期望模板广告view的size
                .setImageAcceptedSize(640, 200)
                .build();

        //请求广告
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("csjerr",message);
                frameLayout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the frame as it was.
                if (ads == null || ads.size() == 0){
                    return;
                }
                TTNativeExpressAd mTTAd = ads.get(0);
                // Clearing here removes any older ad before rendering, and the listener is
                // attached before render() so it is in place when the render result is reported.
                frameLayout.removeAllViews();
                bindAdListener(mTTAd,frameLayout);
                mTTAd.render();
                // When the user picks a dislike option, the rendered view is detached from the
                // ViewGroup holding it, which after onRenderSuccess is frameLayout.
                DislikeDialog.attach(activity, mTTAd, filterWord -> {
                    //去除广告
                    if (mTTAd.getExpressAdView().getParent() instanceof ViewGroup){
                        ((ViewGroup) mTTAd.getExpressAdView().getParent()).removeView(mTTAd.getExpressAdView());
                    }
                });
            }
        });
    }


    /**
     * Public banner loader that showAd2 never reaches. It follows the same flow as loadExpressAd,
     * but uses an accepted express size of 300 by 0 and an image size of 600 by 260, adds no
     * dislike handler, and shows a long Toast when no ad comes back.
     */
    public static void loadBannerAd(Context activity, String id, FrameLayout frameLayout){
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0) //期望模板广告view的size
                .setImageAcceptedSize(600, 260)
                .build();

        //请求广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("banner err",code+"--"+message);
                frameLayout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    Toast.makeText(activity,"暂无广告",Toast.LENGTH_LONG).show();
                    return;
                }
                TTNativeExpressAd mTTAd = ads.get(0);
                frameLayout.removeAllViews();
                bindAdListener(mTTAd,frameLayout);
                mTTAd.render();
            }
        });
    }

    /**
     * The rendered view reaches the screen only here: onRenderSuccess replaces everything in
     * frameLayout with it, so the frame holds at most this one ad view. The other callbacks do
     * nothing.
     */
    private static void bindAdListener(final TTNativeExpressAd ad,final FrameLayout frameLayout){
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                //广告被点击
            }

            @Override
            public void onAdShow(View view, int type) {
                //广告展示
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                //渲染失败
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                frameLayout.removeAllViews();
                frameLayout.addView(view);
            }
        });
        if (ad.getInteractionType() != 4) {
            return;
        }

    }

    private static void bindBannerView(Context activity,String id,FrameLayout frameLayout){
    }
}
