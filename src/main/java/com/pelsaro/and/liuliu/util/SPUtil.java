/*
 * Keeps the app's settings and progress values as strings in one private SharedPreferences file,
 * behind typed static getters and setters. Most setters pass through write (apply, returns at
 * once) or writeSync (commit, blocks until stored); a few build their own editor and commit
 * directly. Getters fetch the raw text through read or getString and then turn it into an int, a
 * JSONObject or a non-null string. When nothing is stored, the text is blank or parsing throws,
 * they fall back to a default chosen per key. All keys are private constants, so every value is
 * stored and read back only through the methods here.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Holds no fields besides constant keys; all state lives in the preferences file, so values
 * survive process restarts and are shared by every caller in the app.
 */
public class SPUtil {

    // 存放的名称
    private static final String sp_name = "liuliu.xml";//commonUser
    /**
     * Picked only when the ternary in the helpers is false, which the literal comparison never is.
     */
    private static final String sp_name_ts = "topSpeed.xml";

    // 上次签到或者任务执行日期
    private static final String last_task_day = "last_task_day";
    private static final String last_task_day2 = "last_task_day2";
    private static final String last_douyin_auth_day = "last_douyin_auth_day";//抖音认证
    private static final String wx_code = "wx_code";

    // 开启抖音
    private static final String key_auto_open_dy = "auto_open_dy";
    private static final String key_auto_open_xhs = "auto_open_xhs";
    private static final String key_is_read_att_teach_dy = "is_read_att_teach_dy";
    private static final String key_is_read_att_teach_dy2 = "is_read_att_teach_dy2";
    private static final String key_is_read_att_hs = "is_read_att_hs1";//火山
    private static final String key_is_read_att_hs2 = "is_read_att_hs2";//火山2
    private static final String key_is_read_att_teach_xhs = "is_read_att_teach_xhs";
    private static final String key_is_delete_photo = "is_delete_photo";//删除相册
    private static final String key_is_auto_gettask = "is_auto_gettask";//是否自动获取任务
    private static final String key_auto_upload_tip = "auto_upload_tip";//自动开启微信棒和悬浮窗
    private static final String key_wxzb_douyin_att_model = "wxzb_douyin_att_model";//微信助手抖音认证模式

    // 存活时间
    private static final String need_nums = "need_nums";
    private static final String is_read_nums = "is_read_nums";
    private static final String is_read_progress = "is_read_progress";
    private static final String key_statistics_access = "statistics_access";
    private static final String key_sm_id = "sm_id";

    /**
     * Holds a string written with commit, so a later read in another component sees it as soon as
     * the setter has returned.
     */
    private static final String key_shot_refresh = "shot_refresh";//截图刷新，创建了新uri

    // 广播推送
    private static final String key_share_type = "share_type";
    private static final String is_share_news = "is_share_news";
    private static final String is_show_news_tip = "is_show_news_tip";
    private static final String is_share_news_alert = "is_share_news_alert";
    private static final String key_submit_imgpath = "submit_imgpath";

    // 是否推送
    private static final String is_bind_push = "is_bind_push";
    // 是否显示广告
    private static final String key_advert_show = "key_advert_show";

    // 接口速度限制
    private static final String key_up_limit = "up_limit";
    // 是否自动提交任务
    private static final String is_auto_submit = "is_auto_submit";

    /**
     * Keys for stored HTML and JSON; all are written through writeSync so the value is on disk
     * before the setter returns.
     */
    private static final String key_third_app_html_douyin = "third_app_html_douyin";
    private static final String key_third_app_data_douyin = "third_app_data_douyin";
    private static final String key_third_app_data_douyin2 = "third_app_data_douyin2";
    private static final String key_third_app_data_fast = "third_app_data_fast";
    private static final String key_third_app_data_fast2 = "third_app_data_fast2";
    /**
     * The string here differs from key_third_app_html_fast's, so setThirdAppFastHtml and
     * setThirdAppHtmlFast keep two separate values.
     */
    private static final String key_third_app_fast_html = "third_app_data_fast_html";
    private static final String key_third_app_html_fast = "third_app_html_fast";

