/*
 * Shows the user's favorite wallpapers in a three-column staggered grid with pull-to-refresh.
 * onCreateView finds the views, and onActivityCreated then sets up the grid and starts the first
 * load. loadBookmarks fetches the favorites through Wallpaper, and showBookmarks stores the list
 * and puts a new adapter in place. A tap opens SingleWallpaperActivity with the ids of every
 * bookmark in list order plus the tapped position.
 */
package com.nortatro.topwallpapers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortatro.helpers.EmptyRecyclerView;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.adapters.WallpaperListAdapter;
import com.nortatro.topwallpapers.activities.SingleWallpaperActivity;
import com.nortatro.topwallpapers.authors.Wallpaper;

import java.util.List;

public class FragmentBookmark extends Fragment {

    SwipeRefreshLayout swipeRefresh;

    Context activity;
    /**
     * Null until the first successful load; set from showBookmarks and read by getBookmarkIds.
     */
    List<Wallpaper> bookmarks;
    Wallpaper bookmarkModel = new Wallpaper();
    RelativeLayout emptyView;
    private EmptyRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    public FragmentBookmark() {
        // Required empty public constructor
    }

    /**
     * Copies the ids in list order so the viewer can page through them; calling this before a load
     * finishes would fail on the null list.
     */
    public int[] getBookmarkIds() {
        int[] ids = new int[bookmarks.size()];

        for (int i = 0; i < bookmarks.size(); i++) {
            ids[i] = bookmarks.get(i).getId();
        }

        return ids;
    }

    public void loadBookmarks() {
        swipeRefresh.setRefreshing(true);

        // The refresh spinner is turned off on both failure and success; the fromCache flag is
        // ignored, so cached and fresh lists are shown the same way.
        bookmarkModel.fetchFavoriteWallpapers(getActivity(), new Wallpaper.WallpaperListCallback() {
            @Override
            public void onFailed() {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onLoaded(List<Wallpaper> models, boolean fromCache) {
                swipeRefresh.setRefreshing(false);
                showBookmarks(models);
            }
        });
    }

    public void showBookmarks(List<Wallpaper> models) {
        bookmarks = models;

        // A new adapter is built for each load, so its click handler always sees the list that is
        // now showing.
        adapter =  new WallpaperListAdapter(models, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, SingleWallpaperActivity.class);
                intent.putExtra(SingleWallpaperActivity.EXTRA_WALLPAPER_IDS, getBookmarkIds());
                // The raw adapter position is passed through getAdjustedPosition before it is used
                // as an index into the ids array.
                intent.putExtra(SingleWallpaperActivity.EXTRA_POSITION, WallpaperListAdapter.getAdjustedPosition(position, activity));
                startActivity(intent);
            }
        }, activity);
        // false keeps the existing views instead of removing and recycling them during the swap.
        recyclerView.swapAdapter(adapter, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // This relies on onCreateView having already found recyclerView and swipeRefresh.
        getActivity().setTitle(getString(R.string.favorite_images));
        recyclerView.setHasFixedSize(true);

        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookmarks();
            }
        });

        // Starts the first load; later loads come only from the pull-to-refresh gesture.
        loadBookmarks();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);

        emptyView = (RelativeLayout) view.findViewById(R.id.view_empty);

        recyclerView.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
