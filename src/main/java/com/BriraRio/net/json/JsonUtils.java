package com.BriraRio.net.json;

import org.json.JSONObject;

/**
 * 读取json字段的工具.
 */
public class JsonUtils {

    /** 取key对应的值的文本, 不存在或为null时返回"" */
    public static String getField(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return "";
        }
        String value = obj.optString(key, "");
        return "null".equals(value) ? "" : value;
    }
}
