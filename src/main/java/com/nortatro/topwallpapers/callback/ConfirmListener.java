/*
 * Receives the outcome of a confirm-or-cancel prompt, as ActionDialog delivers it.
 */
package com.nortatro.topwallpapers.callback;

public interface ConfirmListener {
    void onConfirm();
    void cancel();
}
