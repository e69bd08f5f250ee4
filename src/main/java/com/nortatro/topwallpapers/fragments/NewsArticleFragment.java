/*
 * Displays a single news article: its title, the date with an optional author, the HTML body in a
 * WebView and a comments button. When a remote preference enables it, a pull-to-zoom header with
 * the first image and a photo count is added. onCreateView chooses one of two layouts, binds the
 * views and starts NewsArticle.fetch with the id from the arguments; the callback stores the
 * article and fills the views. openFullScreenImages reads that stored article when the header is
 * tapped. The pause, resume and destroy callbacks are forwarded to the WebView.
 */
package com.nortatro.topwallpapers.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.nortatro.helpers.DateUtils;
import com.nortatro.helpers.GestureListener;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.WebActivity;
import com.nortatro.topwallpapers.activities.FullScreenImageActivity;
import com.nortatro.topwallpapers.activities.SingleNewsArticleActivity;
import com.nortatro.topwallpapers.authors.NewsArticle;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.nortatro.topwallpapers.utils.HtmlFormatter;
import com.nortatro.topwallpapers.utils.RemotePreferences;
import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class NewsArticleFragment extends Fragment {
    TextView titleView;
    TextView dateView;
    WebView contentView;
    /**
     * Null until the fetch callback runs, which is why openFullScreenImages checks it.
     */
    NewsArticle article;
    PullToZoomScrollViewEx zoomScrollView;
    /**
     * The header views exist only in feature-image mode; they stay null otherwise and are used
     * only while showFeatureImage is true.
     */
    ImageView headerImage;
    IconicsTextView imageCountView;
    int articleId;
    /**
     * Overwritten in onCreateView from the remote preference before either layout is chosen.
     */
    boolean showFeatureImage = true;
    public void openFullScreenImages() {
        // no slideshow before the article has loaded, nor for an article without photos
        if (article == null || article.images == null) return;
        Bundle bundle = new Bundle();
        // Opens the article's images as a slideshow at 8 seconds each.
        bundle.putStringArray("imageUrl", article.images);
        bundle.putInt("slideshow_seconds", 8);
        Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu_article items; this runs because onCreateView calls
        // setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_article, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;
        ViewGroup articleView;
        setHasOptionsMenu(true);
        // Only the exact string "1" enables the header image; any other value selects the plain
        // article layout.
        showFeatureImage = RemotePreferences.getPreference(getContext(), "showfeatureimage").equals("1");
        if (showFeatureImage){
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pull_zoom_scroll, container, false);
            zoomScrollView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.scroll_view);
            View headView = LayoutInflater.from(getContext()).inflate(R.layout.item_img_view, null, false);
            View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.item_demo_zoom_view, null, false);
            articleView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_article, null, false);
            // The zoom container holds three parts: a header carrying the photo count, a zoom view
            // carrying the image, and the article layout as its scrolling content.
            zoomScrollView.setHeaderView(headView);
            zoomScrollView.setZoomView(zoomView);
            zoomScrollView.setScrollContentView(articleView);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int mScreenWidth = metrics.widthPixels;
            // The header is sized 16:9 to the screen width: for 1080 px, 9 × (1080 / 16) = 607.5,
            // which the cast truncates to 607 px.
            LinearLayout.LayoutParams  headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
            zoomScrollView.setHeaderLayoutParams(headerParams);
            headerImage =(ImageView) zoomView.findViewById(R.id.zoom_image);
            // A single tap opens the slideshow; the swipe hooks do nothing.
            headerImage.setOnTouchListener(new GestureListener(getActivity()){
                @Override
                public void onSingleTap() {
                    openFullScreenImages();
                }
                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeRight() {

                }
            });

            imageCountView = (IconicsTextView) headView.findViewById(R.id.photo_count);

        }else{
            // Without the header, the article layout is itself the root, so the lookups below find
            // the same views in both modes.
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_article, container, false);
            articleView = rootView;

        }

        titleView = (TextView) articleView.findViewById(R.id.title);
        dateView = (TextView) articleView.findViewById(R.id.date);
        contentView = (WebView) articleView.findViewById(R.id.content);


        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        };
        contentView.setWebViewClient(webViewClient);
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link starting with "http" (which includes https) is handed to an outside app
                // through ACTION_VIEW, and returning true keeps the WebView from loading it; any
                // other URL loads in place.
                if (url != null && url.startsWith("http")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The host must supply arguments; if the key is missing, getInt yields 0.
        articleId = getArguments().getInt(SingleNewsArticleActivity.EXTRA_ARTICLE_ID);
        final Button commentsBtn = (Button) articleView.findViewById(R.id.comments_btn);
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(getActivity(),WebActivity.class);
                // Example: article 42 opens ApiConfig.baseUrl + "news/42" in WebActivity.
                intent.putExtra("url", ApiConfig.baseUrl + "news/" + articleId);
                startActivity(intent);
            }
        });

        NewsArticle.fetch(getActivity(), articleId, new NewsArticle.ArticleCallback() {
            @Override
            public void onLoaded(NewsArticle article) {
                // The answer can arrive after the fragment has left its activity; in that case no
                // view is updated.
                if (getActivity() == null){
                    return;
                }
                // prepare runs before any field is read, so every value shown below comes from the
                // prepared article.
                article.prepare(getContext());
                NewsArticleFragment.this.article = article;
                titleView.setText(article.title);
                // The body passes through HtmlFormatter and is loaded as UTF-8 HTML data, not from
                // a URL.
                contentView.loadData(HtmlFormatter.format(NewsArticleFragment.this.article.content), "text/html; charset=utf-8", "utf-8");
                String showAuthor = RemotePreferences.getPreference(getContext(), "showauthorname");
                String authorName = "";
                 // The author is added only when the preference is "1" and the name is non-empty,
                 // so the line reads as the formatted date followed by " - Name".
                 if (showAuthor.equals("1") && NewsArticleFragment.this.article.author.length() > 0){
                    authorName = " - " + NewsArticleFragment.this.article.author;
                }
                // The stored date is parsed with the pattern yyyy-MM-dd HH:mm:ss before it is
                // formatted for display.
                String date_str = DateUtils.formatParsedDate(NewsArticleFragment.this.article.date, "yyyy-MM-dd HH:mm:ss", getActivity());
                dateView.setText(date_str + authorName);
                // Only the value 1 shows the comments button; any other value hides it.
                if (NewsArticleFragment.this.article.commentsEnabled == 1){
                    commentsBtn.setVisibility(View.VISIBLE);
                }else{
                    commentsBtn.setVisibility(View.GONE);
                }
                if (showFeatureImage){
                    if (NewsArticleFragment.this.article.images != null){
                        // The header shows the first image URL, scaled with fit() into
                        // headerImage, with a placeholder until it loads.
                        RequestCreator requestCreator =  Picasso.with(getContext()).load(NewsArticleFragment.this.article.images[0]);
                        requestCreator.fit();
                        requestCreator.placeholder(R.drawable.bg_placeholder);
                        requestCreator.into(headerImage);
                    }
                    if (NewsArticleFragment.this.article.images != null){
                        // The count is the number of image URLs, inserted into the photo_count
                        // string.
                        imageCountView.setText(String.format(getResources().getString(R.string.photo_count), "" + NewsArticleFragment.this.article.images.length));
                    }
                }
            }
        });
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The WebView is destroyed after the fragment's own teardown has run.
        contentView.destroy();
    }
    @Override
    public void onPause() {
        // WebView work is paused while the fragment is paused, and onResume resumes it.
        contentView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        contentView.onResume();
        super.onResume();
    }

}
