/*
 * Builds news articles from the API's JSON and fetches them. The constructor turns one JSON object
 * into an article and derives a preview URL for each image name. prepare later derives the
 * full-size URLs from the same names. fetchArticles loads a page of articles and fetch loads one
 * article by id, both over GET requests whose failure shows a network error.
 */
package com.nortatro.topwallpapers.authors;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news article and the news endpoints of the API. The feed shows imageUrls (the preview
 * copies); prepare gives the article screen its full-size images.
 */
public class NewsArticle {

    public static final int TYPE_PHOTO = 1;

    /**
     * type comes from the server, except that fetchArticles forces it to 0 in list mode, which
     * differs from TYPE_PHOTO.
     */
    public int id, type, badge, commentsEnabled;
    // date as "yyyy-MM-dd HH:mm:ss"
    public String title, date, content, author;
    /**
     * imageUrls is filled by the constructor. images stays null until prepare runs, and stays null
     * for an article without images.
     */
    public String[] imageUrls, images;
    /**
     * The bare file names from the server, kept so both URL forms can be built from them.
     */
    private String[] imageNames;

    public interface ArticleListener {
        void onArticlesLoaded(List<NewsArticle> articles);
    }

    public interface ArticleCallback {
        void onLoaded(NewsArticle article);
    }

    /**
     * Every key is required: getInt, getString and getJSONArray throw JSONException when a key is
     * missing or of the wrong type, so a partial object yields no article.
     */
    public NewsArticle(JSONObject json) throws JSONException {
        id = json.getInt("id");
        type = json.getInt("type");
        title = json.getString("title");
        date = json.getString("date");
        badge = json.getInt("badge");
        content = json.getString("content");
        author = json.getString("author");
        commentsEnabled = json.getInt("comments_enabled");

        JSONArray list = json.getJSONArray("images");
        imageNames = new String[list.length()];
        imageUrls = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            imageNames[i] = list.getString(i);
            // Example: the name "a.jpg" gives baseUrl + "uploads/prev_a.jpg" here, and prepare
            // later gives baseUrl + "uploads/a.jpg".
            imageUrls[i] = ApiConfig.baseUrl + "uploads/prev_" + imageNames[i];
        }
    }

    /**
     * Fills images with the full-size image URLs; an article without images keeps images null.
     */
    public void prepare(Context context) {
        if (imageNames.length == 0) {
            return;
        }
        // The context is not read; the full-size URLs depend only on the stored names.
        images = new String[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            images[i] = ApiConfig.baseUrl + "uploads/" + imageNames[i];
        }
    }

    /**
     * limit articles from offset on, newest first, narrowed by params (search); in list mode every
     * article is shown as a plain row.
     */
    public static void fetchArticles(FragmentActivity activity, int offset, int limit, Map<String, String> params,
                                     boolean listMode, ArticleListener listener) {

        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        // Example: offset 0 and limit 10 give baseUrl + "api/news/0/10?" followed by the query
        // string built from params.
        String url = ApiConfig.baseUrl + "api/news/" + offset + "/" + limit
                + "?" + HtmlFormatter.toQueryString(params);

        Log.e("URL", url);

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONArray list = new JSONArray(response);
                        List<NewsArticle> articles = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            NewsArticle article = new NewsArticle(list.getJSONObject(i));
                            // List mode overrides the server's type with 0, so no article keeps
                            // TYPE_PHOTO.
                            if (listMode) {
                                article.type = 0;
                            }
                            articles.add(article);
                        }
                        listener.onArticlesLoaded(articles);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    Log.e("Volley", "Error");
                    error.printStackTrace();
                    HtmlFormatter.showNetworkError(activity);
                });
        requestQueue.add(getRequest);
    }

    public static void fetch(FragmentActivity activity, int id, ArticleCallback callback) {

        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        String url = ApiConfig.baseUrl + "api/news/" + id;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        // The article is handed on without prepare, so its images field is still
                        // null here.
                        callback.onLoaded(new NewsArticle(new JSONObject(response)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    Log.e("Volley", "Error");
                    error.printStackTrace();
                    HtmlFormatter.showNetworkError(activity);
                });
        requestQueue.add(getRequest);
    }
}
