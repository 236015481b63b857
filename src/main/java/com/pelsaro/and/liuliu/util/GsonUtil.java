package com.pelsaro.and.liuliu.util;

import com.google.gson.Gson;

/**
 * Gson 解析
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * null when json is blank or does not parse into cls.
     */
    public static <T> T objectFromJson(String json, Class<T> cls) {
        if (json == null || json.trim().length() == 0 || cls == null) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
