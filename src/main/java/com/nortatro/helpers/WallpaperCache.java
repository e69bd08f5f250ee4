package com.nortatro.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last response body of each URL in a private preferences file, so a request that
 * fails later can replay it.
 */
public class WallpaperCache {
    private final SharedPreferences prefs;

    public WallpaperCache(Context context) {
        prefs = context.getSharedPreferences("response_cache", Context.MODE_PRIVATE);
    }

    public void put(String url, String response) {
        prefs.edit().putString(url, response).apply();
    }

    /**
     * Returns null when nothing was stored for the URL.
     */
    public String get(String url) {
        return prefs.getString(url, null);
    }
}
