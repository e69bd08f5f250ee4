/*
 * Lists news articles with endless scrolling, pull-to-refresh and a toolbar search. onCreate wires
 * the views, reads the optional mode from the intent and calls loadArticles. That fetches the
 * first 10 articles through NewsArticle.fetchArticles and hands them to showArticles, which builds
 * a fresh FeedAdapter. When the list nears its end, the EndlessScrollListener calls loadMore with
 * the current item count, which appends pages of 5 to that adapter. requestParams is shared by
 * every fetch; the search text typed in the menu is stored there, and both callbacks drop
 * responses that belong to a replaced list or an older query.
 */
package com.nortatro.topwallpapers.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortatro.helpers.EmptyRecyclerView;
import com.nortatro.helpers.EndlessScrollListener;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.adapters.FeedAdapter;
import com.nortatro.topwallpapers.authors.NewsArticle;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogActivity extends AppCompatActivity {
    /**
     * Intent extra key read in onCreate; when the extra is absent, mode stays DEFAULT_MODE.
     */
    public static String MODE_KEY = "mode_key";
    public static int DEFAULT_MODE = 0;
    /**
     * When mode equals this value, every fetch passes true as the fifth argument of fetchArticles.
     */
    public static int MODE_LIST = 1;



    AppCompatActivity activity;
    private EmptyRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set by showArticles and read by getArticleIds at the moment an item is tapped.
     */
    List<NewsArticle> articles;
    /**
     * Parameters sent with every fetch; "search" is set to an empty string in onCreate and
     * replaced on each search text change.
     */
    Map<String, String> requestParams = new HashMap<>();
    int mode = DEFAULT_MODE;
    /**
     * Builds an array whose index i holds the id of articles.get(i), so the detail screen receives
     * the same order as the list; an empty list gives an empty array.
     */
    public int[] getArticleIds(){
        int[] ids = new int[articles.size()];
        for(int i =0;i<articles.size();i++){
            ids[i] = articles.get(i).id;
        }
        return ids;
    }

    /**
     * offset is the number of items already in the list, taken from the scroll listener; for
     * example, after a first load of 10 it asks for 5 articles starting at 10.
     */
    public void loadMore(int offset){
        // Captures the adapter in place when the request is made, so the callback can tell whether
        // showArticles has since installed a new one.
        final RecyclerView.Adapter shown = adapter;
        NewsArticle.ArticleListener listener = new NewsArticle.ArticleListener() {
            @Override
            public void onArticlesLoaded(List<NewsArticle> articles) {
                // The refresh spinner is stopped even when the page is discarded just below.
                swipeRefresh.setRefreshing(false);
                if (adapter != shown) return; // a reload replaced the list this page belongs to
                ((FeedAdapter) adapter).addItems(articles);
                // Setting the same adapter again makes the RecyclerView lay out the appended rows.
                recyclerView.swapAdapter(adapter, false);
            }

        };
        NewsArticle.fetchArticles(activity, offset, 5, requestParams, (mode == MODE_LIST), listener);
    }


    /**
     * Reloads the first page of 10 from offset 0 with the current parameters; it runs at start, on
     * pull-to-refresh and on every search text change.
     */
    public void loadArticles(){
        // Snapshot of the query this request was made for; the callback compares it with the value
        // in requestParams when the response arrives.
        final String search = requestParams.get("search");
        NewsArticle.ArticleListener listener = new NewsArticle.ArticleListener() {
            @Override
            public void onArticlesLoaded(List<NewsArticle> articles) {
                swipeRefresh.setRefreshing(false);
                // For example, typing "a" and then "ab" sends two requests; if the "a" response
                // arrives last, search is "a" while requestParams holds "ab", so that response is
                // ignored.
                if (!search.equals(requestParams.get("search"))) return; // a newer search is on its way
                showArticles(articles);
            }

        };
        NewsArticle.fetchArticles(activity, 0, 10, requestParams, (mode == MODE_LIST), listener);
    }

    /**
     * Replaces the whole list instead of appending; this is the only place that creates a
     * FeedAdapter, so loadMore's identity check sees each call as a new list.
     */
    public void showArticles(List<NewsArticle> articles){
        this.articles = articles;
        // The tap handler calls getArticleIds when the tap happens, so it uses whatever articles
        // holds at that moment together with the tapped position.
        adapter = new FeedAdapter(articles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(activity, SingleNewsArticleActivity.class);
                intent.putExtra(SingleNewsArticleActivity.ARTICLE_IDS_KEY, getArticleIds());
                intent.putExtra(SingleNewsArticleActivity.POSITION_KEY, position);
                intent.putExtra(SingleNewsArticleActivity.TITLE_KEY, getString(R.string.title_activity_news));
                startActivity(intent);
            }
        },activity);
        recyclerView.swapAdapter(adapter, false);
        // Runs after every full replacement, so the endless-scroll listener starts counting for
        // the new list.
        scrollListener.resetState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        // Kept so the anonymous listeners and the fetch calls can use this activity as their
        // Context.
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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




        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        RelativeLayout emptyView = findViewById(R.id.emptyView);
        recyclerView.setEmptyView(emptyView);
        setTitle(getString(R.string.title_activity_news));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // onLoadMore passes totalItemsCount on as the offset for the next page.
        scrollListener = new EndlessScrollListener(layoutManager, 1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                System.out.println("load more"+totalItemsCount);
                loadMore(totalItemsCount);
            }
            @Override
            public void onScrollChanged(RecyclerView v, int windowHeight, int contentHeight) {

            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Pull-to-refresh reruns the first-page load using the current search text.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadArticles();
            }
        });

        // The mode has to be set before loadArticles below, because the first fetch already reads
        // it.
        if(getIntent() != null && getIntent().hasExtra(MODE_KEY)){
            mode = getIntent().getIntExtra(MODE_KEY, DEFAULT_MODE);
        }
        // loadArticles' callback calls equals on this value, so it must be non-null before the
        // first load.
        requestParams.put("search", "");
        loadArticles();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Adds the search action with a white 18dp FontAwesome search icon and hooks its text changes
     * to reloading the list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_search);

        IconicsDrawable iconics = new IconicsDrawable(activity);
        iconics.icon(FontAwesome.Icon.faw_search);
        iconics.color(ContextCompat.getColor(activity, R.color.white));
        iconics.sizeDp(18);

        menuItem.setIcon(iconics);
        SearchView searchView;


        // If the action view is not an appcompat SearchView, the ClassCastException is printed and
        // the menu is still shown, but without search behaviour.
        try
        {

            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to SearchView's default handling;
                    // filtering is done on each text change instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    System.out.println("load more search"+newText);
                    // Each change in the text triggers a full reload, with no debounce; responses may
                    // arrive in any order, and only the one for the current text is shown.
                    requestParams.put("search",newText);
                    loadArticles();
                    return false;
                }
            });
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        catch (ClassCastException ex)
        {
            ex.printStackTrace();
        }

        // Returning true makes the menu appear.
        return true;
    }



}
