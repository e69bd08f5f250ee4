/*
 * Hosts a WallpaperListFragment filtered by category, color or user, with the filters taken from
 * the launching intent's extras and copied into the fragment's arguments. A nonzero color_id also
 * tints the toolbar, and on Lollipop and later the status and navigation bars. It also switches
 * the toolbar to a light theme overlay when the color is not dark.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.ColorItem;
import com.nortatro.topwallpapers.fragments.WallpaperListFragment;

public class SearchActivity extends AppCompatActivity {

    private int colorColor;
    private String colorName;
    private int colorId;
    private int userId;
    private int categoryId;
    private Toolbar toolbar;

    /**
     * Adds rather than replaces, then invalidates the options menu so it is rebuilt with any items
     * the fragment contributes.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_frame_layout, fragment);
        transaction.commit();
        invalidateOptionsMenu();
    }

    /**
     * onCreate calls this before setSupportActionBar and before the toolbar's background color is
     * set.
     */
    public void applyLightTheme() {
        Context myContext = toolbar.getContext();
        myContext.setTheme(R.style.ThemeOverlay_AppCompat_Light);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Missing extras default to 0. A color_id of 0 means no color: all the bar and toolbar
        // tinting below tests colorId != 0.
        this.categoryId = getIntent().getIntExtra("Category_id", 0);
        this.colorId = getIntent().getIntExtra("color_id", 0);
        this.colorColor = getIntent().getIntExtra("color_color", 0);
        this.colorName = getIntent().getStringExtra("color_name");
        this.userId = getIntent().getIntExtra("user_id", 0);

        // color_color stays in this activity; the fragment gets only the ids and the color name.
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt("Category_id", categoryId);
        fragmentBundle.putInt("color_id", colorId);
        fragmentBundle.putString("color_name", colorName);
        fragmentBundle.putInt("user_id", userId);
        Fragment fragment = new WallpaperListFragment();
        fragment.setArguments(fragmentBundle);
        showFragment(fragment);

        // Window bar colors exist only from API 21 (Lollipop), hence the version check.
        if ((colorId != 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            getWindow().setNavigationBarColor(ColorItem.darken(colorColor));
            getWindow().setStatusBarColor(ColorItem.darken(colorColor));
        }

        this.toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        if (colorId != 0 && !ColorItem.isDarkColor(colorColor)) {
            applyLightTheme();
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (colorId != 0) {
            toolbar.setBackgroundColor(colorColor);
        }
    }
}
