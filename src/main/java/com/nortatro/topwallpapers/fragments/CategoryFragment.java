/*
 * Shows one level of a category tree as a vertical list, optionally above a horizontal strip of
 * colors, and opens the next screen when a row is tapped. onCreateView binds the views.
 * onActivityCreated then reads the arguments, stores the parent id in params, sets the title,
 * configures both lists and calls loadCategories. loadCategories requests categories for that
 * parent, and colors when enabled; its callbacks pass the results to showCategories and
 * showColors, which build new adapters each time. Pull-to-refresh reruns the same load with the
 * same params.
 */
package com.nortatro.topwallpapers.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortatro.helpers.EmptyRecyclerView;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.adapters.CategoryAdapter;
import com.nortatro.topwallpapers.adapters.ColorAdapter;
import com.nortatro.topwallpapers.activities.CategoryActivity;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.authors.Category;
import com.nortatro.topwallpapers.authors.ColorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends Fragment {
    /**
     * Set to the host activity in onActivityCreated and null before that; every fetch, adapter and
     * Intent here uses it.
     */
    Context context;
    private EmptyRecyclerView categoryList;
    private EmptyRecyclerView colorList;
    private RecyclerView.Adapter categoryAdapter;
    private RecyclerView.LayoutManager categoryLayoutManager;
    private RecyclerView.Adapter colorAdapter;
    private RecyclerView.LayoutManager colorLayoutManager;
    SwipeRefreshLayout refreshLayout;
    /**
     * Id whose children are listed; 0 means the top level, which also chooses the app name as the
     * title.
     */
    int categoryId = 0;
    /**
     * Stays false when the fragment has no arguments, but becomes true when arguments exist
     * without a show_colors key (see onActivityCreated).
     */
    boolean showColors = false;

    /**
     * Query sent with each category fetch; onActivityCreated stores the parent id under "parent",
     * e.g. "0" for the top level.
     */
    Map<String,String> params = new HashMap<>();

    private void updateTitle(String categoryName){
        // Only a CategoryActivity host gets its title changed; any other host keeps its own title.
        if (!(getActivity() instanceof CategoryActivity)){
            return;
        }
        if(getActivity()!=null){
            getActivity().setTitle(categoryName);
        }
    }

    public void loadCategories(){
        // The spinner turns on for the first load and for manual refreshes alike; each callback
        // below turns it off, so with colors enabled whichever answer arrives first stops it.
        refreshLayout.setRefreshing(true);
        Category.fetch(context, params, new Category.CategoryCallback() {
            @Override
            public void onError() {
                refreshLayout.setRefreshing(false);
                // A failure is shown as an empty list, which replaces any rows from an earlier
                // load.
                showCategories(new ArrayList<Category>());
            }

            @Override
            public void onLoaded(final List<Category> categories) {
                refreshLayout.setRefreshing(false);
                showCategories(categories);

            }
        });
        // Colors are requested alongside the categories, not after them, and this callback handles
        // only a successful answer.
        if (showColors) {
            ColorItem.fetch(getActivity(), new ColorItem.ColorsCallback() {
                @Override
                public void onLoaded(final List<ColorItem> colors) {
                    refreshLayout.setRefreshing(false);
                    showColors(colors);
                }
            });
        }

    }

    public void showCategories(final List<Category> categories) {
        // The listener captures this list, so a tapped position maps to the category the adapter
        // built below shows there.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //check if it is group
                if (categories.get(position).isGroup){
                    Intent i = new Intent(context, CategoryActivity.class);
                    i.putExtra("Category_id", categories.get(position).id);
                    startActivity(i);
                }else{
                    Intent i=new Intent(context, SearchActivity.class);
                    i.putExtra("Category_id", categories.get(position).id);
                    startActivity(i);
                }
            }
        };

        // A new adapter is built on every load instead of updating the old one.
        categoryAdapter = new CategoryAdapter(categories, listener, context);
        categoryList.setAdapter(categoryAdapter);
    }

    public void showColors(final List<ColorItem> colors) {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The search screen receives the color's id, its name and the int value from
                // toColorInt.
                Intent i=new Intent(context, SearchActivity.class);
                i.putExtra("color_id", colors.get(position).id);
                i.putExtra("color_name", colors.get(position).name);
                i.putExtra("color_color", colors.get(position).toColorInt());
                startActivity(i);
            }
        };
        colorAdapter = new ColorAdapter(colors, listener, context);
        colorList.setAdapter(colorAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views; onActivityCreated adds the layout managers and data and relies on
        // these fields being set here first.
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        categoryList = (EmptyRecyclerView) rootView.findViewById(R.id.cat_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.my_swiperefresh);
        RelativeLayout emptyView = (RelativeLayout)rootView.findViewById(R.id.empty_view);
        categoryList.setEmptyView(emptyView);
        colorList = (EmptyRecyclerView) rootView.findViewById(R.id.color_list);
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
        // Empties the menu, so this fragment adds no option items; setHasOptionsMenu in onCreate
        // is what makes this callback run.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        if (getArguments() != null){
            categoryId = getArguments().getInt("Category_id", 0);
            // Example: arguments holding only Category_id 7 give categoryId 7 and showColors true;
            // with no arguments at all the values stay 0 and false.
            showColors = getArguments().getBoolean("show_colors", true);
        }

        // The key is set once here, so every later refresh sends the same parent.
        params.put("parent", categoryId+"");
        if(categoryId == 0){
            updateTitle(getString(R.string.app_name));
        }else{
            // The name arrives asynchronously, so the title changes when the callback fires.
            Category.fetchNameById(context, categoryId, new Category.NameCallback() {
                @Override
                public void onName(String name) {
                    updateTitle(name);
                }
            });
        }

        categoryList.setHasFixedSize(true);
        categoryLayoutManager = new LinearLayoutManager(context);
        categoryList.setLayoutManager(categoryLayoutManager);
        // With nested scrolling off, this list does not pass its scrolls as nested scroll events
        // to an enclosing scrolling parent.
        categoryList.setNestedScrollingEnabled(false);
        //color list
        colorList.setHasFixedSize(true);
        // Colors scroll sideways in a single row.
        colorLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        // GONE makes the strip take no space; loadCategories also skips the color request in this
        // case.
        if (!showColors){
            colorList.setVisibility(View.GONE);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });

        // The first load starts only after both lists have layout managers and the refresh
        // listener is attached.
        loadCategories();
    }

}
