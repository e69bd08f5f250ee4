/*
 * Exercises the browsing screens against the stub server, which setUp starts before each test.
 * Each test builds a screen, waits for its list to fill and taps a row. It then builds the next
 * screen from the intent that tap started and checks its title, colours or the wallpaper ids its
 * list fragment holds. Rows are reached by laying the RecyclerView out at a fixed size, and
 * private listeners are reached by reflection where no view action gets to them. The expected ids
 * and counts come from the stub data.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortatro.helpers.FavoritesStore;
import com.nortatro.topwallpapers.activities.CategoryActivity;
import com.nortatro.topwallpapers.activities.EmailUsActivity;
import com.nortatro.topwallpapers.activities.FavoriteActivity;
import com.nortatro.topwallpapers.activities.InfoActivity;
import com.nortatro.topwallpapers.activities.PhotographersActivity;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.activities.SingleWallpaperActivity;
import com.nortatro.topwallpapers.authors.ColorItem;
import com.nortatro.topwallpapers.fragments.WallpaperListFragment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Categories and colours, filtered lists, favourites, photographers, info and contact against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Builds an activity with the given intent and runs it through setup; each tapped screen is
     * opened this way.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list's row at a position, laid out so its holder exists. */
    static View row(RecyclerView list, int position) {
        // A 1080 by 8000 px layout is tall enough for every position the tests use.
        // findViewHolderForAdapterPosition only returns holders for rows that have been laid out,
        // so this must run before each lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView loaded(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The adapter is set and filled asynchronously, so both a missing adapter and an empty one
        // count as not loaded.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int[] ids(SearchActivity search) {
        // The search screen's first fragment is its WallpaperListFragment. Waiting on cat_list
        // first ensures that getWallpaperIds reports the loaded ids.
        WallpaperListFragment list = (WallpaperListFragment) search.getSupportFragmentManager().getFragments().get(0);
        loaded(search, R.id.cat_list);
        return list.getWallpaperIds();
    }

    @Test
    public void groupCategoryOpensNestedCategoriesAndLeafOpensItsWallpapers() {
        // show_colors false gives the category list; its top level has five entries, with the
        // group Animals at position 2.
        CategoryActivity top = open(CategoryActivity.class, new Intent().putExtra("show_colors", false));
        RecyclerView list = loaded(top, R.id.cat_list);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(top.getString(R.string.app_name), top.getTitle().toString());
        assertEquals("Animals", text(row(list, 2), R.id.title));

        // Tapping a group opens another CategoryActivity, titled with the group's name and listing
        // its two subcategories. Tapping a leaf opens a SearchActivity of its wallpapers, here ids
        // 11 then 3 in that order.
        row(list, 2).findViewById(R.id.image).performClick();
        Intent nested = shadowOf(top).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), nested.getComponent().getClassName());
        CategoryActivity animals = open(CategoryActivity.class, nested);
        RecyclerView sub = loaded(animals, R.id.cat_list);
        TestServer.waitFor(() -> animals.getTitle().toString().equals("Animals"));
        assertEquals(2, sub.getAdapter().getItemCount());

        row(sub, 0).findViewById(R.id.image).performClick();
        SearchActivity cats = open(SearchActivity.class, shadowOf(animals).getNextStartedActivity());
        assertArrayEquals(new int[]{11, 3}, ids(cats));
        TestServer.waitFor(() -> cats.getTitle().toString().equals("Cats"));
    }

    @Test
    public void colourOpensTintedSearchOfThatColour() {
        // With show_colors true the colour list is shown. Tapping Red's action button opens a
        // search whose toolbar takes that colour and whose status bar gets ColorItem.darken of it.
        CategoryActivity top = open(CategoryActivity.class, new Intent().putExtra("show_colors", true));
        RecyclerView colours = loaded(top, R.id.color_list);
        assertEquals(View.VISIBLE, colours.getVisibility());
        assertEquals("Red", text(row(colours, 0), R.id.color_name));

        row(colours, 0).findViewById(R.id.action_button).performClick();
        SearchActivity red = open(SearchActivity.class, shadowOf(top).getNextStartedActivity());
        assertArrayEquals(new int[]{18, 6, 12}, ids(red));
        assertEquals("Red", red.getTitle().toString());
        View toolbar = red.findViewById(R.id.activity_toolbar);
        assertEquals(0xffe53935, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(ColorItem.darken(0xffe53935), red.getWindow().getStatusBarColor());
    }

    @Test
    public void favouritesShowStoredWallpapersAndOpenTheTappedOne() {
        // Stores ids 1 to 5 in that order. The screen lists them newest first, so its id array is
        // 5,4,3,2,1, and the grid holds one extra item for the rate row.
        for (int id = 1; id <= 5; id++) {
            FavoritesStore.appendInt(id, "favorites", RuntimeEnvironment.getApplication());
        }
        FavoriteActivity favourites = open(FavoriteActivity.class, new Intent());
        RecyclerView grid = loaded(favourites, R.id.recycler_view);
        assertEquals(5 + 1, grid.getAdapter().getItemCount());

        // Position 4 is the fourth wallpaper: the rate row sits at position 3.
        row(grid, 4).findViewById(R.id.image).performClick();
        Intent detail = shadowOf(favourites).getNextStartedActivity();
        assertEquals(SingleWallpaperActivity.class.getName(), detail.getComponent().getClassName());
        assertArrayEquals(new int[]{5, 4, 3, 2, 1}, detail.getIntArrayExtra(SingleWallpaperActivity.EXTRA_WALLPAPER_IDS));
        // EXTRA_POSITION indexes the id array, so 3 points at id 2, not at the tapped adapter
        // position 4.
        assertEquals(3, detail.getIntExtra(SingleWallpaperActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void photographerOpensTheAuthorsWallpapersUnderTheirName() {
        PhotographersActivity authors = open(PhotographersActivity.class, new Intent());
        RecyclerView list = loaded(authors, R.id.recyclerView);
        // The progress container is hidden once the list has data.
        assertEquals(View.GONE, authors.findViewById(R.id.progressContainerPhotographers).getVisibility());
        assertEquals("Anna Berg", text(row(list, 0), R.id.author_name));

        // Here the whole row takes the tap; the author's search is titled with the first name
        // only, as the wait below checks.
        row(list, 0).performClick();
        SearchActivity anna = open(SearchActivity.class, shadowOf(authors).getNextStartedActivity());
        assertArrayEquals(new int[]{10, 8, 20, 18, 5, 15, 3, 13}, ids(anna));
        TestServer.waitFor(() -> anna.getTitle().toString().equals("Anna"));
    }

    @Test
    public void infoShowsTheRemoteHtmlAndRefreshesOnPull() throws Exception {
        InfoActivity info = open(InfoActivity.class, new Intent());
        WebView page = info.findViewById(R.id.webViewPost);
        TestServer.waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<h2>About</h2>"));

        // Emptying the page first means the later wait can only pass once the refresh has reloaded
        // the HTML.
        page.loadData("", "text/html", "utf-8");
        // mListener is SwipeRefreshLayout's private listener field; calling its onRefresh directly
        // has the same effect as a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(info.findViewById(R.id.swipeContainer))).onRefresh();
        TestServer.waitFor(() -> shadowOf(page).getLastLoadData().data.contains("<h2>About</h2>"));
    }

    @Test
    public void contactComposesMailInChooserOrSaysThereIsNoMailApp() {
        EmailUsActivity contact = open(EmailUsActivity.class, new Intent());
        ((EditText) contact.findViewById(R.id.subjectInput)).setText("Hello");
        ((EditText) contact.findViewById(R.id.messageInput)).setText("Nice app");
        contact.findViewById(R.id.submitButton).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the typed message; startsWith allows for text appended after it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nice app"));

        // From here Robolectric resolves started intents against installed activities, as on a
        // device without a mail app, and the screen then shows no_mail_client.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact.findViewById(R.id.submitButton).performClick();
        assertEquals(contact.getString(R.string.no_mail_client), ShadowToast.getTextOfLatestToast());
    }
}
