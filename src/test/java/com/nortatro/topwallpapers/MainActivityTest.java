/*
 * Drives the main screen under Robolectric against the test API server: each test starts the
 * server, builds MainActivity through its full lifecycle, and then works its tabs, grid, search
 * box and drawer as a user would. Private state of the activity, the grid adapter and the refresh
 * layout is reached by reflection through field(). grid() waits for the current tab's first page
 * and lays the list out, so later taps and scrolls find bound rows. The tests cover tab titles and
 * paging, pull-to-refresh, search filtering, a page request racing a cleared search, the
 * interstitial on the third tap, and the screen each drawer item opens.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.nortatro.helpers.AdManager;
import com.nortatro.topwallpapers.activities.BlogActivity;
import com.nortatro.topwallpapers.activities.CategoryActivity;
import com.nortatro.topwallpapers.activities.EmailUsActivity;
import com.nortatro.topwallpapers.activities.FavoriteActivity;
import com.nortatro.topwallpapers.activities.InfoActivity;
import com.nortatro.topwallpapers.activities.MainActivity;
import com.nortatro.topwallpapers.activities.PhotographersActivity;
import com.nortatro.topwallpapers.activities.PremiumActivity;
import com.nortatro.topwallpapers.activities.RegisterActivity;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.activities.SettingsActivity;
import com.nortatro.topwallpapers.activities.SingleWallpaperActivity;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.nortatro.topwallpapers.fragments.WallpaperListFragment;
import com.nortatro.topwallpapers.utils.ApiConfig;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Main tabs and grid, the drawer and the interstitial count on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity under test, built afresh before each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The server is started first, so any request the activity makes while it is set up finds
        // it.
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads a field declared on exactly the given class, so the class passed must be the one that
     * declares the field. A missing or inaccessible field becomes an unchecked
     * IllegalStateException, so callers need no throws clause.
     */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // Needed because the fields read are private.
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The grid of the current tab, laid out once its first page has arrived. */
    private RecyclerView grid() {
        ViewPager pager = main.findViewById(R.id.pager);
        // Tag a fragment pager adapter gives the page at a position, so this finds the fragment of
        // the tab now selected.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        RecyclerView list = tab.getView().findViewById(R.id.cat_list);
        // Without this wait the adapter may still be empty and no row could be bound.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The list is measured and laid out by hand at a fixed 1080 by 1920, which binds the rows
        // in view so findViewHolderForAdapterPosition and scrollBy have rows to work on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Wallpaper> wallpapers(RecyclerView list) {
        // Returns the adapter's own list object rather than a copy, so callers can tell by
        // reference whether the adapter was given a new list.
        return (List<Wallpaper>) field(list.getAdapter(), list.getAdapter().getClass(), "items");
    }

    private static void tap(RecyclerView list, int position) {
        // Clicks the image inside the row, which is the view that opens a wallpaper; a position
        // that is not laid out has no holder and fails here.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    @Test
    public void tabsFillTheGridRefreshPageAndSearch() throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // One tab per entry of ApiConfig.sortOrder, each titled from categoryTitleIds at the same
        // index.
        assertEquals(ApiConfig.sortOrder.length, tabs.getTabCount());
        assertEquals(main.getString(ApiConfig.categoryTitleIds[2]), tabs.getTabAt(2).getText().toString());

        RecyclerView list = grid();
        // Row 3 is view type 1, not a wallpaper card (type 0).
        assertEquals(1, list.getAdapter().getItemViewType(3));
        // the first page is 15; its end is on screen, so the next page follows
        list.scrollBy(0, 50);
        // The list only grows once the second page has arrived.
        TestServer.waitFor(() -> wallpapers(list).size() > 15);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        List<Wallpaper> before = wallpapers(list);
        // Ids of the first page, kept to compare after the refresh.
        int[] firstPage = before.stream().limit(15).mapToInt(Wallpaper::getId).toArray();
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        // A refresh gives the adapter a new list object, so a changed reference marks its arrival;
        // the first 15 ids must then match the earlier ones in order.
        TestServer.waitFor(() -> wallpapers(list) != before);
        assertArrayEquals(firstPage, wallpapers(list).stream().limit(15).mapToInt(Wallpaper::getId).toArray());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Setting the text without submitting is enough to filter; fewer than 15 rows marks the
        // filtered answer.
        search.setQuery("city", false);
        TestServer.waitFor(() -> wallpapers(list).size() < 15);
        List<String> names = new java.util.ArrayList<>();
        for (Wallpaper wallpaper : wallpapers(list)) {
            names.add(wallpaper.getName());
        }
        assertTrue(names.toString(), names.contains("Night City") && !names.contains("Mountain Lake"));

        // a page that the short list asks for while the cleared search reloads is dropped, not mixed in
        WallpaperListFragment tab = (WallpaperListFragment) main.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // The filtered list's size is the offset the short list would ask the next page from.
        int shown = wallpapers(list).size();
        search.setQuery("", false);
        Thread.sleep(500); // the reload's answer waits on the main thread
        // Asks for the next page while the reload for the cleared search is still unanswered.
        tab.loadMore(shown);
        Thread.sleep(500);
        // Runs the queued main-thread callbacks so both answers are handled before the list is
        // read.
        ShadowLooper.idleMainLooper();
        List<Wallpaper> reloaded = wallpapers(list);
        assertTrue(reloaded.size() >= 15);
        // Every id appears once, so the late page was not appended to the reloaded list.
        assertEquals(reloaded.size(), reloaded.stream().mapToInt(Wallpaper::getId).distinct().count());

        // Tab 3 sorts by views; grid() waits for its first page.
        tabs.getTabAt(3).select();
        List<Wallpaper> viewed = wallpapers(grid());
        for (int i = 1; i < viewed.size(); i++) {
            assertTrue("most viewed first", viewed.get(i - 1).getViewed() >= viewed.get(i).getViewed());
        }
        // A Volley RequestQueue starts four NetworkDispatcher threads by default, so exactly four
        // means a single queue served every call.
        assertEquals("one request queue for all calls", 4, Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher).count());
    }

    @Test
    public void everyThirdListTapAsksForTheInterstitialAndOpensWhenNoneIsReady() {
        RecyclerView list = grid();
        ShadowActivity shadow = shadowOf(main);
        // The whole list's ids travel in the intent, so the wallpaper screen can page through
        // them.
        int[] ids = wallpapers(list).stream().mapToInt(Wallpaper::getId).toArray();
        tap(list, 4);
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(SingleWallpaperActivity.class.getName(), opened.getComponent().getClassName());
        assertArrayEquals(ids, opened.getIntArrayExtra(SingleWallpaperActivity.EXTRA_WALLPAPER_IDS));
        // Row 4 is wallpaper 3, because row 3 is not a card: the position passed is the wallpaper
        // index, not the row.
        assertEquals(3, opened.getIntExtra(SingleWallpaperActivity.EXTRA_POSITION, -1));
        // Second tap: still opens straight away.
        tap(list, 0);
        assertNotNull(shadow.getNextStartedActivity());
        AdManager ads = (AdManager) field(main, MainActivity.class, "adHelper");
        // No interstitial listener after two taps.
        assertNull(ads.listener);
        tap(list, 1);
        // The third tap asks for the interstitial; with none ready the wallpaper still opens.
        TestServer.waitFor(() -> ads.listener != null);
        assertEquals(SingleWallpaperActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The fourth tap opens again.
        tap(list, 1);
        assertNotNull(shadow.getNextStartedActivity());
    }

    private Intent openFromDrawer(long id) {
        ((Drawer) field(main, MainActivity.class, "drawer")).setSelection(id, true);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // Drawer item id paired with the screen it must start; ids 8 and 10 both open
        // registration.
        Object[][] screens = {{1, FavoriteActivity.class}, {3, CategoryActivity.class}, {4, InfoActivity.class},
                {5, PremiumActivity.class}, {6, SettingsActivity.class}, {7, BlogActivity.class},
                {8, RegisterActivity.class}, {10, RegisterActivity.class}, {11, EmailUsActivity.class},
                {12, PhotographersActivity.class}};
        for (Object[] screen : screens) {
            Intent intent = openFromDrawer((Integer) screen[0]);
            assertEquals("item " + screen[0], ((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            // The categories item asks that screen to show colours too.
            if ((Integer) screen[0] == 3) {
                assertTrue(intent.getBooleanExtra("show_colors", false));
            }
        }
        Drawer drawer = (Drawer) field(main, MainActivity.class, "drawer");
        // Category items join the drawer only after the server's answer, which pushes it past ten
        // items.
        TestServer.waitFor(() -> drawer.getDrawerItems().size() > 10);
        // Seeded top level: Nature (leaf, index 0), Cities, Animals (group, index 2)
        Intent leaf = openFromDrawer(100);
        assertEquals(SearchActivity.class.getName(), leaf.getComponent().getClassName());
        // The leaf at index 0 (id 100) searches its category, id 1; the group at index 2 (id 102)
        // opens a category list for id 3.
        assertEquals(1, leaf.getIntExtra("Category_id", 0));
        Intent group = openFromDrawer(102);
        assertEquals(CategoryActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(3, group.getIntExtra("Category_id", 0));
    }
}
