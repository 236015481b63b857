/*
 * Records snapshots of a Douyin or Kuaishou page around a like or follow task. A start call
 * fetches the task link and stores part of the page, and the matching end call stores a second
 * snapshot and then runs the caller's callback. Each platform keeps two JSON records through
 * SPUtil: one keyed by task id for the first link, and one kept per calendar day for the second
 * link, which the start calls prefer when it is set. End calls only fill in "end" on a record that
 * start already stored, so they must follow the start call for the same task.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;

import com.pelsaro.and.liuliu.thread.HttpGet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抖音、快手任务的页面数据记录，
 * 任务开始时保存页面内容（start），结束时再次获取（end）
 */
public class ThirdAppDataUtil {
    // 抖音视频用户，按天记录
    private static void douyinStart2(final Activity activity, final JSONObject task, final String url) {
        // Keeps one Douyin record per day for the second link, so across several tasks on the same
        // day the start snapshot carries over instead of being fetched again.
        JSONObject json = SPUtil.getThirdAppDataDouyin2(activity);
        // An eight-digit year-month-day string; Locale.US keeps the digits ASCII whatever the
        // device locale.
        final String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The daily record is reused only while its "day" matches today; a record from an earlier
        // day is dropped so a fresh start snapshot is fetched.
        if (json != null && !day.equals(json.optString("day"))) {
            json = null;
        }
        if (json == null) {
            // 请求页面，保存起始数据
            new HttpGet(url, 3000) {

                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) {
                        // [\W\w] matches any character including line breaks, and the greedy star
                        // makes the match run from the first "<div " to the last "</div>" in the
                        // page, leaving out the head and any trailing text.
                        Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                        Matcher m = p.matcher(result);
                        // If no div is found nothing is stored, so the next start call today sends
                        // the request again.
                        if (m.find()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("day", day);
                                json.put("tid", task.optString("tid"));
                                json.put("url", url);
                                json.put("start", m.group());
                                SPUtil.setThirdAppDataDouyin2(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }.go();
        } else {
            // 任务变化时，把上次的结束数据作为本次的起始数据
            if (!task.optString("tid").equals(json.optString("tid"))) {
                // When a new task starts on the same day, the previous task's end snapshot becomes
                // this task's start, which saves a request; if the previous task never recorded an
                // end, the record keeps its old tid and start unchanged.
                if (AppUtil.isNotBlank(json.optString("end"))) {
                    try {
                        json.put("start", json.optString("end"));
                        json.put("tid", task.optString("tid"));
                        // Removing "end" makes the end call for this task write a fresh one.
                        json.remove("end");
                        SPUtil.setThirdAppDataDouyin2(activity, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Finishes the daily Douyin record; without a record from today there is nothing to compare,
     * so the callback runs at once.
     */
    private static void douyinEnd2(final Activity activity, final Runnable r) {
        JSONObject json = SPUtil.getThirdAppDataDouyin2(activity);
        final String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json == null || !day.equals(json.optString("day"))) {
            r.run();
        } else {
            // A page HTML cached through SPUtil is used before any new request is made.
            String html = SPUtil.getThirdAppHtmlDouyin(activity);
            final Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
            if (AppUtil.isNotBlank(html)) {
                Matcher m = p.matcher(html);
                // The cache is cleared before matching, so one cached page serves only one end
                // call, even when it holds no div.
                SPUtil.setThirdAppHtmlDouyin(activity, "");
                if (m.find()) {
                    try {
                        json.put("end", m.group());
                        // Saving the record and running the callback happen together on the
                        // activity's UI thread, so the callback sees the end snapshot already
                        // stored.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SPUtil.setThirdAppDataDouyin2(activity, json);
                                r.run();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    r.run();
                }
            } else {
                // 没有缓存的页面时重新请求页面
                new HttpGet(json.optString("url"), 3000) {

                    @Override
                    protected void after(String result) {
                        // Falls back to fetching the url saved at start with the same 3000 value;
                        // a blank response or one with no div still runs the callback without
                        // saving.
                        if (AppUtil.isNotBlank(result)) {
                            Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                            Matcher m = p.matcher(result);
                            if (m.find()) {
                                try {
                                    json.put("end", m.group());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SPUtil.setThirdAppDataDouyin2(activity, json);
                                            r.run();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                r.run();
                            }
                        } else {
                            r.run();
                        }
                    }

                }.go();
            }
        }
    }

    /**
     * Only tasks whose praise or attention field is "2" are recorded; other tasks return without a
     * request.
     */
    public static void douyinStart(final Activity activity, JSONObject task) {
        if (!"2".equals(task.optString("praise")) && !"2".equals(task.optString("attention"))) {
            return;
        }
        // 抖音视频链接，user_douyin_link2 优先
        final String url1 = task.optString("user_douyin_link");
        final String url2 = task.optString("user_douyin_link2");
        // With both links blank nothing is recorded; a non-blank second link goes to the daily
        // record, and the first link is then ignored.
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            return;
        }
        if (AppUtil.isNotBlank(url2)) {
            douyinStart2(activity, task, url2);
            return;
        }
        final String tid = task.optString("tid");
        JSONObject json = SPUtil.getThirdAppDataDouyin(activity);
        // The first-link record is keyed only by task id: the same task reuses its stored start,
        // and a different task discards it and fetches anew.
        if (json != null && !tid.equals(json.optString("tid"))) {
            // 如果任务发生了变化，则重新获取
            json = null;
        }
        // No day check applies here, so a start saved for a task stays in use on later days.
        if (json == null) {
            // 请求页面，保存起始数据
            new HttpGet(url1, 3000) {

                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) {
                        Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                        Matcher m = p.matcher(result);
                        if (m.find()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("tid", tid);
                                json.put("url", url1);
                                json.put("start", m.group());
                                SPUtil.setThirdAppDataDouyin(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }.go();
        }
    }

    /**
     * The skip conditions mirror douyinStart, but here each early exit runs the callback so the
     * caller can continue.
     */
    public static void douyinEnd(final Activity activity, JSONObject task, final Runnable r) {
        if (!"2".equals(task.optString("praise")) && !"2".equals(task.optString("attention"))) {
            r.run();
            return;
        }
        // 抖音视频链接，user_douyin_link2 优先
        final String url1 = task.optString("user_douyin_link");
        final String url2 = task.optString("user_douyin_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            r.run();
            return;
        }
        if (AppUtil.isNotBlank(url2)) {
            // douyinEnd2 reads the daily record itself, so the link is not passed.
            douyinEnd2(activity, r);
            return;
        }
        final String tid = task.optString("tid");
        JSONObject json = SPUtil.getThirdAppDataDouyin(activity);
        // An end for a task with no matching start record skips the request and only runs the
        // callback.
        if (json == null || !tid.equals(json.optString("tid"))) {
            // 如果任务发生了变化，则直接回调
            r.run();
        } else {
            // 请求页面，保存结束数据
            new HttpGet(json.optString("url"), 3000) {

                @Override
                protected void after(String result) {
                    // The end page is fetched from the url saved at start, not from the task, so
                    // both snapshots come from the same address.
                    if (AppUtil.isNotBlank(result)) {
                        Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                        Matcher m = p.matcher(result);
                        if (m.find()) {
                            try {
                                // json is the record just read, so "end" is added beside its
                                // existing "tid", "url" and "start" before saving.
                                json.put("end", m.group());
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        SPUtil.setThirdAppDataDouyin(activity, json);
                                        r.run();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            r.run();
                        }
                    } else {
                        r.run();
                    }
                }
            }.go();
        }
    }

    /**
     * Same flow as douyinStart2, but against the daily Kuaishou record.
     */
    private static void fastStart2(final Activity activity, final JSONObject task, final String url) {
        JSONObject json = SPUtil.getThirdAppDataFast2(activity);
        final String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json != null && !day.equals(json.optString("day"))) {
            json = null;
        }
        if (json == null) {
            // 请求页面，保存起始数据
            new HttpGet(url, 3000) {

                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) {
                        Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                        Matcher m = p.matcher(result);
                        if (m.find()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("day", day);
                                json.put("tid", task.optString("tid"));
                                json.put("url", url);
                                json.put("start", m.group());
                                SPUtil.setThirdAppDataFast2(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }.go();
        } else {
            // 任务变化时，把上次的结束数据作为本次的起始数据
            if (!task.optString("tid").equals(json.optString("tid"))) {
                if (AppUtil.isNotBlank(json.optString("end"))) {
                    try {
                        json.put("start", json.optString("end"));
                        json.put("tid", task.optString("tid"));
                        json.remove("end");
                        SPUtil.setThirdAppDataFast2(activity, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Like douyinEnd2 but without the cached-page step: whenever today's record exists, the stored
     * url is requested again.
     */
    private static void fastEnd2(final Activity activity, final Runnable r) {
        JSONObject json = SPUtil.getThirdAppDataFast2(activity);
        final String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json == null || !day.equals(json.optString("day"))) {
            r.run();
        } else {
            // 请求页面，保存结束数据
            new HttpGet(json.optString("url"), 3000) {

                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) {
                        Pattern p = Pattern.compile("<div [\\W\\w]*</div>");
                        Matcher m = p.matcher(result);
                        if (m.find()) {
                            try {
                                json.put("end", m.group());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SPUtil.setThirdAppDataFast2(activity, json);
                                        r.run();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            r.run();
                        }
                    } else {
                        r.run();
                    }
                }

            }.go();
        }
    }

    /**
     * Kuaishou tasks are recorded only when attention is "2"; praise is not checked.
     */
    public static void fastStart(final Activity activity, JSONObject task) {
        if (!"2".equals(task.optString("attention"))) {
            return;
        }
        // 快手视频链接，user_fast_link2 优先
        final String url1 = task.optString("user_fast_link");
        final String url2 = task.optString("user_fast_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            // With both links blank, status "-1" is stored through setThirdAppHtmlFast; the
            // branches below store "-2", "-3" or "-4", and fastEnd stores "1" on success.
            SPUtil.setThirdAppHtmlFast(activity, "-1");
            return;
        }
        if (AppUtil.isNotBlank(url2)) {
            fastStart2(activity, task, url2);
            return;
        }
        final String tid = task.optString("tid");
        JSONObject json = SPUtil.getThirdAppDataFast(activity);
        if (json != null && !tid.equals(json.optString("tid"))) {
            // 如果任务发生了变化，则重新获取
            json = null;
        }
        if (json == null) {
            // 请求页面，保存起始数据
            new HttpGet(url1, 3000) {

                @Override
                protected void after(String result) {
                    if (AppUtil.isNotBlank(result)) {
                        // A page containing the verification prompt text stores "-2" and saves no
                        // start record.
                        if (result.contains("请进行安全验证")) {
                            SPUtil.setThirdAppHtmlFast(activity, "-2");
                            return;
                        }
                        // Only a page containing the platform name is accepted, and the whole
                        // response is stored as start rather than a div excerpt; any other page
                        // stores "-3", and a blank response stores "-4".
                        if (result.contains("快手")) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("tid", tid);
                                json.put("url", url1);
                                json.put("start", result);
                                SPUtil.setThirdAppDataFast(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SPUtil.setThirdAppHtmlFast(activity, "-3");
                        }
                    } else {
                        SPUtil.setThirdAppHtmlFast(activity, "-4");
                    }
                }

            }.go();
        }
    }

    /**
     * The checks mirror fastStart, but both links lead to the task-id record, since this method
     * does not branch to the daily one.
     */
    public static void fastEnd(final Activity activity, JSONObject task, final Runnable r) {
        if (!"2".equals(task.optString("attention"))) {
            r.run();
            return;
        }
        final String url1 = task.optString("user_fast_link");
        final String url2 = task.optString("user_fast_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            SPUtil.setThirdAppHtmlFast(activity, "-1");
            r.run();
            return;
        }
        final String tid = task.optString("tid");
        final JSONObject json = SPUtil.getThirdAppDataFast(activity);
        if (json == null || !tid.equals(json.optString("tid"))) {
            // 如果任务发生了变化，则直接回调
            r.run();
        } else {
            // 请求完成后使用缓存的页面内容作为结束数据
            new HttpGet(json.optString("url"), 3000) {

                @Override
                protected void after(String result) {
                    // The response itself is not used: once the request finishes, the page HTML
                    // cached through getThirdAppFastHtml is taken as the end snapshot.
                    String html = SPUtil.getThirdAppFastHtml(activity);
                    if (AppUtil.isNotBlank(html)) {
                        SPUtil.setThirdAppFastHtml(activity, "");
                        // The same content checks as in fastStart pick the status code, and the
                        // cache is already cleared before each of them.
                        if (html.contains("请进行安全验证")) {
                            SPUtil.setThirdAppHtmlFast(activity, "-2");
                            r.run();
                            return;
                        }
                        if (html.contains("快手")) {
                            try {
                                json.put("end", html);
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Status "1" is set together with the saved record, on the
                                        // UI thread and before the callback.
                                        SPUtil.setThirdAppHtmlFast(activity, "1");
                                        SPUtil.setThirdAppDataFast(activity, json);
                                        r.run();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            SPUtil.setThirdAppHtmlFast(activity, "-3");
                            r.run();
                        }
                    } else {
                        SPUtil.setThirdAppHtmlFast(activity, "-4");
                        r.run();
                    }
                }
            }.go();
        }
    }
}
