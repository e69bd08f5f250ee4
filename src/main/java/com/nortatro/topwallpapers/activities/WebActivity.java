/*
 * Shows one web page under a toolbar. The URL and an optional title come from the launching
 * intent, and a progress view stays visible until the first page finishes loading.
 */
package com.nortatro.topwallpapers.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortatro.topwallpapers.R;

/**
 * Shows the page of the "url" extra in a WebView under a toolbar titled by the "title" extra.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a title extra the activity keeps its default title.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }

        final View progress = findViewById(R.id.progress);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser. onPageFinished hides the progress view, and later pages hiding it again
        // change nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
