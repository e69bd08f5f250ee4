/*
 * Checks the news screens and the web screen their links lead to, under Robolectric with the test
 * server. Each test builds the activities with the intents the app itself would send, and follows
 * every hop by reading the next started intent from the shadow activity. Where articles are
 * checked, the remote "showfeatureimage" and "showauthorname" preferences are fetched and awaited
 * first. touch() sends down, move and up events and idles the main looper, so taps and swipes pass
 * through the screens' own gesture handling.
 */
package com.nortatro.topwallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.topwallpapers.activities.BlogActivity;
import com.nortatro.topwallpapers.activities.FullScreenImageActivity;
import com.nortatro.topwallpapers.activities.RegisterActivity;
import com.nortatro.topwallpapers.activities.SingleNewsArticleActivity;
import com.nortatro.topwallpapers.activities.WebActivity;
import com.nortatro.topwallpapers.adapters.FeedAdapter;
import com.nortatro.topwallpapers.authors.NewsArticle;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.RemotePreferences;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/** News: the article list, the article screen, the slideshow; and the web screen of the links. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * All three events share one start time t; a move at the midpoint is sent only when the ends
     * differ, so equal x values make a tap and unequal ones a horizontal drag at y 100. For 300 to
     * 50 the move lands at 175, a leftward drag.
     */
    private static void touch(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        if (fromX != toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        // past the double-tap timeout, so the next tap is a tap of its own
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static View page(List<Fragment> pages, String title) {
        // Finds the article page whose title starts with the given text; get() throws when none
        // matches, and every fragment must have a view with a title.
        return pages.stream().map(Fragment::getView).filter(v -> ((TextView) v.findViewById(R.id.title)).getText()
                .toString().startsWith(title)).findFirst().get();
    }

    @Test
    public void listSearchAndOpenArticle() {
        TestServer.start();
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class).setup().get();
        // One flag per preference, set when its callback runs.
        boolean[] prefs = new boolean[2];
        RemotePreferences.fetchPreference(blog, "showfeatureimage", v -> prefs[0] = true);
        RemotePreferences.fetchPreference(blog, "showauthorname", v -> prefs[1] = true);
        RecyclerView list = blog.findViewById(R.id.recyclerView);
        // Waits for both preferences and for the four seeded articles.
        TestServer.waitFor(() -> prefs[0] && prefs[1] && list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        SearchView search = (SearchView) ((Toolbar) blog.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("welcome", false);
        // Only one seeded article matches "welcome".
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A zero measure spec is UNSPECIFIED; the layout at 480 by 800 binds row 0 so it can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();

        Intent intent = shadowOf(blog).getNextStartedActivity();
        // Only the ids of the filtered list are passed, here just article 1.
        assertArrayEquals(new int[]{1}, intent.getIntArrayExtra(SingleNewsArticleActivity.ARTICLE_IDS_KEY));
        SingleNewsArticleActivity article = Robolectric.buildActivity(SingleNewsArticleActivity.class, intent).setup().get();
        assertEquals("News", article.getTitle().toString());
        TextView title = article.findViewById(R.id.title);
        TestServer.waitFor(() -> title.getText().length() > 0);
        assertEquals("Welcome to the wallpaper news", title.getText().toString());
        // The date as day, short month and year, then " - " and the author.
        assertEquals("01 Jun 2024 - Anna Berg", ((TextView) article.findViewById(R.id.date)).getText().toString());
        // The body goes into the WebView as data with its HTML markup intact.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.content)).getLastLoadData().data
                .contains("<p>Every week we pick the <b>best new wallpapers</b> for you.</p>"));
        assertEquals("3 photos", ((TextView) article.findViewById(R.id.photo_count)).getText().toString());

        article.findViewById(R.id.comments_btn).performClick();
        // The comments button opens a page at the server's news path with the article id.
        assertEquals(ApiConfig.baseUrl + "news/1", shadowOf(article).getNextStartedActivity().getStringExtra("url"));
        touch(article.findViewById(R.id.zoom_image), 100, 100);
        // A tap on the header image opens the full-screen viewer with all three image URLs, in
        // order.
        assertArrayEquals(new String[]{ApiConfig.baseUrl + "uploads/w01.png", ApiConfig.baseUrl + "uploads/w05.jpg",
                        ApiConfig.baseUrl + "uploads/w13.png"},
                shadowOf(article).getNextStartedActivity().getStringArrayExtra("imageUrl"));
    }

    @Test
    public void articleWithoutImagesAuthorOrComments() {
        ApiServer server = TestServer.start();
        boolean[] prefs = new boolean[2];
        RemotePreferences.fetchPreference(RuntimeEnvironment.getApplication(), "showauthorname", v -> prefs[0] = true);
        RemotePreferences.fetchPreference(RuntimeEnvironment.getApplication(), "showfeatureimage", v -> prefs[1] = true);
        TestServer.waitFor(() -> prefs[0] && prefs[1]);
        // Three ids with position 1, so the pager opens on article 3 and also holds 4 and 2.
        Intent intent = new Intent().putExtra(SingleNewsArticleActivity.ARTICLE_IDS_KEY, new int[]{4, 3, 2})
                .putExtra(SingleNewsArticleActivity.POSITION_KEY, 1);
        SingleNewsArticleActivity activity;
        synchronized (server) { // the server answers later, so this header tap comes before the article
            activity = Robolectric.buildActivity(SingleNewsArticleActivity.class, intent).setup().get();
            touch(activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.zoom_image), 100, 100);
        }
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Waits until all three pages exist and each shows its title.
        TestServer.waitFor(() -> pages.size() == 3 && pages.stream().allMatch(
                f -> ((TextView) f.getView().findViewById(R.id.title)).getText().length() > 0));
        View noImages = page(pages, "New categories"), noAuthor = page(pages, "Photo contest"), noComments = page(pages, "Five tips");
        // An article without images shows an empty photo count.
        assertEquals("", ((TextView) noImages.findViewById(R.id.photo_count)).getText().toString());
        // Without an author the date stands alone.
        assertEquals("02 Jul 2024", ((TextView) noAuthor.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, noAuthor.findViewById(R.id.comments_btn).getVisibility());
        // Comments button shown only for the article that has comments.
        assertEquals(View.GONE, noComments.findViewById(R.id.comments_btn).getVisibility());
        touch(noImages.findViewById(R.id.zoom_image), 100, 100);
        // Nothing was started by either the early header tap or this tap, since the first started
        // intent would be returned here.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void photoArticleWithoutImagesShowsThePlaceholderInTheList() throws Exception {
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class).setup().get();
        // Built straight from JSON: a photo article, type 1, with an empty image list; no server
        // is involved.
        NewsArticle article = new NewsArticle(new JSONObject("{id: 9, type: 1, title: 'No photos', date: '2024-08-01 10:00:00',"
                + " badge: 0, content: '', author: '', comments_enabled: 0, images: []}"));
        RecyclerView list = new RecyclerView(blog);
        list.setLayoutManager(new LinearLayoutManager(blog));
        list.setAdapter(new FeedAdapter(new ArrayList<>(List.of(article)), null, blog));
        // Binds row 0; even without images the image view must hold a drawable.
        ImageView image = BrowseScreensTest.row(list, 0).findViewById(R.id.image);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void slideshowStartsOnTheFirstPhotoAndSwipesAndTapsWrapAround() {
        // Three images, advancing every 8 seconds.
        Intent intent = new Intent().putExtra("imageUrl", new String[]{"a", "b", "c"}).putExtra("slideshow_seconds", 8);
        ActivityController<FullScreenImageActivity> controller = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup();
        FullScreenImageActivity show = controller.get();
        View image = show.findViewById(R.id.imageReader);
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) ReflectionHelpers.getField(show, "currentIndex"));
        // After 8 seconds the show moves from 0 to 1.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(1, (int) ReflectionHelpers.getField(show, "currentIndex"));
        touch(image, 100, 100);
        // Each tap moves one step forward and wraps: 1 to 2, then 2 back to 0.
        touch(image, 100, 100);
        assertEquals(0, (int) ReflectionHelpers.getField(show, "currentIndex"));
        // A drag from x 300 to 50 moves one step back, wrapping from 0 to the last image, 2.
        touch(image, 300, 50);
        assertEquals(2, (int) ReflectionHelpers.getField(show, "currentIndex"));
        // A drag from 50 to 300 moves forward, wrapping from 2 to 0.
        touch(image, 50, 300);
        assertEquals(0, (int) ReflectionHelpers.getField(show, "currentIndex"));
        // Once the activity is destroyed, another 8 seconds must not advance the index.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(0, (int) ReflectionHelpers.getField(show, "currentIndex"));
    }

    @Test
    public void registerTermsLinkOpensServerTermsPage() throws Exception {
        TestServer.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView label = register.findViewById(R.id.registration_you_acepting_t_and_c);
        Spanned text = (Spanned) label.getText();
        // Clicks the first clickable span in the label, as a tap on the terms link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);

        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(ApiConfig.baseUrl + "terms", url);
        // Fetches the URL for real; the "\A" delimiter reads the whole body as one token, which
        // must contain markup.
        assertTrue(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().contains("<"));
    }
}
