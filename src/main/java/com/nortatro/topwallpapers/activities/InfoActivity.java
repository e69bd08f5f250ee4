/*
 * Displays an info page in a WebView. Its HTML comes from the remote preference "info" and is
 * passed through HtmlFormatter first. A progress layer covers the screen until the preference
 * callback or the WebView's onPageFinished hides it. Pull-to-refresh repeats the same fetch, and
 * onPageFinished also stops the refresh spinner. The WebView is paused, resumed and destroyed
 * along with the activity.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.utils.HtmlFormatter;
import com.nortatro.topwallpapers.utils.RemotePreferences;

public class InfoActivity extends AppCompatActivity {

    private WebView webView;
    private RelativeLayout progressLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;

    /**
     * Serves both the first load in onCreate and every pull-to-refresh. Each call starts a new
     * fetch, and its callback replaces the page content rather than adding to it.
     */
    public void loadInfo() {
        RemotePreferences.fetchPreference(context, "info",
            new RemotePreferences.PreferenceCallback() {
                @Override
                public void onLoaded(String pref) {
                    webView.loadData(HtmlFormatter.format(pref), "text/html; charset=utf-8", "utf-8");
                    // The progress layer is hidden here as well as in onPageFinished, so either
                    // event is enough to uncover the page.
                    progressLayout.setVisibility(View.GONE);
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readpost);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        webView = (WebView) findViewById(R.id.webViewPost);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        progressLayout = (RelativeLayout) findViewById(R.id.progressContainer);
        // An empty click listener makes the progress layer take every tap, so the views beneath
        // can't be used while it shows.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        progressLayout.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadInfo();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInfo();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull-to-refresh spinner started by onRefresh; without this the spinner
                // would keep turning after the page loads.
                swipeRefreshLayout.setRefreshing(false);
                progressLayout.setVisibility(View.GONE);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and the WebView must not be used after this call.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
