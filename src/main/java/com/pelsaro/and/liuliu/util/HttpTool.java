/*
 * Wraps HttpGet requests in two callback styles. simpleGet parses the body with GsonUtil into a
 * BaseData subclass and reports success only for code 100000. get passes a raw JSONObject to a
 * Run, whose hooks decide whether to continue and which branch receives the result. The NIM
 * broadcast helpers are thin wrappers over simpleGet.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelsaro.and.liuliu.bean.BaseData;
import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;
import com.pelsaro.and.liuliu.thread.HttpGet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTool {

    public interface HttpCallback<T> {
        void onSuccess(T obj);

        void onError();
    }

    public static void getNIMSystemBroadcastData(Activity activity, final HttpCallback<NIMSystemBroadcastMessage> callback) {
        String url = LoginInfo.getUrl(activity, Cfg.url("/v4/user/get_site_message"), null);
        simpleGet(url, NIMSystemBroadcastMessage.class, callback);
    }

    public static void markNIMSystemBroadcastMessageRead(String targetUrl, final HttpCallback<BaseData> callback) {
        simpleGet(targetUrl, BaseData.class, callback);
    }

    /**
     * A null class makes the response handler return at once, so the request is sent and its reply
     * ignored.
     */
    public static void markClickNIMSystemBroadcastMessage(String targetUrl) {
        simpleGet(targetUrl, null, null);
    }

    /**
     * A null callback still parses the reply without notifying anyone. A null parse result is
     * reported through onError.
     */
    public static <T extends BaseData> void simpleGet(String url, final Class<T> rclass, final HttpCallback<T> callback) {
        new HttpGet(url) {
            @Override
            protected void after(String r) {
                if (rclass == null) {
                    return;
                }
                T data = GsonUtil.objectFromJson(r, rclass);
                if (null != data && data.code == 100000) {
                    if (null != callback) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (null != callback) {
                        callback.onError();
                    }
                }
            }
        }.go();
    }

    /**
     * The order of checks is: a null runner, then run() returning false, then a blank body. Each
     * can stop processing before any JSON is parsed.
     */
    public static void get(Context context, String url, Run runner) {
        new HttpGet(url) {
            @Override
            protected void after(String r) {
                if (runner == null) {
                    return;
                }
                if (!runner.run()) {
                    return;
                }
                if (AppUtil.isBlank(r)) {
                    // The default hook returns false, so blank replies are dropped. If it returns
                    // true, parsing the blank text fails and the JSON error toast is shown.
                    if (!runner.nullResultAndContinue(context)) {
                        return;
                    }
                }
                try {
                    JSONObject j = new JSONObject(r);
                    if (ResultCodeUtil.is100000(j)) {
                        runner.if100000(j);
                    } else {
                        runner.ifelse(j);
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "JSON解析异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "未知异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }.go();
    }

    /**
     * Every hook has a default, so a subclass overrides only the ones it needs. With no overrides
     * it proceeds but ignores every reply.
     */
    public static abstract class Run {

        public boolean run() {
            return true;
        }

        public boolean nullResultAndContinue(Context context) {
            return false;
        }

        public void if100000(JSONObject j) throws Exception {
        }

        public void ifelse(JSONObject j) throws Exception {
        }

    }

}
