package com.nortatro.topwallpapers.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nortatro.topwallpapers.R;

public class ApiConfig {

    public static String baseUrl = "http://api.example/";

    // The API base URL; a run that points baseUrl elsewhere points this at the same address
    public static String MAIN_URL = baseUrl;

    public static final String[] testDeviceIds = {};

    private static RequestQueue requestQueue;

    // One queue, and so one set of dispatcher threads, carries every request of the app
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static final int[] sortOrder = {
            0,
            1,
            2,
            3,
            4,
            5
    };

    public static final int[] categoryTitleIds = {
            R.string.category_nature,
            R.string.category_planes,
            R.string.category_cities,
            R.string.category_abstract,
            R.string.category_animals,
            R.string.category_cars
    };

    public static final String[] categoryNames = {

    };

}
