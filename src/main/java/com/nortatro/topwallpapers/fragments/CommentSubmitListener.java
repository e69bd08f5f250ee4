/*
 * Handles taps on the comment submit button. When the user is logged in, it disables and dims the
 * button, then either rejects empty text with a toast or posts the field's text for the fragment's
 * current wallpaper id. The button stays disabled until the empty-text branch or
 * CommentSubmitCallback re-enables it, so a second tap cannot start another post while one is
 * pending.
 */
package com.nortatro.topwallpapers.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.CommentRepository;
import com.nortatro.topwallpapers.authors.UserRepository;

class CommentSubmitListener implements View.OnClickListener{

    final WallpaperDetailFragment fragment;
    final TextView button;

    CommentSubmitListener(WallpaperDetailFragment _fragment,TextView _button){
        this.fragment = _fragment;
        this.button = _button;
    }
    @Override
    public void onClick(View v) {
        UserRepository repository = UserRepository.getInstance();
        // When ensureLoggedIn returns false, nothing here runs and the button keeps its enabled
        // state and color.
        if(repository.ensureLoggedIn(fragment.getActivity())){
            button.setEnabled(false);
            button.setTextColor(androidx.core.content.ContextCompat.getColor(fragment.getActivity(),R.color.colorText1));
            // Only an exactly empty string is rejected; text made only of spaces is posted.
            if(fragment.commentField.getText().toString().equals("")){
                Toast.makeText(fragment.getContext(), R.string.empty_comment, Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
                ((TextView)v).setTextColor(androidx.core.content.ContextCompat.getColor(fragment.getActivity(),R.color.colorText2));
            }else{
                // The fragment creates this listener with the same view it is attached to, so v
                // and button are one view and the callback can restore it.
                CommentRepository.postComment(fragment.getActivity(), fragment.commentField.getText().toString(),
                        fragment.wallpaper.getId(), new CommentSubmitCallback(this));
            }
        }
    }
}
