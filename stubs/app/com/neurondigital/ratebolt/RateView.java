// Stand-in for com.neurondigital.ratebolt.RateView, the grid's rate row, which no registry
// serves: a plain, empty view with the constructors layout inflation uses.
package com.neurondigital.ratebolt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RateView extends View {
    public RateView(Context context) {
        super(context);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
