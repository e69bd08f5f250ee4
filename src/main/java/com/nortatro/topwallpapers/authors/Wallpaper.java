/*
 * Models one wallpaper parsed from the server's JSON and bundles the network calls that load,
 * count and delete wallpapers. List fetches build a URL from page, limit and query parameters and
 * send a GET through the shared Volley queue. Each response body is stored in WallpaperCache under
 * that URL, then parsed into Wallpaper objects and handed to a callback. On a network error the
 * same URL is looked up in the cache instead. Counter methods post fire-and-forget requests with
 * an id in the path, and favorite ids are kept locally in FavoritesStore under the "favorites"
 * key.
 */
package com.nortatro.topwallpapers.authors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.helpers.FavoritesStore;
import com.nortatro.helpers.WallpaperCache;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper {

    private String name, author, instagramHandle, type, imageUrl, thumbnailUrl, previewUrl;
    /**
     * Flags such as featured, accepted and premium are kept as the server's integers; premium
     * stays 0 when its key is absent.
     */
    private int id, viewed, shared, favorited, featured, totalRatings, width,
        height, size, authorId, accepted, used, premium;
    private double avgRating;

    public interface WallpaperCallback {
        void onLoaded(final Wallpaper wallpaper);
    }

    public interface WallpaperListCallback {
        /**
         * fromCache is true when the list was parsed from a cached body, either after a network
         * error or because a cache load was requested.
         */
        void onLoaded(final List<Wallpaper> wallpapers, boolean fromCache);
        /**
         * Called when the body is not a JSON array of objects, or when a network failure finds
         * nothing cached.
         */
        void onFailed();
    }

    /**
     * The fetch methods read no fields, so an instance from this constructor is enough to call
     * them.
     */
    public Wallpaper() {}

    public Wallpaper(JSONObject json) {

        // A missing key or wrong type throws into the catch below, so every field after the
        // failing key keeps its default (null or 0) and a partly filled object is still built.
        try {

            this.id = json.getInt("id");
            this.name = json.getString("name");
            String text = json.getString("text");
            String submissionDate = json.getString("submission_date");
            this.viewed = json.getInt("viewed");
            this.shared = json.getInt("shared");
            this.favorited = json.getInt("favorited");
            this.featured = json.getInt("featured");
            this.avgRating = json.getDouble("avgrating");
            this.totalRatings = json.getInt("totalratings");
            this.width = json.getInt("width");
            this.height = json.getInt("height");
            this.size = json.getInt("size");
            this.type = json.getString("type");
            this.accepted = json.getInt("accepted");

            this.used = json.getInt("used");
            // author and instagramhandle go together: when "author" is present, "instagramhandle"
            // must be too, or parsing stops here with authorId left at 0.
            if (json.has("author")) {
                this.author = json.getString("author");
                this.instagramHandle = json.getString("instagramhandle");
            }

            this.authorId = json.getInt("author_id");

            if (json.has("premium")) {
                this.premium = json.getInt("premium");
            }

            // The "image" value is a string that itself holds a JSON array of file names, and only
            // the first is used; "a.jpg" gives uploads/a.jpg, uploads/thumb_a.jpg and
            // uploads/prev_a.jpg under the base URL. An empty array leaves all three URLs null.
            JSONArray jsonArray = new JSONArray(json.getString("image"));
            if (jsonArray.length() > 0) {
                this.imageUrl = ApiConfig.baseUrl + "uploads/"+jsonArray.getString(0);
                this.thumbnailUrl = ApiConfig.baseUrl + "uploads/thumb_"+jsonArray.getString(0);
                this.previewUrl = ApiConfig.baseUrl + "uploads/prev_"+jsonArray.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getType() {
        return type;
    }

    public int getViewed() {
        return viewed;
    }

    public int getFavorited() {
        return favorited;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public int getFeatured() {
        return featured;
    }

    public int getShared() {
        return shared;
    }

    public int getTotalRatings() {
        return totalRatings;
    }

    public int getAuthorId() {
        return authorId;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInstagramHandle() {
        return instagramHandle;
    }

    /**
     * A width of 1080 and a height of 1920 give "1080x1920".
     */
    public String getResolution() {
        return width + "x"+height;
    }

    public int getAccepted() { return accepted; }

    public int getUsed() {
        return used;
    }

    /**
     * size is treated as a byte count in SI units, so 1500 becomes "1.5 kB".
     */
    public String getFormattedSize() {
        return formatSize(size, true);
    }

    /**
     * Scans only the locally stored ids, and the server is not consulted.
     */
    public static boolean isFavorite(Context context, int wallpaperId) {

        int[] favoriteIds = FavoritesStore.getIntArray("favorites", context);

        for (int i=0; i<favoriteIds.length; i++) {

            if (favoriteIds[i] == wallpaperId) {

                return true;
            }
        }

        return false;
    }

    /**
     * Turning a favorite on reports it to the server, then appends the id locally with no check
     * for an existing entry. Turning it off removes only the first matching entry and sends
     * nothing to the server.
     */
    public static void setFavorite(Context context, boolean isFavorite, int wallpaperId) {

        if (!isFavorite) {

            int[] favoriteIds = FavoritesStore.getIntArray("favorites", context);

            for (int i=0; i<favoriteIds.length; i++) {

                if (favoriteIds[i] == wallpaperId) {

                    FavoritesStore.removeIntAt(i, "favorites", context);
                    break;
                }
            }

        } else {

            markFavorite(context, wallpaperId);
            FavoritesStore.appendInt(wallpaperId, "favorites", context);
        }
    }

    /**
     * Sends a POST to api/wallpaper/<path> and ignores the response; errors are only printed, and
     * a null context sends nothing.
     */
    public static void sendRequest(Context context, String path) {

        if (context != null) {

            RequestQueue requestQueue = ApiConfig.requestQueue(context);
            String url = ApiConfig.baseUrl + "api/wallpaper/" + path;

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                    },
                    error -> {
                        error.printStackTrace();
                    });
            requestQueue.add(postRequest);
        }
    }

    public static void markFavorite(Context context, int id) {

        sendRequest(context, "favorite/"+id);
    }

    public static void markShared(Context context, int id) {

        sendRequest(context, "shared/"+id);
    }

    /**
     * Each element of the top-level array becomes a Wallpaper. The constructor swallows its own
     * errors, so a malformed element still yields an object. Only an unparseable array or a
     * non-object element reaches onFailed.
     */
    public static void parseWallpaperList(Context context, String response,
                                          WallpaperListCallback listener, boolean fromCache) {

        try {
            System.out.println(response);

            JSONArray allDataArray = new JSONArray(response);

            System.out.println(allDataArray.toString(2));

            List<Wallpaper> wallpapers = new ArrayList<>();
            for (int i=0; i<allDataArray.length();i++) {
                JSONObject obj = allDataArray.getJSONObject(i);
                wallpapers.add(new Wallpaper(obj));
            }

            listener.onLoaded(wallpapers, fromCache);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailed();
        }
    }

    public void fetchWallpapers(FragmentActivity activity,
                                int page, int limit,
                                Map<String, String> params, boolean useCache,
                                WallpaperListCallback listener) {

        // Always tries the network first, with the cache only as a fallback.
        fetchWallpapersOrCache(activity, page, limit,
                params, useCache, false, listener);
    }

    public void fetchWallpapersOrCache(FragmentActivity activity,
                                int page, int limit,
                                Map<String, String> params, boolean useCache,
                                       boolean loadFromCache, WallpaperListCallback listener) {

        // Page 2, limit 20 and useCache true give baseUrl + "api/wallpapers/top/viewed/2/20?" plus
        // the params. The full string, query included, is the cache key.
        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        String url = ApiConfig.baseUrl
                + "api/wallpapers/"
                + (useCache ? "top/viewed/" : "")
                + page + "/" + limit
                + "?" + HtmlFormatter.toQueryString(params);

        Log.e("URL", url + " [" + loadFromCache + "]");
        WallpaperCache cache = new WallpaperCache(activity);

        // With loadFromCache true the network is skipped entirely.
        if (!loadFromCache) {

            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        // The raw body is cached before parsing, so a body that later fails to
                        // parse is still stored and will be replayed by the fallback.
                        cache.put(url, response);
                        parseWallpaperList(activity, response, listener, false);
                    }, error -> {
                        Log.e("Volley", "Error");
                        error.printStackTrace();
                        // On any Volley error the cached body for the same URL is parsed with
                        // fromCache true, or onFailed fires when no entry exists.
                        loadFromCache(activity, url, listener);

                    });
            requestQueue.add(getRequest);

        } else {

            loadFromCache(activity, url, listener);
        }
    }

    public void fetchWallpapersByIds(FragmentActivity activity, int[] wallpaperIds, WallpaperListCallback listener) {

        // Ids {3, 7} become the single parameter id=[3,7].
        JSONArray ids = new JSONArray();

        for (int i=0; i<wallpaperIds.length; i++) {

            ids.put(wallpaperIds[i]);
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", ids.toString());

        // Page 0 and limit 100 are fixed in the URL, and useCache false keeps the plain
        // api/wallpapers/ path.
        fetchWallpapers(activity, 0, 100,
                params, false, listener);
    }

    /**
     * Follows the same flow as fetchWallpapersOrCache but against api/wallpapersall/, so its cache
     * entries are separate because the URLs differ.
     */
    public void fetchAllWallpapersOrCache(FragmentActivity activity,
                                int page, int limit,
                                Map<String, String> params, boolean useCache,
                                          boolean loadFromCache, WallpaperListCallback listener) {
        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        String url = ApiConfig.baseUrl
                + "api/wallpapersall/"
                + (useCache ? "top/viewed/" : "")
                + page + "/" + limit
                + "?" + HtmlFormatter.toQueryString(params);

        Log.e("URL", url + " [" + loadFromCache + "]");
        WallpaperCache cache = new WallpaperCache(activity);

        if (!loadFromCache) {

            StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        cache.put(url, response);
                        parseWallpaperList(activity, response, listener, false);
                    }, error -> {
                Log.e("Volley", "Error");
                error.printStackTrace();
                loadFromCache(activity, url, listener);

            });
            requestQueue.add(getRequest);

        } else {

            loadFromCache(activity, url, listener);
        }
    }


    public void fetchAllWallpapers(FragmentActivity activity,
                                int page, int limit,
                                Map<String, String> params, boolean useCache,
                                WallpaperListCallback listener) {

        fetchAllWallpapersOrCache(activity, page, limit,
                params, useCache, false, listener);
    }
    /**
     * Loads one wallpaper. Unlike the list fetches, a failure with no cached body only shows the
     * offline message, and the callback is never called.
     */
    public void fetchWallpaper(FragmentActivity activity, int id, WallpaperCallback listener) {

        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        String url = ApiConfig.baseUrl + "api/wallpaper/"+id;
        WallpaperCache cache = new WallpaperCache(activity);

        Log.e("URL", url);

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    cache.put(url, response);
                    parseWallpaper(activity, response, listener);
                }, error -> {
            Log.e("Volley", "Error");
            error.printStackTrace();

            String responseCache = cache.get(url);

            if (responseCache != null) {

                System.out.println("loading cached data: " + responseCache);

                parseWallpaper(activity, responseCache, listener);

            } else {

                HtmlFormatter.showOfflineMessage(activity);
            }
        });
        requestQueue.add(getRequest);
    }

    public void markSharedFromActivity(Activity activity) {

        // Uses this instance's id, which is 0 on an instance built with no JSON.
        markShared(activity, id);
    }

    /**
     * Uses this instance's id, so call it on a parsed wallpaper.
     */
    public void markUsed(Context context) {

        sendRequest(context, "used/"+id);
    }

    public void markViewed(Context context) {

        sendRequest(context, "viewed/"+id);
    }

    /**
     * Looks up the exact URL string that the fetch used as its cache key.
     */
    private void loadFromCache(FragmentActivity activity, String url, WallpaperListCallback listener) {
        WallpaperCache cache = new WallpaperCache(activity);
        String responseCache = cache.get(url);

        if (responseCache != null) {

            System.out.println("loading cached data: " + responseCache);

            parseWallpaperList(activity, responseCache, listener, true);

        } else {

            Log.e("URL NOT IN CACHE", url);

            // Both the message and onFailed run, so the caller learns of the failure as well as
            // the user.
            HtmlFormatter.showOfflineMessage(activity);

            listener.onFailed();
        }
    }

    /**
     * Sends a DELETE for this instance's id, with account values added by the getHeaders override;
     * the outcome is only printed.
     */
    public void deleteWallpaper(Context context) {

        if (context != null) {

            RequestQueue requestQueue = ApiConfig.requestQueue(context);
            String url = ApiConfig.baseUrl + "api/wallpaper/"+id;

            // The credentials travel as headers, out of the URL and the log
            Log.e("URL", ApiConfig.baseUrl + "api/wallpaper/"+id);

            StringRequest postRequest = new StringRequest(Request.Method.DELETE, url,
                    response -> {
                        System.out.println("(wallpaper)delete success");
                        System.out.println(response);
                    },
                    error -> {
                        System.out.println("(wallpaper)delete error");
                        error.printStackTrace();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("email", UserRepository.getInstance().getEmail(context));
                    headers.put("password", UserRepository.getInstance().getPassword(context));
                    // Prefixing "" turns the token into a string, so a null token is sent as
                    // "null".
                    headers.put("usertoken", "" + UserRepository.getInstance().getUserToken());
                    return headers;
                }
            };
            requestQueue.add(postRequest);
        }
    }

    /**
     * A JSONException is only printed and the listener is not called, so callers get no signal for
     * a malformed body.
     */
    public void parseWallpaper(FragmentActivity activity, String response,
                               WallpaperCallback listener) {

        try {
            JSONObject allDataObj = new JSONObject(response);
            System.out.println(allDataObj.toString(2));
            listener.onLoaded(new Wallpaper(allDataObj));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored favorites the callback fires at once with an empty list, and no request is
     * sent.
     */
    public void fetchFavoriteWallpapers(FragmentActivity activity, WallpaperListCallback listener) {

        int[] favoriteIds = FavoritesStore.getIntArray("favorites", activity);

        if (favoriteIds.length > 0) {

            fetchWallpapersByIds(activity, favoriteIds, listener);

        } else {

            listener.onLoaded(new ArrayList<>(), false);
        }
    }

    /**
     * exp is the floor of the log of size in base unit, and it picks the prefix: 1500 with si
     * gives exp 1, "k" and "1.5 kB", while 2048 in binary gives exp 1, "Ki" and "2.0 KiB". Sizes
     * below the unit, including 0 and negative values, print as plain bytes. String.format uses
     * the default locale, so the decimal separator may be a comma.
     */
    public static String formatSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }
}
