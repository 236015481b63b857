/*
 * Holds the app's display texts and tutorial video links as one nested JSON tree, read through
 * string keys. A static block fills the tree with built-in defaults. init() may later swap the
 * whole tree for one fetched from the server, at most once every ten minutes. The public accessors
 * dy, ks, xhs, pdd, mini, video and gqqKey all pass a fixed key path to get(), which walks the
 * tree and returns a placeholder text instead of throwing.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;

import com.pelsaro.and.liuliu.thread.HttpGet;

import org.json.JSONObject;

public class Cfg {

    /**
     * Base address shared by init() and url(), which join it with a path by plain concatenation.
     */
    public static final String host = "https://h5.app.example/66/";

    /**
     * Root of the config tree, set first by the static block and then replaced as a whole by
     * init(); get() reads it without locking.
     */
    private static JSONObject cfg;
    /**
     * Time of the last successful fetch in epoch milliseconds; it starts at 0, so the first init()
     * call always fetches.
     */
    private static long cfg_ts;

    /**
     * The activity parameter is not read here; callers may call this freely, since the time check
     * throttles the network requests.
     */
    public static void init(Activity activity){

        // 10 * 60 * 1000 = 600000 ms; for example, a call 5 minutes after a successful fetch does
        // nothing, while one 11 minutes after fetches again.
        if (System.currentTimeMillis() - cfg_ts > 10 * 60 * 1000L)
            new HttpGet(Cfg.host + "/v4/version/getCfg") {
                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) try {
                        JSONObject res = new JSONObject(result);
                        // Only a response that ResultCodeUtil accepts updates the tree and the
                        // timestamp, so a failed or rejected fetch leaves the defaults in place
                        // and lets the next call retry at once.
                        if (ResultCodeUtil.is100000(res)) {
                            // The server's data object replaces the defaults entirely instead of
                            // merging, so any key it lacks afterwards resolves to the "tip none"
                            // fallback.
                            cfg = res.getJSONObject("data");
                            cfg_ts = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.go();
    }

    /**
     * Treats every key except the last as a nested object name and the last as a string field.
     */
    private static String get(String... keys) {
        try {
            if (keys == null || keys.length==0)
                return "keys is blank";
            else if (keys.length > 1) {
                JSONObject json = cfg.getJSONObject(keys[0]);
                for(int i =1; i< keys.length - 1;i++){
                    json = json.getJSONObject(keys[i]);
                }
                return json.getString(keys[keys.length - 1]);
            } else {
                return cfg.getString(keys[0]);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Reached when any key along the path is missing or has the wrong type; the JSONException
        // is printed and swallowed.
        return "tip none";
    }

    /**
     * Leaf keys shared by every tips group; a group answers only the keys it defines.
     */
    public static final String k000 = "000";
    public static final String k001 = "001";
    public static final String k002 = "002";
    public static final String k003 = "003";
    public static final String k004 = "004";
    public static final String k005 = "005";
    public static final String k006 = "006";
    public static final String k007 = "007";
    public static final String k008 = "008";
    public static final String k009 = "009";
    public static final String k010 = "010";
    public static final String k011 = "011";
    public static final String k012 = "012";
    public static final String k013 = "013";
    public static final String k014 = "014";
    public static final String k015 = "015";

    private static final String k_tips = "tips";
    private static final String k_mini = "mini";
    private static final String k_pdd = "pdd";
    private static final String k_dy = "dy";
    private static final String k_ks = "ks";
    private static final String k_xhs = "xhs";

    private static final String k_videos = "videos";
    private static final String k_gqqs = "gqqs";

    private static final String tipMessage001 = "暂时没有了，去看看其他的";
    private static final String tipMessage002 = "您本次考试没有通过，请学习教学视频，明天再来考试";
    private static final String tipMessage003 = "正在审核您的资质，请稍后再来";
    private static final String tipMessage006 = "下一波内容到达时间：";
    private static final String tipMessage007 = "提交错误两次，一小时内不分配内容，请观看教学视频。限制解除时间：";
    private static final String tipMessage008 = "审核时间为72小时内，仅展示最近三天！";

    static {
        // Builds the defaults as tips.{mini, pdd, dy, ks, xhs}.{leaf keys} plus a videos object;
        // an exception partway through would leave the tree partly filled.
        try {
            cfg = new JSONObject();

            JSONObject tips = new JSONObject();
            cfg.put(k_tips, tips);

            JSONObject mini = new JSONObject();
            tips.put(k_mini, mini);

            /*小程序文案*/
            mini.put(k001, tipMessage001);
            mini.put(k002, tipMessage002);
            mini.put(k003, tipMessage003);

            // The mini and pdd groups have no k004 or k009–k015 entries, so those lookups return
            // "tip none".
            mini.put(k005, "今日次数已用完，明天再来吧！");
            mini.put(k006, tipMessage006);
            mini.put(k007, tipMessage007);
            mini.put(k008, tipMessage008);
            /*小程序文案*/

            JSONObject pdd = new JSONObject();
            tips.put(k_pdd, pdd);

            /*拼多多文案*/
            pdd.put(k001, tipMessage001);
            pdd.put(k002, tipMessage002);
            pdd.put(k003, tipMessage003);

            pdd.put(k005, "今日次数已用完，明天再来吧！");
            pdd.put(k006, tipMessage006);
            pdd.put(k007, tipMessage007);
            pdd.put(k008, tipMessage008);
            /*拼多多文案*/

            JSONObject dy = new JSONObject();
            tips.put(k_dy, dy);

            /*抖音文案*/
            dy.put(k001, tipMessage001);
            dy.put(k002, tipMessage002);
            dy.put(k003, tipMessage003);

            dy.put(k004, "正在审核您的爆音资质，请稍后再来");
            dy.put(k005, "为保护您的爆音账号权重，当前时间段的次数已用完，请晚点再来看看~");
            dy.put(k006, tipMessage006);
            dy.put(k007, tipMessage007);
            dy.put(k008, "审核时间为72小时内，请耐心等待！");

            dy.put(k009, "你还没完成爆音资质验证。验证完成后，才能看视频");
            dy.put(k010, "去验证");
            dy.put(k011, "需上传爆音个人中心截图后，才能看视频");
            dy.put(k012, "去上传");
            dy.put(k013, "打开爆音后，点右下角【我】，截取个人中心图片来上传！乱传其它图片可能会被封号！");

            dy.put(k014, "检测到您的爆音设置了隐私限制，请前往设置可见");
            dy.put(k015, "去设置");
            /*抖音文案*/

            JSONObject ks = new JSONObject();
            tips.put(k_ks, ks);

            /*快手文案*/
            ks.put(k001, tipMessage001);
            ks.put(k002, tipMessage002);
            ks.put(k003, tipMessage003);

            ks.put(k004, "正在审核您的KS资质，请稍后再来");
            ks.put(k005, "今日次数已用完，明天再来吧！");
            ks.put(k006, tipMessage006);
            ks.put(k007, tipMessage007);
            ks.put(k008, tipMessage008);

            ks.put(k009, "你还没完成KS资质验证。验证完成后，才能看视频");
            ks.put(k010, "去验证");
            ks.put(k011, "需上传KS个人中心截图后，才能看视频");
            ks.put(k012, "去上传");
            // Stored as an empty string, so ks(k013) returns "" and not the fallback.
            ks.put(k013, "");
            /*快手文案*/

            JSONObject xhs = new JSONObject();
            tips.put(k_xhs, xhs);

            /*小红薯文案*/
            xhs.put(k001, tipMessage001);
            xhs.put(k002, tipMessage002);
            xhs.put(k003, tipMessage003);

            xhs.put(k004, "正在审核您的小红薯资质，请稍后再来");
            xhs.put(k005, "今日次数已用完，明天再来吧！");
            xhs.put(k006, tipMessage006);
            xhs.put(k007, tipMessage007);
            xhs.put(k008, tipMessage008);

            xhs.put(k009, "你还没完成小红薯资质验证。验证完成后，才能去看");
            xhs.put(k010, "去验证");
            xhs.put(k011, "需上传小红薯个人中心截图后，才能去看看");
            xhs.put(k012, "去上传");
            xhs.put(k013, "");
            /*小红薯文案*/

            JSONObject videos = new JSONObject();
            // Video links sit one level deep, so video() passes only two keys.
            cfg.put(k_videos, videos);

            videos.put("like", "https://img2.app.example/apk66/like.2019.03.18.mp4");
            videos.put("comment", "https://img2.app.example/apk66/comment.2019.03.18.mp4");
            videos.put("douyin", "https://img2.app.example/apk66/dy.20200106.mp4");
            videos.put("kuaishou_1", "https://img2.app.example/apk66/ks.20191210.mp4");
            videos.put("kuaishou_2", "https://img2.app.example/apk66/kuaishou.02.2019.10.28.mp4");
            videos.put("xiaohongshu_1", "https://img2.app.example/apk66/xiaohongshu.01.2019.10.28.mp4");
            videos.put("xiaohongshu_2", "https://img2.app.example/apk66/xiaohongshu.02.2019.10.28.mp4");
            videos.put("pdd", "https://img2.app.example/apk66/pdd.20191218.mp4");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each group accessor passes a three-key path, such as tips → dy → k.
     */
    public static String dy(String k){
        return get(k_tips, k_dy, k);
    }
    public static String ks(String k){
        return get(k_tips, k_ks, k);
    }
    public static String xhs(String k){
        return get(k_tips, k_xhs, k);
    }
    public static String pdd(String k){
        return get(k_tips, k_pdd, k);
    }
    public static String mini(String k){
        return get(k_tips, k_mini, k);
    }

    public static String video(String k){
        return get(k_videos, k);
    }

    /**
     * The static block puts nothing under gqqs, so this returns the fallback until a fetched
     * config supplies that object.
     */
    public static String gqqKey(String k){
        return get(k_gqqs, k);
    }

    /**
     * Adds the uri directly after host with no separator handling.
     */
    public static String url(String uri){
        return host +uri;
    }

}
