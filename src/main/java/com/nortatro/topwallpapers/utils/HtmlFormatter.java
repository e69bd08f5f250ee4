package com.nortatro.topwallpapers.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.nortatro.topwallpapers.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Small shared helpers: request query strings, the HTML page around remote text, user messages,
 * tinting, the connection state and dp conversion.
 */
public class HtmlFormatter {

    /**
     * The params as key=value pairs joined by "&", URL-encoded, without the leading "?".
     */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return query.toString();
    }

    /**
     * Wraps an HTML body in a page in the app's font. The page goes through WebView.loadData, so
     * the template itself holds no '#' or '%'.
     */
    public static String format(String body) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-family:Roboto,sans-serif;line-height:1.4}"
                + "img{max-width:95vw;height:auto}</style></head><body>"
                + body + "</body></html>";
    }

    public static void showOfflineMessage(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
    }

    public static void showNetworkError(Context context) {
        Toast.makeText(context, R.string.msg_network_problem, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void tintDrawable(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
