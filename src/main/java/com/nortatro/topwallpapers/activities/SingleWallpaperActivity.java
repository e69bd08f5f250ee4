/*
 * Pages through wallpapers one per screen. onCreate reads the id array and the start index from
 * the intent. The adapter builds a WallpaperDetailFragment for each position, with the id stored
 * in its arguments under the key that SingleNewsArticleActivity defines.
 */
package com.nortatro.topwallpapers.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.fragments.WallpaperDetailFragment;

/**
 * Pages WallpaperDetailFragment over the wallpaper ids it is given, starting at the given
 * position; the current page's fragment fills the toolbar's menu.
 */
public class SingleWallpaperActivity extends AppCompatActivity {
    public static final String EXTRA_WALLPAPER_IDS = "wallpaper_ids";
    public static final String EXTRA_POSITION = "position";

    /**
     * Must be set before setAdapter, since getCount and getItem both index into it. The intent
     * must carry EXTRA_WALLPAPER_IDS.
     */
    private int[] wallpaperIds;

    /**
     * FragmentStatePagerAdapter keeps only fragments near the current page alive and saves the
     * state of the others, so a long id list does not hold every detail fragment at once.
     */
    private class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

        public WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return wallpaperIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt(SingleNewsArticleActivity.WALLPAPER_ID, wallpaperIds[position]);
            Fragment fragment = new WallpaperDetailFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_wallpaper);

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

        wallpaperIds = getIntent().getIntArrayExtra(EXTRA_WALLPAPER_IDS);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new WallpaperPagerAdapter(getSupportFragmentManager()));
        // Example: ids {7, 9, 12} with EXTRA_POSITION 2 open on wallpaper 12; without the extra
        // the pager opens on 7.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}