    // 是否显示广告弹出框
    private static final String Is_Show_Ad = "is_show_ad";

    /**
     * Shared writer for most setters: converts value to text with toString, so an Integer 3 is
     * stored as "3" and a JSONObject as its JSON text.
     */
    static void write(Context activity, String key, Object value) {
        try {
            // The condition compares two equal literals, so sp_name is always the file opened.
            SharedPreferences pref = activity.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            // Passing null to putString is treated by the Android editor like removing the key, so
            // writing null clears the entry rather than storing the word null.
            edit.putString(key, value == null ? null : value.toString());
            // apply updates the in-memory copy immediately, so a read right after sees the new
            // value, while the disk write finishes in the background.
            edit.apply();
        } catch (Exception e) {
            // Any failure is only printed; callers get no signal that the value was not saved.
            e.printStackTrace();
        }
    }

    /**
     * Same conversion as write, but commit blocks the calling thread until the file is written;
     * the boolean success result is discarded.
     */
    static void writeSync(Activity activity, String key, Object value) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, value == null ? null : value.toString());
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null both when the key is absent and when an exception occurs, so callers cannot
     * tell the two apart and must handle null.
     */
    public static String read(Context context, String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
            // getString throws ClassCastException if the key holds a non-string value; that
            // exception is caught here and null is returned.
            return pref.getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes the key with apply, so afterwards read returns null and typed getters return their
     * defaults.
     */
    static void remove(Context context, String key) {
        try {
            SharedPreferences pref = context.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上次任务日期
    public static String getLastTaskDay(Activity activity) {
        // Returns the stored text unchanged, or null if never set.
        return read(activity, last_task_day);
    }

    public static void setLastTaskDay(Activity activity, Object value) {
        // Asynchronous write; a crash immediately after could lose the value on disk.
        write(activity, last_task_day, value);
    }

    // 上次任务日期
    public static String getLastTaskDay2(Activity activity) {
        return read(activity, last_task_day2);
    }

    public static void setLastTaskDay2(Activity activity, Object value) {
        write(activity, last_task_day2, value);
    }

    // 抖音认证日期
    public static String getLastDouyinAuthDay(Activity activity) {
        return read(activity, last_douyin_auth_day);
    }

    public static void setLastDouyinAuthDay(Activity activity, Object value) {
        write(activity, last_douyin_auth_day, value);
    }

    // 微信 code
    public static void setWxCode(Activity activity, String value) {
        // Unlike most setters this accepts only a String; null clears the stored code.
        write(activity, wx_code, value);
    }

    public static String getWxCode(Activity activity) {
        // May return null when no code has been stored.
        return read(activity, wx_code);
    }

    // 是否是后台设置的极速分享
    public static void setShareType(Activity activity, Object value) {
        write(activity, key_share_type, value);
    }

    /**
     * Only checks whether anything non-blank is stored, not its content: nothing stored gives 1,
     * while any stored text such as "5" or "0" gives 2.
     */
    public static int getShareType(Activity activity) {
        String read = read(activity, key_share_type);
        if (AppUtil.isBlank(read)) {
            return 1;
        } else {
            return 2;
        }
    }

    // 自动开启抖音或者快手
    public static void setAutoOpenDy(Activity activity, int value) {
        write(activity, key_auto_open_dy, value);
    }

    /**
     * Parses the stored text as an int; -1 means never set or unreadable.
     */
    public static int getAutoOpenDy(Activity activity) {

        try {
            String read = read(activity, key_auto_open_dy);
            if (AppUtil.isNotBlank(read)) {
                // A non-numeric or too-large value, for example "abc" or "2147483648", makes
                // Integer.valueOf throw, and the catch below leads to -1.
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    public static void setAutoOpenXHS(Activity activity, int value) {
        write(activity, key_auto_open_xhs, value);
    }

    /**
     * Same parse-with-fallback pattern as getAutoOpenDy, on its own key, also defaulting to -1.
     */
    public static int getAutoOpenXHS(Activity activity) {

        try {
            String read = read(activity, key_auto_open_xhs);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    // 是否读过用法
    public static void setIsReadAttTeachDY(Activity activity, int value) {
        write(activity, key_is_read_att_teach_dy, value);
    }

    /**
     * Defaults to 2 when the key is unset or not an integer, so first-time users are treated as
     * not having read the guide.
     */
    public static int getIsReadAttTeachDY(Activity activity) {

        try {
            String read = read(activity, key_is_read_att_teach_dy);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    public static void setIsReadAttTeachDY2(Activity activity, int value) {
        write(activity, key_is_read_att_teach_dy2, value);
    }

    /**
     * Separate flag from getIsReadAttTeachDY, with the same default of 2.
     */
    public static int getIsReadAttTeachDY2(Activity activity) {

        try {
            String read = read(activity, key_is_read_att_teach_dy2);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    // 是否显示开启微信棒自动认证 和悬浮窗抽屉
    public static void setAutoUploadTip(Activity activity, int value) {
        write(activity, key_auto_upload_tip, value);
    }

    /**
     * Defaults to 2 when nothing valid is stored.
     */
    public static int getAutoUploadTip(Activity activity) {

        try {
            String read = read(activity, key_auto_upload_tip);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    // 微信助手抖音认证模式
    public static void setWxzbDouyinAttModel(Activity activity, int value) {
        write(activity, key_wxzb_douyin_att_model, value);
    }

    /**
     * Defaults to 0 when unset or unparseable, so a stored "0" and an unset key look the same to
     * callers.
     */
    public static int getWxzbDouyinAttModel(Activity activity) {

        try {
            String read = read(activity, key_wxzb_douyin_att_model);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    // 是否读过XHS用法
    public static void setIsReadAttTeachXHS(Activity activity, int value) {
        write(activity, key_is_read_att_teach_xhs, value);
    }

    /**
     * Uses the 2/1 convention noted inside, with 2 returned on any missing or bad value.
     */
    public static int getIsReadAttTeachXHS(Activity activity) {
        //2：未读过   1：读过
        try {
            String read = read(activity, key_is_read_att_teach_xhs);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    // 上传图片的限制速度
    public static int getUpLimit(Activity activity) {

        try {
            String read = read(activity, key_up_limit);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    public static void setUpLimit(Activity activity, int value) {
        write(activity, key_up_limit, value);
    }

    // 是否读过火山用法
    public static int getIsReadAttTeachHS(Activity activity) {

        //2：未读过   1：读过
        try {
            String read = read(activity, key_is_read_att_hs);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    public static void setIsReadAttTeachHS(Activity activity, int value) {
        write(activity, key_is_read_att_hs, value);
    }

    /**
     * Independent key from getIsReadAttTeachHS; both default to 2.
     */
    public static int getIsReadAttTeachHS2(Activity activity) {

        //2：未读过   1：读过
        try {
            String read = read(activity, key_is_read_att_hs2);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    public static void setIsReadAttTeachHS2(Activity activity, int value) {
        write(activity, key_is_read_att_hs2, value);

    }

    // 是否绑定推送
    public static int getIsBindPush(Activity activity) {
        try {
            String read = read(activity, is_bind_push);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    /**
     * Takes a Context rather than an Activity so it can be called where no Activity is available;
     * write accepts any Context.
     */
    public static void setIsBindPush(Context context, int value) {
        write(context, is_bind_push, value);

    }

    // ///////////////////////////////第三方客户端存储/////////////////////////////////////////
    public static void setThirdAppHtmlDouyin(Activity activity, String value) {
        // Stored with commit so the HTML is persisted before this returns; null clears the key.
        writeSync(activity, key_third_app_html_douyin, value);
    }

    /**
     * Never returns null: missing or blank content gives "".
     */
    public static String getThirdAppHtmlDouyin(Activity activity) {
        try {
            String read = read(activity, key_third_app_html_douyin);
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The JSONObject is stored as its toString text; passing null clears the key.
     */
    public static void setThirdAppDataDouyin(Activity activity, JSONObject jsonData) {
        writeSync(activity, key_third_app_data_douyin, jsonData);

    }

    /**
     * Rebuilds the object from stored text; returns null when nothing is stored or the text is not
     * valid JSON, so callers must null-check.
     */
    public static JSONObject getThirdAppDataDouyin(Activity activity) {
        try {
            String read = read(activity, key_third_app_data_douyin);
            if (AppUtil.isNotBlank(read)) {
                return new JSONObject(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setThirdAppDataDouyin2(Activity activity, JSONObject jsonData) {
        writeSync(activity, key_third_app_data_douyin2, jsonData);

    }

    /**
     * Same as getThirdAppDataDouyin on a separate key; null when absent or unparseable.
     */
    public static JSONObject getThirdAppDataDouyin2(Activity activity) {
        try {
            String read = read(activity, key_third_app_data_douyin2);
            if (AppUtil.isNotBlank(read)) {
                return new JSONObject(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setThirdAppDataFast(Activity activity, JSONObject jsonData) {
        writeSync(activity, key_third_app_data_fast, jsonData);

    }

    /**
     * Returns null on missing or malformed JSON, since the JSONException from the constructor is
     * caught.
     */
    public static JSONObject getThirdAppDataFast(Activity activity) {
        try {
            String read = read(activity, key_third_app_data_fast);
            if (AppUtil.isNotBlank(read)) {
                return new JSONObject(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setThirdAppFastHtml(Activity activity, String value) {
        writeSync(activity, key_third_app_fast_html, value);
    }

    /**
     * Reads the "third_app_data_fast_html" entry, not the one used by getThirdAppHtmlFast; returns
     * "" when empty.
     */
    public static String getThirdAppFastHtml(Activity activity) {
        try {
            String read = read(activity, key_third_app_fast_html);
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setThirdAppHtmlFast(Activity activity, String value) {
        writeSync(activity, key_third_app_html_fast, value);
    }

    /**
     * Reads key_third_app_html_fast; returns "" rather than null when nothing is stored.
     */
    public static String getThirdAppHtmlFast(Activity activity) {
        try {
            String read = read(activity, key_third_app_html_fast);
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setThirdAppDataFast2(Activity activity, JSONObject jsonData) {
        writeSync(activity, key_third_app_data_fast2, jsonData);

    }

    /**
     * Null when absent or when parsing fails.
     */
    public static JSONObject getThirdAppDataFast2(Activity activity) {
        try {
            String read = read(activity, key_third_app_data_fast2);
            if (AppUtil.isNotBlank(read)) {
                return new JSONObject(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 签到日期后台任务
    public static void setReadNums(Activity activity, int value) {
        write(activity, is_read_nums, value);
    }

    /**
     * Defaults to 0 on missing or non-numeric text.
     */
    public static int getReadNums(Activity activity) {
        try {
            String read = read(activity, is_read_nums);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 记录是否开始任务
    public static void setReadProgress(Activity activity, int value) {
        write(activity, is_read_progress, value);
    }

    /**
     * Defaults to 0, the same as an explicitly stored 0.
     */
    public static int getReadProgress(Activity activity) {
        try {
            String read = read(activity, is_read_progress);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 存活时间
    public static void setNeedNums(Activity activity, int value) {
        write(activity, need_nums, value);
    }

    /**
     * Defaults to 6 when unset or unparseable, so callers always get a usable count.
     */
    public static int getNeedNums(Activity activity) {
        try {
            String read = read(activity, need_nums);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 6;
    }

    // 访问统计
    public static void setStatisticsAccess(Context activity, JSONObject json) {
        write(activity, key_statistics_access, json);
    }

    /**
     * Returns a new empty JSONObject instead of null when nothing valid is stored; edits to the
     * returned object are not saved until it is passed back to setStatisticsAccess.
     */
    public static JSONObject getStatisticsAccess(Context activity) {
        try {
            String read = read(activity, key_statistics_access);
            if (AppUtil.isNotBlank(read)) {
                return new JSONObject(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();

    }

    // sm id
    public static void setSmId(Context context, String value) {
        // Builds its own editor with no try/catch, so an exception from getSharedPreferences or
        // commit reaches the caller instead of being printed.
        SharedPreferences pref = context.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key_sm_id, value);
        edit.commit();
    }

    /**
     * Returns "" when no id is stored, never null.
     */
    public static String getSmId(Context context) {
        try {
            String read = read(context, key_sm_id);
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    // 截图刷新
    public static void setShotRefresh(Activity activity, String value) {
        // Uses commit so the stored value is on disk before this returns.
        writeSync(activity, key_shot_refresh, value);
    }

    public static String getShotRefresh(Activity activity) {
        try {
            String read = read(activity, key_shot_refresh);
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 极速是否分享
    public static void setIs_share_news(Activity activity, int value) {
        write(activity, is_share_news, value);
    }

    /**
     * Defaults to 0 when unset or not an integer.
     */
    public static int getIs_share_news(Activity activity) {
        try {
            String read = read(activity, is_share_news);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    // 是否显示广告
    public static void setAdvertShow(Context activity, String value) {
        // Like setSmId, writes with commit and without a try/catch.
        SharedPreferences pref = activity.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString(key_advert_show, value);
        edit.commit();
    }

    public static String getAdvertShow(Context activity) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
            // Asks getString for "" as the default, so an absent key never yields null here.
            String read = pref.getString(key_advert_show, "");
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blank or missing values, and any exception, become "0".
        return "0";

    }

    // 极速是否分享提示
    public static void setIs_show_news_tip(Activity activity, int value) {
        write(activity, is_show_news_tip, value);
    }

    /**
     * Defaults to 0 when no valid int is stored.
     */
    public static int getIs_show_news_tip(Activity activity) {
        try {
            String read = read(activity, is_show_news_tip);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    // 极速是否分享警告窗口
    public static void setIs_share_news_alert(Activity activity, int value) {
        write(activity, is_share_news_alert, value);
    }

    /**
     * Same pattern, defaulting to 0.
     */
    public static int getIs_share_news_alert(Activity activity) {
        try {
            String read = read(activity, is_share_news_alert);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    // 是否删除图片
    public static void setIsDeletePhoto(Activity activity, int value) {
        write(activity, key_is_delete_photo, value);
    }

    /**
     * Defaults to 2 when unset or unparseable.
     */
    public static int getIsDeletePhoto(Activity activity) {
        try {
            String read = read(activity, key_is_delete_photo);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    // 是否自动获取任务
    public static void setIsAutoGetTask(Activity activity, int value) {
        write(activity, key_is_auto_gettask, value);
    }

    /**
     * Defaults to 2 under the 1/2 convention noted inside, so auto-fetching stays off until 1 is
     * stored.
     */
    public static int getIsAutoGetTask(Activity activity) {
        //1:自动获取  2：不获取
        try {
            String read = read(activity, key_is_auto_gettask);
            if (AppUtil.isNotBlank(read)) {
                return Integer.valueOf(read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;

    }

    // 存储上次提交任务
    public static void setSubmitImagPath(Activity activity, String path) {
        // Stored with commit so the path survives an immediate process exit; null clears it.
        writeSync(activity, key_submit_imgpath, path);
    }

    /**
     * Returns "" when no path has been stored.
     */
    public static String getSubmitImagPath(Activity activity) {
        try {
            String read = read(activity, key_submit_imgpath);
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 是否自动提交任务
    public static void setIsAutoSubmit(Context activity, String value) {
        // Direct commit without exception handling, matching setAdvertShow.
        SharedPreferences pref = activity.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString(is_auto_submit, value);
        edit.commit();
    }

    public static String getIsAutoSubmit(Context activity) {
        try {
            SharedPreferences pref = activity.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
            // getString default "" avoids null; blank then maps to "0" below.
            String read = pref.getString(is_auto_submit, "");
            if (AppUtil.isNotBlank(read)) {
                return read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    // 是否显示广告
    public static void setShowedAd(Context context, String isShow) {
        // Direct commit on the shared file with no try/catch, so failures propagate to the caller.
        SharedPreferences pref = context.getSharedPreferences("commonUser".equals("commonUser") ? sp_name : sp_name_ts, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Is_Show_Ad, isShow);
        editor.commit();
    }

    public static String getIsShowAd(Context context) {
        // Returns read's result unchanged, so unlike the other string getters this can be null
        // when the key is unset.
        return read(context, Is_Show_Ad);
    }

}
