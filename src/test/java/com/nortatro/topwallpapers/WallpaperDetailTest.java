/*
 * Opens SingleWallpaperActivity against the stub server and checks what a wallpaper page shows and
 * what it sends back. The page helper polls until the fragment for a given id exists and its title
 * is filled, because details arrive on other threads. The signIn helper registers a fresh user for
 * each call. Most checks read a counter from the server's wallpapers table before an action, then
 * wait for it to rise by one. The started helper waits for the next started intent. It is used
 * where an intent may only be started after background work.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.piasy.biv.view.BigImageView;
import com.google.gson.JsonElement;
import com.nortatro.helpers.FavoritesStore;
import com.nortatro.topwallpapers.activities.PremiumActivity;
import com.nortatro.topwallpapers.activities.RegisterActivity;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.activities.SingleNewsArticleActivity;
import com.nortatro.topwallpapers.activities.SingleWallpaperActivity;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.fragments.WallpaperDetailFragment;
import com.nortatro.topwallpapers.utils.RsaEncryptor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Wallpaper detail against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperDetailTest {

    /**
     * Each test instance starts or reuses the stub server, and the app's base URLs are set before
     * any activity is built.
     */
    private final ApiServer server = TestServer.start();

    /**
     * The row index is id minus 1, so wallpaper 18 is read from index 17. This assumes ids start
     * at 1 and follow the table's order.
     */
    private int count(int id, String field) {
        return server.table("wallpapers").get(id - 1).getAsJsonObject().get(field).getAsInt();
    }

    private static SingleWallpaperActivity open(Intent intent) {
        return Robolectric.buildActivity(SingleWallpaperActivity.class, intent).setup().get();
    }

    /**
     * Wraps a single id in the id-array extra that the activity pages through.
     */
    private static SingleWallpaperActivity open(int id) {
        return open(new Intent().putExtra(SingleWallpaperActivity.EXTRA_WALLPAPER_IDS, new int[]{id}));
    }

    /** The page of one wallpaper, once its details have arrived. */
    private static View page(SingleWallpaperActivity activity, int id) {
        // A one-element array lets the waiting lambda store the view it finds.
        View[] found = new View[1];
        TestServer.waitFor(() -> {
            // The pager can hold fragments for neighbouring ids, so the fragment is chosen by its
            // WALLPAPER_ID argument.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof WallpaperDetailFragment
                        && f.getArguments().getInt(SingleNewsArticleActivity.WALLPAPER_ID) == id) {
                    found[0] = f.getView();
                }
            }
            // A view alone is not enough, because the title text appears only once the details
            // have loaded.
            return found[0] != null && text(found[0], R.id.title).length() > 0;
        });
        return found[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every child, one character per star; a rating of 4 reads "★★★★☆".
     */
    private static String stars(LinearLayout layout) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            shown.append(((TextView) layout.getChildAt(i)).getText());
        }
        return shown.toString();
    }

    /** Registers and signs in a new user; returns the name the server shows for them. */
    private static String signIn(SingleWallpaperActivity activity) throws Exception {
        // nanoTime gives each call a new name, so users registered by different tests on the
        // shared server do not collide.
        String name = "viewer" + System.nanoTime();
        // The password is passed already encrypted with the public.der asset.
        String password = RsaEncryptor.getInstance().encrypt("secret12", activity.getAssets().open("public.der"));
        // Both callbacks ignore their results; success is detected by polling isLoggedIn instead.
        UserRepository.getInstance().register(activity, name, password, name + "@mail.test", "V",
                new UserRepository.ResultCallback() {
                    public void onSuccess(String data) {
                    }

                    public void onError(String errorMessage) {
                    }
                });
        TestServer.waitFor(() -> UserRepository.getInstance().isLoggedIn(activity));
        return name;
    }

    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the intent that ended the wait, so it can be
        // returned.
        TestServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void listTapOpensDetailAndMarksItViewed() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("Category_id", 1)).setup().get();
        RecyclerView grid = search.findViewById(R.id.cat_list);
        // The grid fills asynchronously, so the test waits for at least one item before tapping.
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Row 1 of category 1 is expected to open wallpaper 18, so its view count is read before
        // the tap.
        int viewed = count(18, "viewed");
        BrowseScreensTest.row(grid, 1).findViewById(R.id.image).performClick();

        SingleWallpaperActivity detail = open(shadowOf(search).getNextStartedActivity());
        // The pager starts at index 1, the position of the tapped row.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        View page = page(detail, 18);
        assertEquals("Snowy Peaks", text(page, R.id.title));
        // These fields hold other values than their ids suggest: textData shows the dimensions,
        // tagView the file size, and textUpdate the file type.
        assertEquals("36x64", text(page, R.id.textData));
        assertEquals("394 B", text(page, R.id.tagView));
        assertEquals("png", text(page, R.id.textUpdate));
        assertEquals("Anna Berg", text(page, R.id.textAuthor));
        // Opening the page must raise the view count by exactly one.
        TestServer.waitFor(() -> count(18, "viewed") == viewed + 1);
        BigImageView preview = page.findViewById(R.id.ivCover);
        TestServer.waitFor(() -> preview.getCurrentImageFile() != null);

        // Tapping the author opens SearchActivity for user_id 1.
        page.findViewById(R.id.textAuthor).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(1, author.getIntExtra("user_id", 0));
    }

    @Test
    public void commentNeedsLoginAndTextThenShowsInListAndAsOwnComment() throws Exception {
        SingleWallpaperActivity detail = open(1);
        View page = page(detail, 1);
        View send = page.findViewById(R.id.save_comment);
        // Sending while signed out opens registration instead.
        send.performClick();
        assertEquals(RegisterActivity.class.getName(), started(detail).getComponent().getClassName());

        String name = signIn(detail);
        // Counting first lets the test prove later that exactly one comment row was added.
        int comments = server.table("comments").size();
        send.performClick();
        // An empty field gives a toast. The later count of comments plus 1 shows that no comment
        // was stored for this click.
        assertEquals(detail.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
        TextView field = page.findViewById(R.id.comment_field);
        field.setText("Lovely light");
        send.performClick();
        RecyclerView list = page.findViewById(R.id.related_wallpapers_recycler);
        // The new comment appears as row 0, shown with the new user's name.
        TestServer.waitFor(() -> text(BrowseScreensTest.row(list, 0), R.id.text).equals("Lovely light"));
        assertEquals(name, text(BrowseScreensTest.row(list, 0), R.id.username));
        assertEquals(comments + 1, server.table("comments").size());

        // Reopening wallpaper 1 as the same user fills the comment field with that user's existing
        // comment.
        TextView own = page(open(1), 1).findViewById(R.id.comment_field);
        TestServer.waitFor(() -> own.getText().toString().equals("Lovely light"));
    }

    @Test
    public void ratingIsStoredAndShownOnReload() throws Exception {
        SingleWallpaperActivity detail = open(7);
        LinearLayout stars = page(detail, 7).findViewById(R.id.stars_layout);
        signIn(detail);
        // Index 6 holds wallpaper 7, following the id minus 1 rule.
        double average = server.table("wallpapers").get(6).getAsJsonObject().get("avgrating").getAsDouble();
        int total = count(7, "totalratings");
        // The fourth child star gives a rating of 4.
        stars.getChildAt(3).performClick();
        TestServer.waitFor(() -> count(7, "totalratings") == total + 1);
        // The new average is the old sum plus 4, divided by the new count. For example, an average
        // of 3.0 over 2 ratings becomes (6+4)/3 ≈ 3.333; the 1e-9 tolerance absorbs floating-point
        // rounding.
        assertEquals((average * total + 4) / (total + 1),
                server.table("wallpapers").get(6).getAsJsonObject().get("avgrating").getAsDouble(), 1e-9);

        LinearLayout reloaded = page(open(7), 7).findViewById(R.id.stars_layout);
        // The reloaded page shows four filled stars and one empty one.
        TestServer.waitFor(() -> stars(reloaded).equals("★★★★☆"));
    }

    @Test
    public void reportIsSentToTheServer() throws Exception {
        SingleWallpaperActivity detail = open(9);
        View page = page(detail, 9);
        signIn(detail);
        page.findViewById(R.id.report_wallpaper).performClick();
        // The report button opens a MaterialDialog with an input field, and its positive button
        // sends the report.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Not the author's own photo");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> detail.getString(R.string.report_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The newest report is expected in the last row.
        JsonElement last = server.table("reports").get(server.table("reports").size() - 1);
        assertEquals(9, last.getAsJsonObject().get("itemid").getAsInt());
        assertEquals("Not the author's own photo", last.getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void favouriteStarStoresTheIdAndTellsTheServer() {
        SingleWallpaperActivity detail = open(4);
        page(detail, 4);
        int favorited = count(4, "favorited");
        // The first click adds id 4 to the local favourites and raises the server counter. The
        // second click removes it locally; the counter is not checked after that.
        shadowOf(detail).clickMenuItem(R.id.action_star);
        assertArrayEquals(new int[]{4}, FavoritesStore.getIntArray("favorites", detail));
        TestServer.waitFor(() -> count(4, "favorited") == favorited + 1);
        shadowOf(detail).clickMenuItem(R.id.action_star);
        assertArrayEquals(new int[0], FavoritesStore.getIntArray("favorites", detail));
    }

    @Test
    public void shareAndSetAsSaveTheImageAndOpenChoosers() {
        SingleWallpaperActivity detail = open(5);
        View page = page(detail, 5);
        int used = count(5, "used");
        int shared = count(5, "shared");
        // Both actions are expected to hand out this one content URI, which points at
        // wallpapers/wallpaper.jpg in the external cache directory checked below.
        Uri saved = Uri.parse("content://com.nortatro.topwallpapers.provider/wallpapers/wallpaper.jpg");

        // Here fab_download leads to an ACTION_SEND chooser and raises the used counter. fab_share
        // below leads to ACTION_ATTACH_DATA and raises shared.
        page.findViewById(R.id.fab_download).performClick();
        Intent chooser = started(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The saved image file must exist and be non-empty.
        assertTrue(new File(detail.getExternalCacheDir(), "wallpapers/wallpaper.jpg").length() > 0);
        TestServer.waitFor(() -> count(5, "used") == used + 1);

        page.findViewById(R.id.fab_share).performClick();
        Intent setAs = started(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(saved, setAs.getData());
        TestServer.waitFor(() -> count(5, "shared") == shared + 1);
    }

    @Test
    public void instagramOpensTheProfileInTheAppOrElseInTheBrowser() {
        SingleWallpaperActivity detail = open(3);
        View button = page(detail, 3).findViewById(R.id.button_instagram);
        // Without the app installed, the profile URL has no target package, so any browser can
        // open it.
        button.performClick();
        Intent web = started(detail);
        assertEquals(Uri.parse("http://instagram.com/_u/anna.berg.photo"), web.getData());
        assertNull(web.getPackage());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.instagram.android";
        // Once the package is registered as installed, the same click targets it.
        shadowOf(detail.getPackageManager()).installPackage(app);
        button.performClick();
        assertEquals("com.instagram.android", started(detail).getPackage());
    }

    @Test
    public void moreAppendsTheNextCommentsUntilAllAreListedOnce() {
        // Wallpaper 12 first lists 4 comments, More adds 5 to reach 9, and the next More adds the
        // last one to reach 10. The expected array fixes both the order and that no comment
        // repeats.
        View page = page(open(12), 12);
        RecyclerView list = page.findViewById(R.id.related_wallpapers_recycler);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        page.findViewById(R.id.related_wallpapers_more).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 9);
        page.findViewById(R.id.related_wallpapers_more).performClick();
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
        String[] shown = new String[10];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = text(BrowseScreensTest.row(list, i), R.id.text);
        }
        assertArrayEquals(new String[]{"Top pick.", "Beautiful light.", "Using it now.", "Where is this?", "Nice framing.",
                "Saved it.", "The colours pop.", "Perfect for my tablet.", "So calm.", "Stunning."}, shown);
    }

    @Test
    public void instagramWithoutHandleShowsMessageAndPremiumStripOpensPremium() {
        // Wallpaper 4 has no Instagram handle, so the click shows a toast instead of starting an
        // intent.
        SingleWallpaperActivity detail = open(4);
        View page = page(detail, 4);
        page.findViewById(R.id.button_instagram).performClick();
        assertEquals(detail.getString(R.string.no_instagram_handle_message), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.layout_premium).performClick();
        assertEquals(PremiumActivity.class.getName(), started(detail).getComponent().getClassName());
    }
}
