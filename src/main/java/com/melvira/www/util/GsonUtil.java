package com.melvira.www.util;

import com.google.gson.Gson;

/**
 * The app's one shared Gson.
 */
public enum GsonUtil {
    COMMON_GSON;

    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }
}
