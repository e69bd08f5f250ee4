/*
 * Loads wallpaper categories from the server's categories endpoint and turns the JSON reply into
 * Category objects. search wraps a text term into query parameters for fetch, which sends a GET
 * through the shared Volley queue, caches the reply under its URL and hands it to parseList.
 * parseList builds a Category from each JSON object and passes the list to a CategoryCallback. On
 * a network error fetch replays the cached reply for the same URL if there is one, otherwise it
 * calls onError. fetchNameById sits on top of search and picks names out of the loaded list by id.
 */
package com.nortatro.topwallpapers.authors;

import android.content.Context;
import android.util.Log;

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

public class Category {
    public String name;
    public String imageUrl;
    /**
     * True only when is_category_group is 1; a parse failure on id or parent, before it is read,
     * also leaves it false.
     */
    public boolean isGroup;
    public int id;

    /**
     * Sets only id, name and imageUrl, so isGroup stays false for objects built this way.
     */
    public Category(int id, String name, String icon, String image) {
        this.id = id;
        this.name = name;
        this.imageUrl = image;
    }

    /**
     * A malformed array is logged and reported through onError.
     */
    public static void parseList(String textResponse, CategoryCallback callback) {

        try {
            JSONArray list = new JSONArray(textResponse);
            System.out.println(list.toString(2));

            List<Category> categories = new ArrayList<>();

            // Only getJSONObject can end this loop early: the Category constructor catches its own
            // parse errors, so an object with missing fields still yields a Category with default
            // values, while a non-object element sends the whole list to onError.
            for (int i = 0; i < list.length(); i++) {
                JSONObject categoryObject = list.getJSONObject(i);

                Category cat = new Category(categoryObject);
                categories.add(cat);

            }

            callback.onLoaded(categories);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError();
        }
    }

    /**
     * Calls onName once for every category whose id matches, so zero times when none matches or
     * when the request fails, because onError here does nothing.
     */
    public static void fetchNameById(Context c, final int id, final NameCallback callback) {
        search(c, "", new CategoryCallback() {
            @Override
            public void onLoaded(List<Category> result) {
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).id == id)
                        callback.onName(result.get(i).name);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The text is always sent as the search parameter, even when it is an empty string.
     */
    public static void search(Context c, String text, final CategoryCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("search", text);
        fetch(c, params, callback);
    }

    /**
     * Each call uses the app's one request queue; responses are cached by full URL so a later network
     * failure can replay them.
     */
    public static void fetch(Context c, Map<String, String> params, final CategoryCallback callback) {

        RequestQueue queue = ApiConfig.requestQueue(c);
        String url = ApiConfig.baseUrl + "api/categories?" + HtmlFormatter.toQueryString(params);

        Log.e("URL", url);

        final WallpaperCache cache = new WallpaperCache(c);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is cached before it is parsed, so a reply that parseList
                        // rejects is stored too and would be replayed on a later failure.
                        cache.put(url, response);
                        parseList(response, callback);

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", "Error");
                        error.printStackTrace();

                        // A null result means no earlier reply was stored for this exact URL; a
                        // cached reply goes through parseList just as a fresh one would.
                        String cacheResult = cache.get(url);

                        if(cacheResult != null){
                            System.out.println("loading cached data: " + cacheResult);
                            parseList(cacheResult, callback);

                        }else {
                            callback.onError();
                        }

                    }
                });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    public Category(JSONObject categoryObject) {
        try {
            id = categoryObject.getInt("id");
            int parentId = categoryObject.getInt("parent");
            isGroup = categoryObject.getInt("is_category_group") == 1;
            name = categoryObject.getString("name");
            String iconUrl = categoryObject.getString("icon");
            String description = categoryObject.getString("description");

            // Default URL built from the raw image field, which stays in place when that field is
            // a plain file name.
            imageUrl = ApiConfig.baseUrl + "uploads/" + categoryObject.getString("image");

            // When image holds a JSON array of file names, the first one replaces the default; a
            // plain name makes this line throw and the catch keeps the URL set above, and an empty
            // array also keeps it.
            JSONArray imageList = new JSONArray(categoryObject.getString("image"));
            if(imageList.length() > 0)imageUrl = ApiConfig.baseUrl + "uploads/" + imageList.getString(0);



        } catch (Exception e) {
            // Any missing or mistyped field stops parsing at that point, leaving the later fields
            // at null, false or 0.
            e.printStackTrace();
        }
    }

    /**
     * onLoaded receives the parsed list, which may be empty; onError signals a malformed reply or
     * a failed request with nothing cached.
     */
    public interface CategoryCallback {
        void onLoaded(List<Category> result);
        void onError();
    }

    public interface NameCallback {
        void onName(String name);
    }

}
