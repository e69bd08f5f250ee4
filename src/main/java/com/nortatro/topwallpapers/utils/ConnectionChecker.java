/*
 * Reports whether the device has a connected active network and shows a long toast when it does
 * not; callers get the same instance through getInstance.
 */
package com.nortatro.topwallpapers.utils;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nortatro.topwallpapers.R;

public class ConnectionChecker {

    private static ConnectionChecker instance;

    public static ConnectionChecker getInstance() {

        if (instance == null) {

            instance = new ConnectionChecker();
        }

        return instance;
    }

    public boolean isOnline(Activity activity) {

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        boolean isOnline = netInfo != null && netInfo.isConnected();

        if (!isOnline) {

            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
        }

        return isOnline;
    }
}
