/*
 * Shows news articles one per page in a swipeable pager. onCreate reads the article ids, the start
 * position and the title from the launching intent. The inner adapter turns each position into a
 * NewsArticleFragment whose arguments carry that article's id. WALLPAPER_ID is the argument key
 * SingleWallpaperActivity uses for its pages.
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
import com.nortatro.topwallpapers.fragments.NewsArticleFragment;

/**
 * Pages NewsArticleFragment over the article ids it is given, from the given position, under the
 * given title. Also names the argument key of WallpaperDetailFragment's wallpaper id.
 */
public class SingleNewsArticleActivity extends AppCompatActivity {
    public static final String ARTICLE_IDS_KEY = "article_ids";
    public static final String POSITION_KEY = "position";
    public static final String TITLE_KEY = "title";
    public static final String EXTRA_ARTICLE_ID = "article_id";
    public static final String WALLPAPER_ID = "wallpaper_id";

    /**
     * Set once in onCreate from the intent, before the adapter is attached, because getCount and
     * getItem index into it. The launching intent must supply ARTICLE_IDS_KEY.
     */
    private int[] articleIds;

    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return articleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The id goes into the fragment's arguments rather than a constructor, so a fragment
            // the manager recreates from saved state still has it.
            Bundle args = new Bundle();
            args.putInt(EXTRA_ARTICLE_ID, articleIds[position]);
            Fragment fragment = new NewsArticleFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_news_article);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow only finishes this screen, returning to whatever lies beneath it,
                // instead of starting a parent activity.
                finish();
            }
        });
        setTitle(getIntent().getStringExtra(TITLE_KEY));

        articleIds = getIntent().getIntArrayExtra(ARTICLE_IDS_KEY);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ArticlePagerAdapter(getSupportFragmentManager()));
        // Comes after setAdapter so the pager has pages to move to. Without POSITION_KEY the first
        // article, index 0, is shown.
        pager.setCurrentItem(getIntent().getIntExtra(POSITION_KEY, 0));
    }
}
