/*
 * Shows wallpapers in a three-column staggered grid that loads more items as the user scrolls. The
 * results can be filtered by category, color, author, sort order and a live search query.
 * onActivityCreated turns the arguments into the params map, sets the screen title, builds the
 * grid and its scroll listener, and calls refresh. refresh fetches the first 15 items and passes
 * them to showWallpapers, which replaces the adapter and resets paging; the scroll listener then
 * calls loadMore, which appends 5 items at a time. loadedFromCache carries the cache result of the
 * last refresh into later page loads, and each change to the search text reruns refresh.
 */
package com.nortatro.topwallpapers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortatro.helpers.EmptyRecyclerView;
import com.nortatro.helpers.EndlessScrollListener;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.adapters.WallpaperListAdapter;
import com.nortatro.topwallpapers.activities.MainActivity;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.activities.SingleWallpaperActivity;
import com.nortatro.topwallpapers.authors.Category;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperListFragment extends Fragment {
    private Context context;
    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * showWallpapers resets it for every new list, so paging starts over for each result.
     */
    private EndlessScrollListener scrollListener;
    /**
     * The list given to the current adapter; getWallpaperIds and the next page offset both read
     * it. It is null until the first refresh answers.
     */
    private List<Wallpaper> wallpapers;
    /**
     * Request filters under the keys category, color, author_id, sort and search; each key is
     * present only when its value is set, except search, which onActivityCreated always adds.
     */
    private Map<String, String> params = new HashMap<>();
    private int categoryId = 0;
    private int colorId = 0;
    private int userId = 0;
    String colorName = null;
    /**
     * Separate Wallpaper instances, so first-page requests and later page requests each go through
     * their own object.
     */
    private Wallpaper refreshLoader = new Wallpaper();
    private Wallpaper moreLoader = new Wallpaper();

    /**
     * Whether the last successful refresh came from the cache; every loadMore request passes it
     * on.
     */
    boolean loadedFromCache = false;

    private boolean isInteractive(){
        // A tap counts as interactive unless the host is MainActivity and maybeShowInterstitial
        // returns true; because of the short-circuit, that method is called only for a
        // MainActivity host, once per tap.
        return (getActivity() == null || !(getActivity() instanceof MainActivity)
                    || !((MainActivity) getActivity()).maybeShowInterstitial());
    }

    private void setSearchTitle(String title) {
        // Only a SearchActivity host gets its title changed.
        if (!(getActivity() instanceof SearchActivity)){
            return;
        }
        if(getActivity()!=null){
            getActivity().setTitle(title);
        }
    }



    public void loadAuthor(int authorId){
        // The title becomes the author's name once the profile has loaded.
        UserRepository.getInstance().loadProfile(getActivity(), authorId, new UserRepository.ProfileLoadListener() {
            @Override
            public void onProfileLoaded(UserRepository user){
                setSearchTitle(user.getName());
            }
        });
    }

    public int[] getWallpaperIds() {
        // Ids follow list order, so they can be indexed by the position sent with them.
        int[] ids = new int[wallpapers.size()];
        for(int i = 0; i < wallpapers.size(); i++){
            ids[i] = wallpapers.get(i).getId();
        }
        return ids;
    }

    /**
     * Starts at the current list size and asks for 5 more. loadedFromCache reaches the loader from the
     * last refresh's answer.
     */
    public void loadMore(int start) {
        int amount = 5;
        // The adapter in place when the request starts is kept, so it can be compared when the
        // page arrives.
        final RecyclerView.Adapter shown = adapter;
        moreLoader.fetchWallpapersOrCache(getActivity(), start, amount, params, false, loadedFromCache,
                new Wallpaper.WallpaperListCallback() {
            @Override
            public void onFailed() {
                // A failed page leaves the list unchanged.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoaded(List<Wallpaper> loadedWallpapers, boolean fromCache) {
                Log.e("DOWNLOAD", "loadMore: " + loadedWallpapers.size());
                refreshLayout.setRefreshing(false);
                if (adapter != shown) return; // a refresh replaced the list this page belongs to
                ((WallpaperListAdapter) adapter).addItems(loadedWallpapers);
                recyclerView.swapAdapter(adapter, false);
            }
        });
    }

    /**
     * loadedFromCache is cleared before the fetch, so no page load reads the cache while the
     * first 15 come back.
     */
    public void refresh() {
        loadedFromCache = false;
        refreshLayout.setRefreshing(true);
        // Offset 0 and 15 items: the first page, which replaces the whole list.
        refreshLoader.fetchWallpapersOrCache(getActivity(), 0, 15, params, false, false,
                new Wallpaper.WallpaperListCallback() {
            @Override
            public void onFailed() {
                refreshLayout.setRefreshing(false);
                // A failure still replaces the list, with an empty one, so old results disappear
                // and wallpapers becomes non-null.
                showWallpapers(new ArrayList<Wallpaper>());
            }

            @Override
            public void onLoaded(List<Wallpaper> loadedWallpapers, boolean fromCache) {
                Log.e("DOWNLOAD", "refresh: " + loadedWallpapers.size());
                refreshLayout.setRefreshing(false);
                showWallpapers(loadedWallpapers);
                // Set only on success; after a failure loadedFromCache stays false.
                loadedFromCache = fromCache;
            }
        });
        // With no category, color or author filter, the title is reset on every refresh, e.g.
        // after each search keystroke.
        if (colorId == 0 && categoryId == 0 && userId == 0){
            setSearchTitle(getString(R.string.all_wallpapers));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_list, container, false);
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.cat_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_swiperefresh);
        RelativeLayout emptyView = (RelativeLayout)rootView.findViewById(R.id.empty_view);
        // Only binds views; onActivityCreated adds the layout manager and the data.
        recyclerView.setEmptyView(emptyView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before menu_search is inflated, so only these items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // convert to icon
        MenuItem item = menu.findItem(R.id.action_search);
        // The icon is the FontAwesome search glyph at 18 dp in the search_fg color, drawn with the
        // context field that onActivityCreated sets.
        IconicsDrawable drawable = new IconicsDrawable(context);
        drawable.icon(FontAwesome.Icon.faw_search);
        drawable.color(ContextCompat.getColor(context, R.color.search_fg));
        drawable.sizeDp(18);
        item.setIcon(drawable);

        // Retrieve the SearchView and listen to query changes
        try {
            // If the action view is not this SearchView class, the cast throws, the exception is
            // printed, and search gets no listener.
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every text change, including clearing the text, stores the query and
                    // refetches the first page; on submit, returning false leaves the handling to
                    // the SearchView.
                    params.put("search", newText);
                    refresh();
                    return false;
                }
            });
        }catch (ClassCastException exception){
            exception.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        recyclerView.setHasFixedSize(true);

        if (getArguments() != null){
            // Each non-zero filter argument adds its key; a category or author also fetches a name
            // for the title asynchronously, while a color sets the title at once from color_name.
            categoryId = getArguments().getInt("Category_id", 0);
            if (categoryId != 0){
                params.put("category", "" + categoryId);
                Category.fetchNameById(context, categoryId, new Category.NameCallback() {
                    @Override
                    public void onName(String name) {
                        setSearchTitle(name);
                    }
                });
            }

            String sortBy = getArguments().getString("sort", null);
            if (sortBy != null){
                params.put("sort", sortBy);
            }else{
                // Without a sort argument, any earlier sort key is removed.
                params.remove("sort");
            }
            colorId = getArguments().getInt("color_id", 0);
            colorName = getArguments().getString("color_name");
            if (colorId != 0){
                params.put("color", "" + colorId);
                setSearchTitle(colorName);
            }
            userId = getArguments().getInt("user_id", 0);
            if (userId != 0){
                params.put("author_id", "" + userId);
                loadAuthor(userId);
            }
        }
        //remove empty keys
        if(categoryId == 0){
            params.remove("category");
        }
        if(userId == 0){
            params.remove("author_id");
        }
        if(colorId == 0){
            params.remove("color");
        }

        if (colorId == 0 && categoryId == 0 && userId == 0){
            setSearchTitle(getString(R.string.all_wallpapers));
        }

        // Three columns, with items stacked vertically.
        layoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                System.out.println("load more" + wallpapers.size());
                // The next page starts at the current list size, e.g. 15 after the first refresh.
                loadMore(wallpapers.size());
            }

            @Override
            public void onScrollChanged(RecyclerView view, int dx, int dy) {

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // search is set to empty before the first fetch, so the key is sent with every request.
        params.put("search", "");
        refresh();
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    public void showWallpapers(final List<Wallpaper> loadedWallpapers){
        // The list reference is replaced, not appended to, so getWallpaperIds reflects only this
        // result.
        wallpapers = loadedWallpapers;

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id){
                if (isInteractive()){
                    Intent i = new Intent(context, SingleWallpaperActivity.class);
                    i.putExtra(SingleWallpaperActivity.EXTRA_WALLPAPER_IDS, getWallpaperIds());
                    // The id array covers the whole current list, and the tapped position is
                    // converted by getAdjustedPosition before it is sent.
                    i.putExtra(SingleWallpaperActivity.EXTRA_POSITION, WallpaperListAdapter.getAdjustedPosition(position, context));
                    startActivity(i);
                }
            };
        };

        // A new adapter is made for each list; loadMore compares against this instance to drop
        // pages that belong to an older list.
        adapter = new WallpaperListAdapter(loadedWallpapers, listener, context);
        recyclerView.swapAdapter(adapter, false);

        // The paging state restarts, so the next scroll to the end asks for the page after this
        // new list.
        scrollListener.resetState();
    }



}
