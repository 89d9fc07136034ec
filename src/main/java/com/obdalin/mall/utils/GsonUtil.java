package com.obdalin.mall.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for a null or empty json; malformed json throws an unchecked JsonSyntaxException.
     */
    public static <T> T json2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String bean2json(Object bean) {
        return GSON.toJson(bean);
    }
}
