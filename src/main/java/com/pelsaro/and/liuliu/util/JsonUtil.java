package com.pelsaro.and.liuliu.util;

import org.json.JSONObject;

/**
 * JSON 读取
 */
public class JsonUtil {

    /**
     * The value as text; null when json is null or the key is missing or JSON null.
     */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
