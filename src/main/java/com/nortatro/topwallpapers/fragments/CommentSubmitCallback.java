/*
 * Resets the comment submit button after a post started by CommentSubmitListener finishes,
 * reaching the button and fragment through that listener's fields. Success and failure both
 * re-enable the button and restore colorText2, undoing the colorText1 set when it was tapped.
 */
package com.nortatro.topwallpapers.fragments;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.CommentRepository;

class CommentSubmitCallback implements CommentRepository.PostCallback{

    final CommentSubmitListener listener;
    CommentSubmitCallback(CommentSubmitListener _listener){
        this.listener = _listener;
    }

    @Override
    public void onSuccess() {
        listener.button.setTextColor(androidx.core.content.ContextCompat.getColor(listener.fragment.getActivity(),R.color.colorText2));
        listener.button.setEnabled(true);
        // Only success refetches the first comments from offset 0, so the list can include the new
        // post.
        listener.fragment.loadRelated();
    }

    @Override
    public void onFailure() {
        listener.button.setTextColor(androidx.core.content.ContextCompat.getColor(listener.fragment.getActivity(),R.color.colorText2));
        listener.button.setEnabled(true);
    }
}
