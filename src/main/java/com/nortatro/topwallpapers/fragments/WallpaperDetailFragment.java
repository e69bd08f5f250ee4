/*
 * Shows one wallpaper and the actions around it. onCreateView wires the views, reads the wallpaper
 * id from the arguments and starts an asynchronous fetch. Its callback fills the text and preview,
 * then loads the comment list, the user's own comment and their rating. Until that callback
 * replaces the wallpaper field, actions read the initially constructed Wallpaper. Saving to the
 * cache, setting as wallpaper and downloading all decode the full image URL with Glide into an
 * ImageDownloadTask; the progress bar is shown first and hidden in its save callback. A floating
 * button slides two more buttons out, and the options menu toggles the favorite flag through
 * Wallpaper.
 */
package com.nortatro.topwallpapers.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortatro.topwallpapers.R;
import com.nortatro.helpers.FontLoader;
import com.nortatro.helpers.ImageDownloadTask;
import com.nortatro.topwallpapers.adapters.RelatedWallpapersAdapter;
import com.nortatro.topwallpapers.activities.PremiumActivity;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.activities.SingleNewsArticleActivity;
import com.nortatro.topwallpapers.authors.CommentRepository;
import com.nortatro.topwallpapers.authors.RatingRepository;
import com.nortatro.topwallpapers.authors.ReportRequest;
import com.nortatro.topwallpapers.authors.UserRepository;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.List;

/**
 * The view fields are assigned only in onCreateView, so methods that touch them, such as
 * showProgress or showRelated, need the view to exist first.
 */
public class WallpaperDetailFragment extends Fragment {


    /**
     * Instagram parts
     */

