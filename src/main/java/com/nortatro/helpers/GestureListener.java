/*
 * Turns touches on a view into swipe and tap callbacks. onTouch feeds each event to a
 * GestureDetector, whose listener sorts flings by direction and calls one of the empty hook
 * methods. Subclasses override those hooks.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener implements View.OnTouchListener{
    private GestureDetector gestureDetector;
    public GestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both limits are in event units: at least 100 pixels of travel, and at least 100 pixels
         * per second of speed along the main axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets the detector go on to report the fling or tap
            // of the same gesture.
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis wins: moving 150 px right and 40 px down at 300 px/s counts only
                // as a right swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD){
                        if (diffX > 0){
                            onSwipeRight();
                        }else{
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD){
                        if (diffY > 0){
                            onSwipeDown();
                        }else{
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The fling is reported as unhandled even when a swipe hook ran.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onSingleTap();

            return super.onSingleTapUp(e);
        }
    }

    public void onSwipeRight() {
    }
    public void onSwipeLeft() {
    }
    public void onSwipeUp() {
    }
    public void onSwipeDown() {
    }
    public void onSingleTap(){

    }
}
