/*
 * Holds one Gson instance in a process-wide singleton, and fromJson and toJson pass straight to
 * it, so every caller shares the same mapping setup.
 */
package com.lansalix.support.util;

import com.google.gson.Gson;

/**
 * JSON mapping of the public-field models.
 */
public class JsonHelper {

    private static final JsonHelper INSTANCE = new JsonHelper();

    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }
}
