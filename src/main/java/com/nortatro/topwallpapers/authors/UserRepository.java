package com.nortatro.topwallpapers.authors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.helpers.PrefKeys;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.RegisterActivity;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * The signed-in user, kept in the default preferences under the PrefKeys current_user_* keys, and
 * the user endpoints of the API. The singleton does the work; the instances handed to a
 * ProfileLoadListener each hold one fetched profile.
 */
public class UserRepository {

    private static UserRepository instance;

    // Issued by the server at sign-in; kept for this process only.
    private String userToken;

    private String username, email, name;
    private int points;

    public interface ResultCallback {
        void onSuccess(String data);
        void onError(String errorMessage);
    }

    public interface UpdateCallback {
        void onSuccess(String subscriptionType, int widgetsLimit, String expirationDate, String apiUrl,
                       String apiKey, int upscale, int anonymousAccountMinCPC, String extData, String extUserId);
    }

    public interface ProfileLoadListener {
        void onProfileLoaded(UserRepository user);
    }

    interface AnswerListener {
        void onAnswer(JSONObject answer);
    }

    private UserRepository() {}

    private UserRepository(JSONObject json) {
        username = json.optString(PrefKeys.usernameKey);
        email = json.optString(PrefKeys.emailKey);
        name = json.optString("name");
        points = json.optInt(PrefKeys.numOfWallsKey);
    }

    public static UserRepository getInstance() {

        if (instance == null) {

            instance = new UserRepository();
        }

        return instance;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Sends one request to the API and hands on its JSON answer; a network failure or an answer
     * that is no JSON object arrives as success false with the network message as error.
     */
    static void send(Context context, int method, String path, Map<String, String> params, AnswerListener listener) {

        RequestQueue requestQueue = ApiConfig.requestQueue(context);

        StringRequest request = new StringRequest(method, ApiConfig.baseUrl + path,
                response -> {
                    JSONObject answer;
                    try {
                        answer = new JSONObject(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        answer = failure(context);
                    }
                    listener.onAnswer(answer);
                },
                error -> {
                    error.printStackTrace();
                    listener.onAnswer(failure(context));
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        requestQueue.add(request);
    }

    private static JSONObject failure(Context context) {

        Map<String, Object> answer = new HashMap<>();
        answer.put(PrefKeys.successKey, false);
        answer.put(PrefKeys.errorKey, context.getString(R.string.msg_network_problem));
        return new JSONObject(answer);
    }

    /**
     * The stored credentials, sent as ReportRequest sends them.
     */
    Map<String, String> credentials(Context context) {

        Map<String, String> params = new HashMap<>();
        params.put("email", "" + getEmail(context));
        params.put("password", "" + getPassword(context));
        params.put("usertoken", "" + getUserToken());
        return params;
    }

    private SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Stores the user of a register, login or update answer; the password is the encrypted one
     * that was sent.
     */
    private void saveUser(Context context, JSONObject user, String password) {

        userToken = user.optString("usertoken", userToken);

        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putString(PrefKeys.currentUserIdKey, user.optString(PrefKeys.idKey));
        editor.putString(PrefKeys.currentUserEmailKey, user.optString(PrefKeys.emailKey));
        editor.putString(PrefKeys.currentUserPasswordKey, password);
        editor.putString(PrefKeys.currentUserUsernameKey, user.optString(PrefKeys.usernameKey));
        editor.putString(PrefKeys.currentUserInstagramHandleKey, user.optString("instagramhandle"));
        editor.apply();
        saveStatus(context, user);
    }

    private void saveStatus(Context context, JSONObject user) {

        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putInt(PrefKeys.currentUserNumOfWallsKey, user.optInt(PrefKeys.numOfWallsKey));
        editor.putInt(PrefKeys.currentUserVerifiedKey, user.optInt(PrefKeys.verifiedKey));
        editor.putInt(PrefKeys.currentUserBlockedKey, user.optInt(PrefKeys.blockedKey));
        editor.apply();
    }

    public boolean isLoggedIn(Context context) {
        return !getEmail(context).equals("");
    }

    /**
     * True when a user is signed in; otherwise opens RegisterActivity, the only account screen.
     */
    public boolean ensureLoggedIn(Context context) {

        if (isLoggedIn(context)) {
            return true;
        }

        context.startActivity(new Intent(context, RegisterActivity.class));
        return false;
    }

    public void signOut(Context context) {

        userToken = null;
        preferences(context).edit()
                .remove(PrefKeys.currentUserIdKey)
                .remove(PrefKeys.currentUserEmailKey)
                .remove(PrefKeys.currentUserPasswordKey)
                .remove(PrefKeys.currentUserUsernameKey)
                .remove(PrefKeys.currentUserInstagramHandleKey)
                .remove(PrefKeys.currentUserNumOfWallsKey)
                .remove(PrefKeys.currentUserVerifiedKey)
                .remove(PrefKeys.currentUserBlockedKey)
                .apply();
    }

    /**
     * Reloads status, account type and wallpaper count of the user; the stored values change when
     * the answer arrives.
     */
    public void refreshUserData(Context context, String userId) {

        send(context, Request.Method.GET, "api/user/" + userId, null, answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                saveStatus(context, answer);
            }
        });
    }

    public String getUserId(Context context) {
        return preferences(context).getString(PrefKeys.currentUserIdKey, "");
    }

    public void setUserId(Context context, int userId) {
        preferences(context).edit().putString(PrefKeys.currentUserIdKey, "" + userId).apply();
    }

    public int generateUserId(Context context) {
        return 100000 + new Random().nextInt(900000);
    }

    public int getStatus(Context context) {
        return preferences(context).getInt(PrefKeys.currentUserBlockedKey, 0);
    }

    public int getAccountType(Context context) {
        return preferences(context).getInt(PrefKeys.currentUserVerifiedKey, 0);
    }

    public int getWallpaperCount(Context context) {
        return preferences(context).getInt(PrefKeys.currentUserNumOfWallsKey, 0);
    }

    public String getEmail(Context context) {
        return preferences(context).getString(PrefKeys.currentUserEmailKey, "");
    }

    public String getPassword(Context context) {
        return preferences(context).getString(PrefKeys.currentUserPasswordKey, "");
    }

    public String getUserToken() {
        return userToken;
    }

    public String getSavedUsername(Context context) {
        return preferences(context).getString(PrefKeys.currentUserUsernameKey, "");
    }

    public String getSavedEmail(Context context) {
        return getEmail(context);
    }

    /**
     * The name the user signs in with.
     */
    public String getSavedLogin(Context context) {
        return getSavedUsername(context);
    }

    /**
     * The signed-in user's own profile.
     */
    public void fetchProfile(FragmentActivity activity, ProfileLoadListener listener) {

        send(activity, Request.Method.POST, "api/user/profile", credentials(activity), answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                listener.onProfileLoaded(new UserRepository(answer));
            }
        });
    }

