/*
 * Represents a colour from the server's colours endpoint and provides helpers for packed ARGB
 * colour ints. fetch and fetchWithParams send a GET through the shared Volley queue, cache each
 * reply by URL and pass it to parseList, which builds a ColorItem from each JSON object and hands
 * the list to a ColorsCallback. When the request fails, a cached reply for the same URL is parsed
 * instead; with no cache entry a network error is shown and the callback gets no call. isDarkColor
 * and darken work on any colour int, such as the one toColorInt returns.
 */
package com.nortatro.topwallpapers.authors;

import android.graphics.Color;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.helpers.WallpaperCache;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorItem {

    public int id;
    public String name;
    public String hexCode;

    /**
     * hexCode is stored without the leading '#'; Color.parseColor throws IllegalArgumentException
     * when the joined string is not a valid colour, for example when hexCode was never set.
     */
    public int toColorInt() {
        return Color.parseColor("#" + hexCode);
    }

    /**
     * The default item is white, with id 0.
     */
    public ColorItem() {
        name = "White";
        hexCode = "ffffff";
    }

    /**
     * Reads id, colorname and code in that order; a missing field stops parsing there and leaves
     * the rest at null or 0.
     */
    public ColorItem(JSONObject json) {
        try {
            id = json.getInt("id");
            name = json.getString("colorname");
            hexCode = json.getString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the weighted brightness 0.299 R + 0.587 G + 0.114 B, scales it to 0..1 and subtracts
     * it from 1. Pure red gives 1 - 76.2/255 = 0.70, so it counts as dark; grey 128,128,128 gives
     * 0.498 and counts as light; exactly 0.5 counts as dark.
     */
    public static boolean isDarkColor(int color){
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        return darkness >= 0.5;
    }

    /**
     * Scales red, green and blue by 0.8 with truncation and keeps alpha unchanged: 0xFF6496C8
     * (100, 150, 200) becomes 0xFF5078A0 (80, 120, 160).
     */
    public static int darken(int color) {
        float factor=0.8f;
        // The shift binds tighter than the mask, so the sign bits spread by >> on opaque colours
        // are cut off and a stays within 0..255.
        int a = (color >> 24 & 255);
        int r = (int)((color >> 16 & 255)*factor);
        int g = (int)((color >>  8 & 255)*factor);
        int b = (int)((color       & 255)*factor);

        // Shifting alpha back to bit 24 sets the sign bit again for opaque colours, matching
        // Android's signed colour ints.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public interface ColorsCallback {
        void onLoaded(List<ColorItem> colors);
    }

    /**
     * On malformed JSON the stack trace is printed and the callback gets no call at all.
     */
    public static void parseList(String textResponse, ColorsCallback callback) {

        try {
            System.out.println(textResponse);

            JSONArray list = new JSONArray(textResponse);
            System.out.println(list.toString(2));

            List<ColorItem> colors = new ArrayList<>();

            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);

                colors.add(new ColorItem(obj));
            }

            callback.onLoaded(colors);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request with no query parameters.
     */
    public static void fetch(final FragmentActivity c, final ColorsCallback callback){
        Map<String, String> params = new HashMap<>();
        fetchWithParams(c, params, callback);
    }

    public static void fetchWithParams(final FragmentActivity c, Map<String, String> params, final ColorsCallback callback) {
        RequestQueue queue = ApiConfig.requestQueue(c);
        String url = ApiConfig.baseUrl + "api/colors/?" + HtmlFormatter.toQueryString(params);

        Log.e("URL", url);

        final WallpaperCache cache = new WallpaperCache(c);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cache.put(url, response);
                        parseList(response, callback);

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", "Error");
                        error.printStackTrace();

                        String cacheResult = cache.get(url);

                        // Without a cached reply the user sees a network error, and ColorsCallback
                        // has no method through which to hear of the failure.
                        if(cacheResult != null){
                            System.out.println("loading cached data: " + cacheResult);
                            parseList(cacheResult, callback);

                        }else {
                            HtmlFormatter.showNetworkError(c);
                        }

                    }
                });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
}
