package com.nortatro.topwallpapers.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortatro.helpers.GestureListener;
import com.nortatro.topwallpapers.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Full-screen viewer that cycles through the URLs passed in the intent, advancing on a timer and
 * on swipe or tap.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    ImageView imageView;
    String[] imageUrls;
    int currentIndex = -1; // the first, immediate slideshow step shows index 0
    Handler handler;
    Runnable slideshowTask;
    Activity activity;
    /**
     * Overwritten in onCreate; a missing "slideshow_seconds" extra yields 0, which makes the timer
     * repost with no delay.
     */
    int slideshowSeconds = 2; // Default value, replaced by the intent extra

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        imageView = (ImageView) findViewById(R.id.imageReader);

        // Gesture control for swipe / tap
        imageView.setOnTouchListener(new GestureListener(this) {
            @Override
            public void onSwipeLeft() {
                // Swiping left steps backwards, wrapping from the first image to the last; e.g.
                // with 5 URLs, index 0 becomes 4.
                currentIndex--;
                if (currentIndex < 0) currentIndex = imageUrls.length - 1;
                RequestCreator req = Picasso.with(activity)
                        .load(imageUrls[currentIndex]);
                req.fit();
                req.placeholder(R.drawable.ic_error);
                req.into(imageView);
                // Manual navigation pushes the next automatic advance a full interval away instead
                // of letting the old timer fire early.
                restartSlideshow();
            }

            @Override
            public void onSwipeRight() {
                // Swiping right and tapping both step forwards, wrapping from the last image back
                // to index 0.
                currentIndex++;
                if (currentIndex >= imageUrls.length) currentIndex = 0;
                RequestCreator req = Picasso.with(activity)
                        .load(imageUrls[currentIndex]);
                req.fit();
                req.placeholder(R.drawable.ic_error);
                req.into(imageView);
                restartSlideshow();
            }

            @Override
            public void onSingleTap() {
                currentIndex++;
                if (currentIndex >= imageUrls.length) currentIndex = 0;
                RequestCreator req = Picasso.with(activity)
                        .load(imageUrls[currentIndex]);
                req.fit();
                req.placeholder(R.drawable.ic_error);
                req.into(imageView);
                restartSlideshow();
            }
        });

        // Get images and slideshow speed from intent
        Bundle bundle = getIntent().getExtras();
        // The gesture listener is attached before this assignment, but it only reads imageUrls
        // once a touch arrives, after onCreate has finished.
        imageUrls = bundle.getStringArray("imageUrl"); // list of image URLs
        slideshowSeconds = bundle.getInt("slideshow_seconds"); // slideshow speed in seconds

        // Slideshow handler
        slideshowTask = new Runnable() {
            @Override
            public void run() {
                // The first run happens immediately and steps from -1 to index 0, the first image.
                currentIndex++;
                if (currentIndex >= imageUrls.length) currentIndex = 0; // loop back to start

                RequestCreator req = Picasso.with(activity)
                        .load(imageUrls[currentIndex]);
                req.fit();
                req.placeholder(R.drawable.ic_error);
                req.into(imageView);

                // Repeat after the interval
                handler.postDelayed(this, slideshowSeconds * 1000); // convert seconds → ms
            }
        };

        handler = new Handler();
        // The handler must exist before restartSlideshow can be called by a gesture.
        handler.postDelayed(slideshowTask, 0); // start immediately
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(slideshowTask); // the slideshow ends with the screen
        super.onDestroy();
    }

    // Restart slideshow (called on swipe or tap)
    public void restartSlideshow() {
        handler.removeCallbacks(slideshowTask); // remove old
        handler.postDelayed(slideshowTask, slideshowSeconds * 1000); // start new with same speed
    }
}
