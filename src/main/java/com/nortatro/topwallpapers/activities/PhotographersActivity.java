/*
 * Lists photographers in a vertical RecyclerView, with a progress layer shown over the screen from
 * start-up. An AuthorsLoader is created and told to fetch, and the same loader is then given to
 * PhotographersAdapter. hideProgress and getPhotographersAdapter are public for callers outside
 * this activity. Nothing in the activity calls hideProgress, so the progress layer stays until
 * outside code does.
 */
package com.nortatro.topwallpapers.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.adapters.PhotographersAdapter;
import com.nortatro.topwallpapers.authors.AuthorsLoader;

public class PhotographersActivity extends AppCompatActivity {
    private Activity activity;
    private PhotographersAdapter photographersAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private RelativeLayout progressLayout;

    private AuthorsLoader photographerLoader;

    public PhotographersAdapter getPhotographersAdapter() {
        return photographersAdapter;
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photographers);
        activity = this;

        progressLayout = (RelativeLayout) findViewById(R.id.progressContainerPhotographers);
        progressLayout.setVisibility(View.VISIBLE);
        // An empty click listener makes the progress layer take every tap, so the list beneath
        // can't be touched while it shows.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        toolbar = (Toolbar) findViewById(R.id.toolbarPhotographers);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        photographerLoader = new AuthorsLoader(activity);
        // The fetch starts before the adapter exists. The adapter is built from this same loader
        // on the next lines and attached to the list.
        photographerLoader.fetchAuthors();

        photographersAdapter = new PhotographersAdapter(photographerLoader, this);
        recyclerView.setAdapter(photographersAdapter);
    }
}