    private Intent createInstagramIntent(PackageManager pm,String source) {
        // Opens the profile address in the Instagram app when it is installed, otherwise in
        // whatever opens web addresses.
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + source));
        try {
            PackageInfo info = pm.getPackageInfo("com.instagram.android", 0);
            // Tying the intent to that package makes the app handle it; when the lookup throws,
            // the intent keeps no package and any viewer for the address can open it.
            if (info != null) {
                shareIntent.setPackage("com.instagram.android");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no instagram app installed: the address opens in the browser.
        }
        return shareIntent;
    }

    /**
     * Wallpaper id
     */
    private int wallpaperId;


    /**
     * Sends the message with the current wallpaper's id. Success shows a toast; failure shows
     * nothing.
     */
    private void sendReport(String message){
        ReportRequest.send(getActivity(),message,wallpaper.getId(), new ReportRequest.ReportCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), R.string.report_sent, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Related elements parts
     */
    private RecyclerView relatedList;
    private RecyclerView.LayoutManager relatedLayoutManager;
    /**
     * Stays null until showRelated finds a nonempty first page; the more button and
     * loadRelatedPage depend on that.
     */
    private RecyclerView.Adapter relatedAdapter;
    /**
     * The last list handed to showRelated; the adapter is built from this list.
     */
    private List<CommentRepository> wallpapers;


    /**
     * Share button part
     */
    private ImageView arrowButton;
    private BottomSheetBehavior bottomSheet;

    /**
     * True while the download and set buttons are slid out. animateFab reads it before expandFabs
     * or collapseFabs flips it.
     */
    private boolean fabExpanded = false;
    private FloatingActionButton expandButton,downloadButton,setWallpaperButton;

    //animations
    private Animation rotateForwardAnim,rotateBackAnim,slideUpAnim,slideDownAnim;



    /**
     * Rating parts
     */
    private TextView[] starViews = new TextView[5];
    private LinearLayout ratingLayout;
    /**
     * Fills the first rating stars and empties the rest, e.g. rating 3 fills indices 0 to 2 and
     * empties 3 and 4. rating must lie in 0 to 5 because starViews holds five views; 0 empties
     * them all. The null-activity check returns early when a callback arrives after the fragment
     * is detached, since getString needs the activity.
     */
    private void updateStars(int rating){
        if(getActivity()==null){
            return;
        }
        for(int i = 0; i <= rating - 1; i++){
            starViews[i].setText(getActivity().getString(R.string.star_icon));
        }
        // At 5 the second loop would run zero times, so this check only skips it.
        if(rating!=5){
            for(int i = rating; i < 5; i++){
                starViews[i].setText(getActivity().getString(R.string.star_icon_empty));
            }
        }
    }


    /**
     * Replaced by the fetched instance in onCreateView's callback. Until then, getId and the image
     * URLs are read from this new Wallpaper.
     */
    Wallpaper wallpaper = new Wallpaper();

    /**
     * Comments part
     */
    EditText commentField;


    /**
     * Other parts
     */
    private TextView titleView,authorView,dateView,statsView,tagView;
    private BigImageView imageView;
    private ProgressBar progressBar;
    private LinearLayout premiumLayout;
    private Typeface typeface;


    /**
     * Load current rating
     */
    public void loadRating(){
        // The rating is fetched only for a logged-in user. A result whose success flag is false
        // leaves the stars as they are.
        if(UserRepository.getInstance().isLoggedIn(getActivity())){
            RatingRepository.fetchRating(getActivity(), wallpaper.getId(), new RatingRepository.RatingCallback() {
                @Override
                public void onLoaded(RatingRepository result) {
                    if(result.success){
                        // If the rating is fractional, the cast drops the fraction, so 3.7 fills
                        // three stars.
                        updateStars((int) result.rating);
                    }
                }
            });
        }
    }


    /**
     * Load user comment for current wallpaper if comment exists
     */
    public void loadUserComment(){
        // Fetched only when logged in. The field is overwritten only when the server reports a
        // comment; otherwise any typed text stays.
        if(UserRepository.getInstance().isLoggedIn(getActivity())){
            CommentRepository.fetchUserComment(getActivity(), wallpaper.getId(), new CommentRepository.CommentCallback() {
                @Override
                public void onLoaded(CommentRepository repository) {
                    if(repository.hasComment){
                        commentField.setText(repository.comment);
                    }
                }
            });
        }
    }

    /**
     * Load related element on single wallpaper activity
     */
    public void loadRelated(){
        // Fetches from offset 0 with count 4, with the wallpaper id passed as a string.
        // showRelated then replaces the whole adapter. CommentSubmitCallback also calls this after
        // a successful post.
        CommentRepository.fetchComments(getActivity(),0, 4, wallpaper.getId() + "", new CommentRepository.CommentListCallback() {
            @Override
            public void onLoaded(List<CommentRepository> wallpapers) {
                showRelated(wallpapers);
            }
        });
    }

    /**
     * Saves into the public Pictures directory under the URL's last path segment, e.g. a URL
     * ending in /files/abc.jpg becomes Pictures/abc.jpg. With no slash, lastIndexOf gives -1 and
     * the +1 makes the whole URL the name. It is started from onRequestPermissionsResult once the
     * permission is granted.
     */
    public void downloadWallpaper(){
        if(getActivity()==null){
            return;
        }
        showProgress();
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File file = new File(storageDir, wallpaper.getImageUrl().substring(wallpaper.getImageUrl().lastIndexOf('/') + 1));
        Log.v("Downloading", "To:" + file.getAbsolutePath());
        // Glide decodes the full image URL into a Bitmap and hands it to ImageDownloadTask, which
        // writes it to the file path and then calls onSaved. This method passes ACTION_NONE, while
        // the cache methods pass ACTION_SHARE or ACTION_SET_AS.
        RequestBuilder<Bitmap> b = Glide.with(getActivity()).asBitmap();
        b.load(wallpaper.getImageUrl());
        b.into(new ImageDownloadTask(file.getPath(), getActivity(), ImageDownloadTask.ACTION_NONE, new ImageDownloadTask.SaveCallback() {
            @Override
            public void onSaved() {
                Toast.makeText(getContext(), R.string.msg_download_complete, Toast.LENGTH_LONG).show();
                // hideProgress runs only here, pairing with the showProgress call above.
                hideProgress();
            }
        }));
    }

    /**
     * Fill recycler with related elements on single wallpaper page
     * @param wallpapers
     */
    public void showRelated(List<CommentRepository> wallpapers) {
        // Returns early when detached, since building the adapter needs the activity.
        if(getActivity()==null){
            return;
        }
        this.wallpapers = wallpapers;
        // An empty first page hides the list. A nonempty one gets a fresh adapter, and swapAdapter
        // with false keeps the existing item views instead of recycling them all.
        if(this.wallpapers.size()>0){
            relatedList.setVisibility(View.VISIBLE);
            relatedAdapter = new RelatedWallpapersAdapter(this.wallpapers, getActivity());
            relatedList.swapAdapter(relatedAdapter,false);

        }else{
            relatedList.setVisibility(View.GONE);
        }
    }


    /**
     * Marks the wallpaper used, then writes the full image to wallpapers/wallpaper.jpg in the
     * external cache, and ImageDownloadTask is told to share it. The File is returned at once,
     * before Glide has written anything, so a caller must not read it before onSaved.
     * setAsWallpaper writes the same path, so each overwrites the other's file.
     */
    public File saveWallpaperToCache(){
        wallpaper.markUsed(getActivity());
        showProgress();
        String root;
        root = getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/wallpapers";
        File saveDirectory = new File(root);
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }
        // A fixed name means only one cached wallpaper exists at a time.
        File file = new File(root, "wallpaper.jpg");
        RequestBuilder<Bitmap> b = Glide.with(getActivity()).asBitmap();
        b.load(wallpaper.getImageUrl());
        b.into(new ImageDownloadTask(file.getPath(), getActivity(), ImageDownloadTask.ACTION_SHARE, new ImageDownloadTask.SaveCallback() {
            @Override
            public void onSaved() {
                hideProgress();
            }
        }));
        return file;
    }

    /**
     * Follows saveWallpaperToCache's cache path and flow, but marks the wallpaper shared, passes
     * ACTION_SET_AS and returns nothing.
     */
    public void setAsWallpaper(){
        wallpaper.markSharedFromActivity(getActivity());
        showProgress();
        String root;
        root = getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/wallpapers";
        File saveDirectory = new File(root);
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }
        File file = new File(root, "wallpaper.jpg");
        RequestBuilder<Bitmap> b = Glide.with(getActivity()).asBitmap();
        b.load(wallpaper.getImageUrl());
        b.into(new ImageDownloadTask(file.getPath(), getActivity(), ImageDownloadTask.ACTION_SET_AS, new ImageDownloadTask.SaveCallback() {
            @Override
            public void onSaved() {
                hideProgress();
            }
        }));
    }


    /**
     * Each save method calls this before starting Glide and calls hideProgress in its onSaved.
     */
    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a text-input dialog. The message is read from the dialog's input field only when the
     * positive button is pressed; the input callback does nothing, so typing alone sends nothing.
     * Sentences are capitalized by the input type.
     */
    public void showReportDialog(){
        MaterialDialog.Builder md = new MaterialDialog.Builder(getContext());
        md.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String message = dialog.getInputEditText().getText().toString();
                sendReport(message);
            }
        }).title(R.string.report_dialog_title).content(R.string.report_dialog_content).
                positiveText(R.string.report_dialog_submit).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).input(R.string.report_dialog_report_hint, 0, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

            }
        }).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.wallpaper_detail_options_menu, menu);
        // The favorite flag is keyed by wallpaperId from the arguments, so the icon is correct
        // before the fetch returns: a filled star when favorite, an outline otherwise, both white
        // at 18dp.
        if(Wallpaper.isFavorite(getActivity(),wallpaperId)){
            MenuItem item = menu.findItem(R.id.action_star);
            IconicsDrawable d = new IconicsDrawable(getActivity());
            d.icon(CommunityMaterial.Icon.cmd_star);
            d.color(ContextCompat.getColor(getActivity(), R.color.white));
            d.sizeDp(18);
            item.setIcon(d);
        }else{
            MenuItem item = menu.findItem(R.id.action_star);
            IconicsDrawable d = new IconicsDrawable(getActivity());
            d.icon(CommunityMaterial.Icon.cmd_star_outline);
            d.color(ContextCompat.getColor(getActivity(), R.color.white));
            d.sizeDp(18);
            item.setIcon(d);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);
        // The Glide loader is set up before inflating, so the BigImageView in the layout has a
        // loader when it first shows an image.
        BigImageViewer.initialize(GlideImageLoader.with(getActivity()));
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.wallpaper_detail_fragment, container, false);


        /**
         * Initializing basic parts - fonts
         */
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");

        //Set title
        titleView= layout.findViewById(R.id.title);
        authorView = layout.findViewById(R.id.textAuthor);
        // Darkens the author text while pressed and restores colorText2 on release or cancel.
        // Returning false leaves the event unconsumed, so the click listener below still fires.
        authorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)v).setTextColor(Color.BLACK);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    }
                }
                return false;
            }
        });
        authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An author id of 0 is the case the fetch callback shows as " - "; a tap then does
                // nothing. Otherwise SearchActivity opens with the id as user_id.
                if(wallpaper.getAuthorId()==0){
                    return;
                }
                Intent i = new Intent(getActivity(), SearchActivity.class);
                i.putExtra("user_id",wallpaper.getAuthorId());
                startActivity(i);
            }
        });
        statsView = layout.findViewById(R.id.textData);
        dateView = layout.findViewById(R.id.textUpdate);
        tagView = layout.findViewById(R.id.tagView);


        rotateForwardAnim=AnimationUtils.loadAnimation(getContext(),R.anim.rotate_forward);
        rotateBackAnim=AnimationUtils.loadAnimation(getContext(),R.anim.rotate_back);
        slideUpAnim=AnimationUtils.loadAnimation(getContext(),R.anim.slide_up);
        slideDownAnim=AnimationUtils.loadAnimation(getContext(),R.anim.slide_down);
        imageView = layout.findViewById(R.id.ivCover);
        imageView.setInitScaleType(BigImageView.INIT_SCALE_TYPE_CENTER_INSIDE);
        // BigImageView creates its SubsamplingScaleImageView, zoom and pan enabled, when an image is shown.
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);

        /**
         * New bottom sheet
         */
        final LinearLayout llBottomSheet = (LinearLayout) layout.findViewById(R.id.bottom_sheet);
        // The sheet's height is set to half the display height in pixels, e.g. 1920 becomes 960;
        // integer division drops an odd pixel.
        bottomSheet = BottomSheetBehavior.from(llBottomSheet);
        int height;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        llBottomSheet.getLayoutParams().height = height/2;

        // The arrow slides up on expand and down on collapse; other states such as dragging or
        // settling start no animation. arrowButton is assigned just below, before any state change
        // can call this.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch(newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                        arrowButton.startAnimation(slideUpAnim);
                        break;
                    case  BottomSheetBehavior.STATE_COLLAPSED:
                        arrowButton.startAnimation(slideDownAnim);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        arrowButton = (ImageView) layout.findViewById(R.id.move_up);
        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than collapsed, including mid-drag, is treated as open and
                // collapses the sheet.
                if(bottomSheet.getState()== BottomSheetBehavior.STATE_COLLAPSED){
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else{
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        //Expand fab button
        expandButton = (FloatingActionButton) layout.findViewById(R.id.fab_expand);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animateFab must run before the toggle because it picks the rotation from the
                // current fabExpanded value.
                animateFab();
                if(!fabExpanded){
                    expandFabs();
                }else{
                    collapseFabs();
                }
            }
        });
        downloadButton = (FloatingActionButton) layout.findViewById(R.id.fab_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fab_download takes the cache-and-share path through saveWallpaperToCache, not
                // downloadWallpaper.
                saveWallpaperToCache();
            }
        });
        setWallpaperButton = (FloatingActionButton) layout.findViewById(R.id.fab_share);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsWallpaper();
            }
        });

        /**
         * Rating elements
         */
        ratingLayout = (LinearLayout) layout.findViewById(R.id.layout_rating);
        LinearLayout starsLayout = (LinearLayout) layout.findViewById(R.id.stars_layout);
        Typeface font = FontLoader.loadTypeface(getActivity(),"fontawesome-webfont.ttf");

        // 4dp converted to pixels for this screen, e.g. 8 at density 2.0, truncated by the cast.
        // One params object with that margin on every side is shared by all five stars.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);

        // Each star is an icon-font text view that starts empty and is tagged with its index for
        // the click handler.
        for(int i=0;i<5;i++){
            starViews[i] = new TextView(getActivity());
            starViews[i].setText(getActivity().getString(R.string.star_icon_empty));
            starViews[i].setTypeface(font);
            starViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
            starViews[i].setLayoutParams(params);
            starViews[i].setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.colorText2));
            starViews[i].setTag(i);
            starViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRepository repository = UserRepository.getInstance();
                    if(repository.ensureLoggedIn(getContext())){
                        // The tag is the zero-based index, so the third star (tag 2) rates 3. The
                        // stars update at once. A successful submit calls loadRating to redraw
                        // from the server's value; a failed one leaves the local stars.
                        int value = ((int) v.getTag())+1;
                        updateStars(value);
                        RatingRepository.submitRating(getActivity(), value, wallpaper.getId(), new RatingRepository.RatingSubmitCallback() {
                            @Override
                            public void onSuccess() {
                                loadRating();
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }
            });
            starsLayout.addView(starViews[i]);
        }

        TextView relatedTitle = layout.findViewById(R.id.related_wallpapers);
        relatedTitle.setTypeface(typeface);
        //Recycler manage code
        relatedList = (RecyclerView) layout.findViewById(R.id.related_wallpapers_recycler);
        // Declares that item changes do not alter the list's own size, so the list can skip a full
        // relayout when items change.
        relatedList.setHasFixedSize(true);
        relatedLayoutManager = new LinearLayoutManager(getActivity());
        relatedList.setLayoutManager(relatedLayoutManager);

        TextView moreButton = (TextView) layout.findViewById(R.id.related_wallpapers_more);

        // Same pressed-color pattern as the author view, using white; returning false lets the
        // click listener run.
        moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)v).setTextColor(Color.WHITE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    }
                }
                return false;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relatedAdapter is null until showRelated has built one from a nonempty first
                // page, so the button does nothing before then. The shown item count is passed as
                // the next offset.
                if(relatedAdapter!=null){
                    loadRelatedPage(relatedAdapter.getItemCount());
                }
            }
        });

        /**
         * Comment part
         */
        commentField = (EditText) layout.findViewById(R.id.comment_field);
        TextView commentSubmit = (TextView) layout.findViewById(R.id.save_comment);

        // Same pressed-color feedback as the other text buttons; returning false keeps the click
        // listener working.
        commentSubmit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)v).setTextColor(Color.WHITE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    }
                }
                return false;
            }
        });

        // The listener keeps this fragment and the button so its callback can re-enable the button
        // and reload comments.
        commentSubmit.setOnClickListener(new CommentSubmitListener(this,commentSubmit));

        TextView report = (TextView) layout.findViewById(R.id.report_wallpaper);
        // Same pressed-color feedback; the click opens the report dialog.
        report.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)v).setTextColor(Color.WHITE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(),R.color.colorText2));
                        break;
                    }
                }
                return false;
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        premiumLayout = (LinearLayout) layout.findViewById(R.id.layout_premium);
        premiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PremiumActivity.class);
                startActivity(i);
            }
        });

        Bundle extras = getArguments();
        // The fragment must be created with arguments; a null Bundle throws here, and a missing
        // key reads as 0.
        wallpaperId = extras.getInt(SingleNewsArticleActivity.WALLPAPER_ID);

        //Wallpaper detail updating
        wallpaper.fetchWallpaper(getActivity(), wallpaperId, new Wallpaper.WallpaperCallback() {
            @Override
            public void onLoaded(Wallpaper loadedWallpaper) {
                // The fetch is asynchronous; if the fragment has been detached by the time it
                // returns, nothing is updated.
                if(getActivity()==null){
                    return;
                }
                loadedWallpaper.markViewed(getContext());
                wallpaper = loadedWallpaper;

                titleView.setText(wallpaper.getName());
                Log.v("LOAD","Load wallpaper:"+wallpaper.getId());
                // A null preview URL leaves the image view empty.
                if (wallpaper.getPreviewUrl() != null) {
                    imageView.showImage(Uri.parse(wallpaper.getPreviewUrl()));
                }

                // Appending "" turns whatever getResolution returns into text.
                String rangeString = wallpaper.getResolution()+"";
                statsView.setText(rangeString);
                tagView.setText(wallpaper.getFormattedSize());
                dateView.setText(wallpaper.getType());

                if(wallpaper.getAuthorId()== 0){
                    authorView.setText(" - ");
                }else{
                    authorView.setText(wallpaper.getAuthor());
                }


                // These three loads come after the assignment above because each reads the fetched
                // wallpaper's id.
                loadRelated();
                loadUserComment();
                loadRating();
            }
        });

        Button instagramButton = (Button) layout.findViewById(R.id.button_instagram);
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty handle shows a toast; otherwise createInstagramIntent opens the
                // profile.
                if(!wallpaper.getInstagramHandle().equals("")){
                    Intent instagramIntent = createInstagramIntent(getContext().getPackageManager(),wallpaper.getInstagramHandle());
                    startActivity(instagramIntent);
                }else{
                    Toast.makeText(getContext(), R.string.no_instagram_handle_message, Toast.LENGTH_LONG).show();
                }
            }
        });


        return layout;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The expected request code is the wallpaper id plus 254, e.g. 264 for id 10. Only that
        // code with the first permission granted starts downloadWallpaper.
        if(requestCode == wallpaper.getId()+254){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadWallpaper();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_download:
                // The menu's download item also takes the cache-and-share path.
                saveWallpaperToCache();
                return true;
            case R.id.action_star:
                // The old flag is read first and its inverse stored. The icon then shows the new
                // state, so a wallpaper that was a favorite now gets the outline.
                boolean isFavorite = Wallpaper.isFavorite(getActivity(),wallpaperId);
                Wallpaper.setFavorite(getActivity(),!isFavorite,wallpaperId);

                if(isFavorite){
                    IconicsDrawable d = new IconicsDrawable(getActivity());
                    d.icon(CommunityMaterial.Icon.cmd_star_outline);
                    d.color(ContextCompat.getColor(getActivity(), R.color.white));
                    d.sizeDp(18);
                    item.setIcon(d);
                }else{
                    IconicsDrawable d = new IconicsDrawable(getActivity());
                    d.icon(CommunityMaterial.Icon.cmd_star);
                    d.color(ContextCompat.getColor(getActivity(), R.color.white));
                    d.sizeDp(18);
                    item.setIcon(d);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Rotates back when open and forward when closed. It leaves fabExpanded unchanged; the expand
     * and collapse methods set it.
     */
    public void animateFab(){
        if(fabExpanded){
            expandButton.startAnimation(rotateBackAnim);
        }else {
            expandButton.startAnimation(rotateForwardAnim);
        }
    }

    /**
     * A negative translation moves each button up by its own dimension. collapseFabs returns both
     * to 0.
     */
    private void expandFabs(){
        fabExpanded=true;
        downloadButton.animate().translationY(-getResources().getDimension(R.dimen.fab_translate_down));
        setWallpaperButton.animate().translationY(-getResources().getDimension(R.dimen.fab_translate_up));
    }

    private void collapseFabs(){
        fabExpanded=false;
        downloadButton.animate().translationY(0);
        setWallpaperButton.animate().translationY(0);
    }

    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * appendItems adds this page below the comments shown, so the count shown is the next
     * offset. An empty page adds nothing.
     */
    public void loadRelatedPage(int page){
        // Later pages request 5 items at the given offset, while the first load requested 4. The
        // callback casts relatedAdapter, so this should run only after showRelated has built one,
        // which the more button checks.
        CommentRepository.fetchComments(getActivity(),page, 5, wallpaper.getId() + "", new CommentRepository.CommentListCallback() {
            @Override
            public void onLoaded(List<CommentRepository> wallpapers) {
                ((RelatedWallpapersAdapter) relatedAdapter).appendItems(wallpapers);
                // With items the list stays visible and the adapter is swapped back onto it; with
                // none the list is hidden.
                if(relatedAdapter.getItemCount() >0){
                    relatedList.setVisibility(View.VISIBLE);
                    relatedList.swapAdapter(relatedAdapter,false);
                }else{
                    relatedList.setVisibility(View.GONE);
                }
            }
        });
    }
}
