/*
 * Checks the rules the browsing screens rest on, under Robolectric and mostly without screens.
 * WallpaperListAdapter is built over plain wallpapers to compare its row types and
 * card-to-wallpaper mapping, with and without the list ad id. EndlessScrollListener is driven
 * through a fake layout manager whose item count and last visible row the test sets. Wallpaper and
 * Category fetches run against a private ApiServer, which is then stopped to see which answers
 * come back from the cache; favourites and DateUtils labels are checked directly.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.helpers.DateUtils;
import com.nortatro.helpers.EndlessScrollListener;
import com.nortatro.helpers.FavoritesStore;
import com.nortatro.topwallpapers.adapters.WallpaperListAdapter;
import com.nortatro.topwallpapers.authors.Category;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.nortatro.topwallpapers.utils.ApiConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** The rules the browsing screens rest on: grid positions, endless scroll, favourites, cache, dates. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Application context; the stores and formatters are called with it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's context, but with no list ad unit id: the grid has no ad rows. */
    private Context withoutListAds() {
        // The replacement Resources shares the app's assets, metrics and configuration and differs
        // only in the list ad id, which it returns as an empty string.
        Resources base = context.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.admob_list_ad_id ? "" : super.getString(id);
            }
        };
        // Only code that asks this wrapper for resources sees the change.
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /** Checks every wallpaper gets exactly one card, cards map back in order, and returns the row types. */
    private static String rows(int size, Context context) {
        // Every row holds the same Wallpaper instance; only the count matters here.
        WallpaperListAdapter adapter = new WallpaperListAdapter(
                new ArrayList<>(Collections.nCopies(size, new Wallpaper())), null, context);
        StringBuilder types = new StringBuilder();
        int next = 0;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            int type = adapter.getItemViewType(position);
            types.append(type);
            // Type 0 rows are cards; each must map back to the next wallpaper index, 0, 1, 2 and
            // so on.
            if (type == 0) {
                assertEquals("size " + size + " position " + position,
                        next++, WallpaperListAdapter.getAdjustedPosition(position, context));
            }
        }
        // Every wallpaper got exactly one card, none skipped or repeated.
        assertEquals("cards for " + size + " wallpapers", size, next);
        return types.toString();
    }

    @Test
    public void gridRowsMapToWallpapersWithAndWithoutAdRows() {
        Context noAds = withoutListAds();
        // Sizes 0 to 25 in both contexts; only the mapping checks inside rows() apply here.
        for (int size = 0; size <= 25; size++) {
            rows(size, context);
            rows(size, noAds);
        }
        // Two wallpapers: no extra row.
        assertEquals("00", rows(2, context));
        // Three wallpapers: the rate row (1) follows the third card.
        assertEquals("0001", rows(3, context));
        // Rate row at 3, ad rows at 10 and every 3 rows after it
        assertEquals("00010000002002002", rows(13, context));
        // Without the ad id, 16 wallpapers give three cards, the rate row and 13 cards.
        assertEquals("00010000000000000", rows(16, noAds));
    }

    /**
     * Records each page number onLoadMore receives.
     */
    private static class Scroll extends EndlessScrollListener {
        final List<Integer> pages = new ArrayList<>();
        final Grid grid;

        Scroll(Grid grid) {
            super(grid, 1);
            this.grid = grid;
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            pages.add(page);
        }

        @Override
        public void onScrollChanged(RecyclerView view, int dx, int dy) {
        }

        /**
         * Sets what the fake grid reports, then simulates a downward scroll; the null view goes
         * unused because the listener reads the layout manager it was built with.
         */
        void scroll(int count, int lastVisible) {
            grid.count = count;
            grid.last = lastVisible;
            onScrolled(null, 0, 1);
        }
    }

    /**
     * A layout manager with no RecyclerView, reporting whatever count and last visible row the
     * test set.
     */
    private static class Grid extends LinearLayoutManager {
        int count;
        int last;

        Grid() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return last;
        }
    }

    @Test
    public void endlessScrollLoadsOncePerPageNearTheEndAndAfterReset() {
        Scroll scroll = new Scroll(new Grid());
        // 20 items with row 10 last visible: too far from the end.
        scroll.scroll(20, 10);
        assertEquals("far from the end", List.of(), scroll.pages);
        // Row 16 of 20 is near enough, so page 1 loads.
        scroll.scroll(20, 16);
        assertEquals(List.of(1), scroll.pages);
        // Still 20 items, so no new load until the page has arrived.
        scroll.scroll(20, 19);
        assertEquals("waits for the page", List.of(1), scroll.pages);
        // The count grew to 25, and row 21 asks for page 2.
        scroll.scroll(25, 21);
        assertEquals(List.of(1, 2), scroll.pages);
        // After a reset the same scroll asks for page 1 again.
        scroll.resetState();
        scroll.scroll(25, 21);
        assertEquals("reset counts pages from the start", List.of(1, 2, 1), scroll.pages);
        scroll.scroll(30, 10);
        // The count drops from 30 to 5, so the listener starts over at page 1.
        scroll.scroll(5, 1);
        assertEquals("a shorter list starts over", List.of(1, 2, 1, 1), scroll.pages);
    }

    @Test
    public void favoritesAppendRemoveAndRead() {
        // An unknown key reads as an empty array.
        assertArrayEquals(new int[0], FavoritesStore.getIntArray("favorites", context));
        FavoritesStore.appendInt(4, "favorites", context);
        FavoritesStore.appendInt(7, "favorites", context);
        FavoritesStore.appendInt(9, "favorites", context);
        assertArrayEquals(new int[]{4, 7, 9}, FavoritesStore.getIntArray("favorites", context));
        // Removes by index, not value: [4, 7, 9] becomes [4, 9].
        FavoritesStore.removeIntAt(1, "favorites", context);
        assertArrayEquals(new int[]{4, 9}, FavoritesStore.getIntArray("favorites", context));
        // Appending 7 again puts it at the end.
        FavoritesStore.appendInt(7, "favorites", context);
        assertArrayEquals(new int[]{4, 9, 7}, FavoritesStore.getIntArray("favorites", context));
        assertArrayEquals(new int[0], FavoritesStore.getIntArray("other", context));
    }

    @Test
    public void listsReplayTheCacheWhenTheServerIsDown() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Port 0 takes any free port; the static baseUrl then points every app call at this
        // server.
        ApiServer server = ApiServer.start(0);
        ApiConfig.baseUrl = server.baseUrl();
        Map<String, String> params = new HashMap<>();
        params.put("category", "1");
        List<Object> answers = new ArrayList<>();
        Wallpaper.WallpaperListCallback wallpapers = new Wallpaper.WallpaperListCallback() {
            @Override
            public void onLoaded(List<Wallpaper> list, boolean fromCache) {
                answers.add(list.size() + (fromCache ? " cached" : " live"));
            }

            @Override
            public void onFailed() {
                answers.add("failed");
            }
        };
        Category.CategoryCallback categories = new Category.CategoryCallback() {
            @Override
            public void onLoaded(List<Category> result) {
                answers.add(result.get(0).name);
            }

            @Override
            public void onError() {
                answers.add("error");
            }
        };
        new Wallpaper().fetchWallpapers(activity, 0, 15, params, false, wallpapers);
        Category.search(activity, "Nat", categories);
        TestServer.waitFor(() -> answers.size() == 2);
        assertTrue(answers.toString(), answers.contains("Nature"));
        // The two answers may arrive in either order, so the wallpaper one is picked by
        // elimination.
        String live = answers.get(answers.indexOf("Nature") == 0 ? 1 : 0).toString();
        // A live, non-empty answer for category 1.
        assertTrue(live, live.endsWith(" live") && !live.startsWith("0 "));
        server.stop();
        answers.clear();
        // With the server stopped, the same wallpaper query returns the cached list, same size,
        // marked cached.
        new Wallpaper().fetchWallpapers(activity, 0, 15, params, false, wallpapers);
        TestServer.waitFor(() -> answers.size() == 1);
        // The same search returns "Nature" from the cache.
        Category.search(activity, "Nat", categories);
        TestServer.waitFor(() -> answers.size() == 2);
        params.put("category", "2");
        // Category 2 was never fetched, so there is nothing to replay: failed.
        new Wallpaper().fetchWallpapers(activity, 0, 15, params, false, wallpapers);
        TestServer.waitFor(() -> answers.size() == 3);
        // "Cit" was never searched: error.
        Category.search(activity, "Cit", categories);
        TestServer.waitFor(() -> answers.size() == 4);
        // The test server is started again before the assertion, so it happens even when the
        // assertion fails.
        TestServer.start();
        assertEquals(List.of(live.replace("live", "cached"), "Nature", "failed", "error"), answers);
    }

    @Test
    public void relativeDateLabels() {
        long now = System.currentTimeMillis();
        long minute = 60000L;
        // 30 seconds old is under a minute.
        assertEquals("< 1 minute ago", DateUtils.formatRelativeTime(new Date(now - 30000), context));
        // The extra second keeps each age just past its whole minute while the call runs.
        assertEquals("1 minute ago", DateUtils.formatRelativeTime(new Date(now - minute - 1000), context));
        assertEquals("44 minutes ago", DateUtils.formatRelativeTime(new Date(now - 44 * minute - 1000), context));
        Date days = new Date(now - 3 * 24 * 60 * minute);
        // Days old: day and short month only.
        assertEquals(new java.text.SimpleDateFormat("dd MMM").format(days), DateUtils.formatRelativeTime(days, context));
        Date years = new Date(now - 400L * 24 * 60 * minute);
        // Over a year old: the year is added.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy").format(years), DateUtils.formatRelativeTime(years, context));
        // A future date gives null.
        assertNull("future", DateUtils.formatRelativeTime(new Date(now + 10 * minute), context));
        // An unparsable string gives the under-a-minute label.
        assertEquals("< 1 minute ago", DateUtils.formatParsedDate("not a date", "yyyy-MM-dd HH:mm:ss", context));
        String parsed = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 5 * minute - 1000));
        // A string parsed with the given pattern is labelled like a Date, here five minutes.
        assertEquals("5 minutes ago", DateUtils.formatParsedDate(parsed, "yyyy-MM-dd HH:mm:ss", context));
    }
}