    /**
     * The public profile of any user, e.g. a wallpaper's author.
     */
    public void loadProfile(FragmentActivity activity, int userId, ProfileLoadListener listener) {

        send(activity, Request.Method.GET, "api/user/" + userId, null, answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                listener.onProfileLoaded(new UserRepository(answer));
            }
        });
    }

    /**
     * Creates the account and signs it in; a taken username or e-mail answers an empty error.
     */
    public void register(FragmentActivity activity, String username, String password, String email, String name,
                         ResultCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
        params.put("name", name);

        send(activity, Request.Method.POST, "api/user/register", params, signIn(activity, password, callback));
    }

    /**
     * Changes username and password of the signed-in user, who is identified by the stored
     * credentials and the given e-mail.
     */
    public void updateProfile(FragmentActivity activity, String username, String password, String passwordConfirm,
                              String email, ResultCallback callback) {

        Map<String, String> params = credentials(activity);
        params.put("email", email);
        params.put("username", username);
        params.put("newpassword", password);
        params.put("newpasswordconfirm", passwordConfirm);

        send(activity, Request.Method.POST, "api/user/update", params, signIn(activity, password, callback));
    }

    /**
     * The answer of register and update: on success the user is signed in with the given password.
     */
    private AnswerListener signIn(FragmentActivity activity, String password, ResultCallback callback) {
        return answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                saveUser(activity, answer, password);
                callback.onSuccess(answer.toString());
            } else {
                callback.onError(answer.optString(PrefKeys.errorKey));
            }
        };
    }

    /**
     * Signs in with a username or e-mail and an encrypted password; a refusal shows the server's
     * error.
     */
    public void login(FragmentActivity activity, String login, String password, UpdateCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", password);

        send(activity, Request.Method.POST, "api/user/login", params, answer -> {
            if (answer.optBoolean(PrefKeys.successKey)) {
                saveUser(activity, answer, password);
                // The one caller reads none of these; the answer's fields go where one fits.
                callback.onSuccess(answer.optString(PrefKeys.verifiedKey), answer.optInt(PrefKeys.numOfWallsKey),
                        "", ApiConfig.baseUrl, userToken, 0, 0, answer.toString(),
                        answer.optString(PrefKeys.idKey));
            } else {
                HtmlFormatter.showError(activity, answer.optString(PrefKeys.errorKey));
            }
        });
    }
}
