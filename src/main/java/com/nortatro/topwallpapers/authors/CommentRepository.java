/*
 * Carries comment data and wraps three comment calls to the API. fetchComments builds a GET URL
 * and parses the JSON array itself. fetchUserComment and postComment start from the stored
 * credentials, add the wallpaper id and go through UserRepository.send, which hands on a JSON
 * answer with a success flag. Each call returns at once, and results arrive later through the
 * given callback.
 */
package com.nortatro.topwallpapers.authors;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.helpers.PrefKeys;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment on a wallpaper (title = author name, subtitle = text), or the signed-in user's own
 * comment (hasComment, comment), and the comment endpoints of the API.
 */
public class CommentRepository {

    /**
     * A list item fills title and subtitle, while a fetchUserComment result fills hasComment and
     * comment, so each instance uses only one pair.
     */
    public String title, subtitle, comment;
    public boolean hasComment;

    public interface CommentListCallback {
        void onLoaded(List<CommentRepository> comments);
    }

    public interface CommentCallback {
        void onLoaded(CommentRepository repository);
    }

    public interface PostCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * limit comments of a wallpaper from offset on, newest first.
     */
    public static void fetchComments(FragmentActivity activity, int offset, int limit, String wallpaperId,
                                     CommentListCallback callback) {

        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        // Example: wallpaper "42", offset 20 and limit 10 give baseUrl + "api/comments/42/20/10".
        String url = ApiConfig.baseUrl + "api/comments/" + wallpaperId + "/" + offset + "/" + limit;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // Every element needs both "author" and "comment". A missing key throws, so
                    // the whole page is dropped and the callback is never called.
                    try {
                        JSONArray list = new JSONArray(response);
                        List<CommentRepository> comments = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            CommentRepository item = new CommentRepository();
                            item.title = list.getJSONObject(i).getString("author");
                            item.subtitle = list.getJSONObject(i).getString("comment");
                            comments.add(item);
                        }
                        callback.onLoaded(comments);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Network errors are only logged, and the callback is not called.
                    Log.e("Volley", "Error");
                    error.printStackTrace();
                });
        requestQueue.add(getRequest);
    }

    /**
     * The signed-in user's comment on a wallpaper, if there is one.
     */
    public static void fetchUserComment(FragmentActivity activity, int wallpaperId, CommentCallback callback) {

        Map<String, String> params = UserRepository.getInstance().credentials(activity);
        params.put("wallpaperid", "" + wallpaperId);

        // The callback runs only when the answer reports success, so a refused or unreachable
        // request ends without one.
        UserRepository.send(activity, Request.Method.POST, "api/comment/user", params, answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                CommentRepository result = new CommentRepository();
                // hasComment separates a missing comment from an empty one, since optString yields
                // "" in both cases.
                result.hasComment = answer.has("comment");
                result.comment = answer.optString("comment");
                callback.onLoaded(result);
            }
        });
    }

    /**
     * Posts the signed-in user's comment; a second one on the same wallpaper replaces the first.
     */
    public static void postComment(FragmentActivity activity, String text, int wallpaperId, PostCallback callback) {

        Map<String, String> params = UserRepository.getInstance().credentials(activity);
        params.put("wallpaperid", "" + wallpaperId);
        params.put("comment", text);

        UserRepository.send(activity, Request.Method.POST, "api/comment", params, answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                callback.onSuccess();
            } else {
                // A refusal and a network failure both land here, because send turns a failure
                // into success false with a network message. The error is shown before onFailure
                // runs.
                HtmlFormatter.showError(activity, answer.optString(PrefKeys.errorKey));
                callback.onFailure();
            }
        });
    }
}
