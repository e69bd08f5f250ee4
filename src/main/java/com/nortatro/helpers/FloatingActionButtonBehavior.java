/*
 * Makes a floating action button move with a NestedScrollView in the same CoordinatorLayout. Each
 * time that view changes, its vertical translation is copied onto the button.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * This constructor signature lets CoordinatorLayout create the behavior when a layout names it
     * in XML.
     */
    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        float translationY = dependency.getTranslationY();
        child.setTranslationY(translationY);

        Log.v("translationY", "translationY:" + translationY +
                "  parent.getHeight():" + parent.getHeight() +
                " child.getHeight(): " + child.getHeight() +
                " dependency.getHeight(): " + dependency.getHeight());
        // Returning true tells CoordinatorLayout that the button's position changed.
        return true;
    }
}
