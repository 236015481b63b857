/*
 * Checks the "code" field of a JSON reply against fixed code strings. Each isNNNNNN helper only
 * forwards to verifyCode with the code in its name; callers pick the helper for the code they
 * expect.
 */
package com.pelsaro.and.liuliu.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodeUtil {

    public static boolean is200002(JSONObject jsonObject) {
        return verifyCode(jsonObject, "200002");
    }

    public static boolean is100000(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100000");
    }

    public static boolean is100001(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100001");
    }

    public static boolean is100002(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100002");
    }

    public static boolean is100003(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100003");
    }

    public static boolean is100004(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100004");
    }

    public static boolean is100005(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100005");
    }

    public static boolean is100006(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100006");
    }

    public static boolean is100007(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100007");
    }

    public static boolean is100008(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100008");
    }

    public static boolean is100009(JSONObject jsonObject) {
        return verifyCode(jsonObject, "100009");
    }

    /**
     * getString coerces a numeric value to text, so an integer code 100000 matches "100000". A
     * missing key gives false. jsonObject and code must not be null, since neither is checked.
     */
    public static boolean verifyCode(JSONObject jsonObject, String code) {
        try {
            return code.equals(jsonObject.getString("code"));
        } catch (JSONException e) {
            return false;
        }
    }

}
