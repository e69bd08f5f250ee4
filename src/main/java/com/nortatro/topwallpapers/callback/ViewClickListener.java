/*
 * Reports a click on an item by its position and the clicked view.
 */
package com.nortatro.topwallpapers.callback;

import android.view.View;

public interface ViewClickListener {
    public void onItemClick(int position, View v);
}
