/*
 * Settings screen: a toolbar whose back arrow finishes the activity, with FragmentSettings placed
 * into settings_frame_layout. The fragment goes through the framework FragmentManager, not the
 * support one used for the toolbar.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.fragments.FragmentSettings;

public class SettingsActivity extends AppCompatActivity {

    Context context;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        this.context = this;

        // setSupportActionBar comes first because the two getSupportActionBar calls act on the bar
        // it installs.
        this.toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // This listener replaces the home-as-up default, so the arrow simply finishes this
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_frame_layout, new FragmentSettings())
                .commit();

    }

}
