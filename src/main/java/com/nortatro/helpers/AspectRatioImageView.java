package com.nortatro.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose measured width comes from the parent's spec and whose height is derived from it,
 * either from the drawable's proportions or as a square.
 */
public class AspectRatioImageView extends ImageView {

    boolean box = false;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the measure spec; height keeps the drawable's aspect ratio unless boxed
        int resWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int resHeight;
        Drawable d = getDrawable();

        if (d == null && !this.box) { // no ratio to keep until an image is set
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if(!this.box){
            // Height scales with the drawable's ratio: a 400x300 drawable in a 1080 px wide spec
            // gives 300 * 1080 / 400 = 810. A zero intrinsic width would divide by zero.
            resHeight = d.getIntrinsicHeight() * resWidth / d.getIntrinsicWidth();
        }else{
            resHeight = resWidth;
        }
        setMeasuredDimension(resWidth, resHeight);
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setBox(boolean box){
        this.box = box;
    }

}
