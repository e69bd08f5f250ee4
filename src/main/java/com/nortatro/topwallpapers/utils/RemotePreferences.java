/*
 * Fetches a named string setting from the server, saves it in default SharedPreferences and passes
 * it to a callback. When the request fails, the callback gets the last saved value instead, or ""
 * if none was ever saved.
 */
package com.nortatro.topwallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

public class RemotePreferences {

    public interface PreferenceCallback {
        void onLoaded(String value);
    }

    public static void fetchPreference(Context context, final String key, final PreferenceCallback listener) {

        RequestQueue requestQueue = ApiConfig.requestQueue(context);
        String url = ApiConfig.baseUrl + "api/preference/"+key;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                response -> {

                    // Stored under "pref" + "preference" + key, so key "ads" is saved as
                    // "prefpreferenceads", the same name getPreference reads.
                    savePreference(response, "preference"+key, context);

                    listener.onLoaded(response);

                }, error -> {
            Log.e("Volley", "Error");
            // Error path: the last saved value or "", so the callback is called on both paths.
            listener.onLoaded(getPreference(context, key));
        });
        requestQueue.add(getRequest);
    }

    public static String getPreference(Context context, String key) {
        return readPreference("preference"+key, context);
    }

    private static void savePreference(String value, String pref, Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("pref"+pref, value);
        // commit writes synchronously on the calling thread, here the Volley response thread.
        editor.commit();
    }

    private static String readPreference(String pref, Context context) {

        if (context != null) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Returns "" when nothing is stored, and also when context is null.
            return preferences.getString("pref"+pref, "");
        }

        return "";
    }
}
