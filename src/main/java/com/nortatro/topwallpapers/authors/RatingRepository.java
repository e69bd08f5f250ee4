/*
 * Reads and writes the signed-in user's wallpaper rating through UserRepository.send, sending the
 * stored credentials plus the wallpaper id. fetchRating reports every answer, successful or not.
 * submitRating splits the outcome into onSuccess and onFailure.
 */
package com.nortatro.topwallpapers.authors;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.nortatro.helpers.PrefKeys;
import com.nortatro.topwallpapers.utils.HtmlFormatter;

import java.util.Map;

/**
 * The signed-in user's rating of a wallpaper (success is false while there is none) and the rating
 * endpoints of the API.
 */
public class RatingRepository {

    public boolean success;
    public double rating;

    public interface RatingCallback {
        void onLoaded(RatingRepository result);
    }

    public interface RatingSubmitCallback {
        void onSuccess();
        void onFailure();
    }

    public static void fetchRating(FragmentActivity activity, int wallpaperId, RatingCallback callback) {

        Map<String, String> params = UserRepository.getInstance().credentials(activity);
        params.put("wallpaperid", "" + wallpaperId);

        UserRepository.send(activity, Request.Method.POST, "api/rating/user", params, answer -> {
            // Runs for every answer send delivers, including the failure object send builds on a
            // network error. So success false can mean either no rating yet or no connection, and
            // rating falls back to 0 when absent.
            RatingRepository result = new RatingRepository();
            result.success = answer.optBoolean(PrefKeys.successKey);
            result.rating = answer.optDouble("rating", 0);
            callback.onLoaded(result);
        });
    }

    /**
     * Rates a wallpaper from 1 to 5; a second rating by the same user replaces the first.
     */
    public static void submitRating(FragmentActivity activity, int value, int wallpaperId,
                                    RatingSubmitCallback callback) {

        Map<String, String> params = UserRepository.getInstance().credentials(activity);
        params.put("wallpaperid", "" + wallpaperId);
        // The value is sent as text, for example 4 becomes "4", and its range is not checked here.
        params.put("rating", "" + value);

        UserRepository.send(activity, Request.Method.POST, "api/rating", params, answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                callback.onSuccess();
            } else {
                // The server's error, or the network message from send, is shown before onFailure
                // runs.
                HtmlFormatter.showError(activity, answer.optString(PrefKeys.errorKey));
                callback.onFailure();
            }
        });
    }
}
