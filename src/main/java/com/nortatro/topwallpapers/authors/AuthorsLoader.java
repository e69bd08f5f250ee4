/*
 * Loads wallpaper authors from the server for a photographers screen. fetchAuthors queues a Volley
 * string request, and a successful reply is parsed into Author objects added to the shared list.
 * It then refreshes the adapter of the hosting PhotographersActivity and hides its progress
 * indicator, so the activity passed in must be a PhotographersActivity.
 */
package com.nortatro.topwallpapers.authors;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.PhotographersActivity;
import com.nortatro.topwallpapers.utils.ApiConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorsLoader {

    /**
     * Parsing only appends and nothing clears this list, so calling fetchAuthors twice lists every
     * author twice.
     */
    private ArrayList<Author> authors;

    private Activity activity;

    public AuthorsLoader(Activity activity) {
        this.activity = activity;
        authors = new ArrayList<>();
    }

    /**
     * Expects an object whose "results" key holds an array; if an element fails mid-loop, authors
     * added before it stay and a toast is shown.
     */
    private void parseAuthors(String data) {
        JSONArray authorsArray;
        JSONObject authorObject;

        try {
            authorsArray = new JSONObject(data).getJSONArray("results");
            for (int i = 0; i < authorsArray.length(); i++) {
                authorObject = authorsArray.getJSONObject(i);
                authors.add(new Author(authorObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.no_data_avaliable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the live list rather than a copy, so later parses show through it.
     */
    public ArrayList<Author> getAuthors() {
        return authors;
    }

    public void fetchAuthors() {
        // Each call goes through the app's one request queue.
        RequestQueue requestQueue = ApiConfig.requestQueue(activity);
        String serverUrl = ApiConfig.baseUrl + "api/user/getauthors";

        // This constructor issues a GET, and Volley runs both callbacks on the main thread, as the
        // toast and adapter calls need.
        requestQueue.add(new StringRequest(
                serverUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseAuthors(response);
                        ((PhotographersActivity)activity).getPhotographersAdapter().notifyDataSetChanged();
                        ((PhotographersActivity)activity).hideProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((PhotographersActivity)activity).hideProgress();
                        Toast.makeText(activity, R.string.no_data_avaliable, Toast.LENGTH_LONG).show();
                        Log.e("Load Authors","Error");
                        error.printStackTrace();
                    }
                }
        ));
    }

    /**
     * Being an inner class, every Author holds a reference to its loader.
     */
    public class Author {
        private String id = "";
        private String fbUserId = "";
        private String numOfWalls = "";

        public Author(JSONObject authorsObject) {
            // getString throws at the first missing key, so if "fbuserid" is absent, id is set
            // while the other two fields stay empty.
            try {
                id = authorsObject.getString("id");
                fbUserId = authorsObject.getString("fbuserid");
                numOfWalls = authorsObject.getString("numofwalls");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getId() {
            return id;
        }

        public String getFbUserId() {
            return fbUserId;
        }

        public String getNumOfWalls() {
            return numOfWalls;
        }
    }

}
