/*
 * Adapter that lists authors from an AuthorsLoader, with getFbUserId as each row's name and
 * getNumOfWalls as its detail line. Every call reads results.getAuthors() again, so rows reflect
 * the loader's current list. onCreateViewHolder gives each holder its own click listener, and the
 * holder reports its adapter position to it. A tap opens SearchActivity with the author's id,
 * parsed to an int, as the extra "user_id".
 */
package com.nortatro.topwallpapers.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.SearchActivity;
import com.nortatro.topwallpapers.authors.AuthorsLoader;
import com.nortatro.topwallpapers.callback.ViewClickListener;

public class PhotographersAdapter extends RecyclerView.Adapter<PhotographersAdapter.UserViewHolder> {

    private AuthorsLoader results;
    private Activity activity;

    public PhotographersAdapter(AuthorsLoader results, Activity activity) {
        this.results    = results;
        this.activity   = activity;
    }

    @Override
    public void onBindViewHolder(UserViewHolder userViewHolder, final int i) {
        userViewHolder.nameView.setText(results.getAuthors().get(i).getFbUserId());
        userViewHolder.detailView.setText(results.getAuthors().get(i).getNumOfWalls());
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_photographer, viewGroup, false);
        // The listener looks up the author by position at tap time, not at bind time, so it uses
        // whatever list the loader holds then.
        return new UserViewHolder(activity, itemView, new ViewClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Skips positions at or past the end of the current list, which can shrink between
                // binding and the tap.
                if (position < results.getAuthors().size()) {
                    Intent intent = new Intent(activity, SearchActivity.class);
                    // Integer.parseInt throws NumberFormatException unless the id is a decimal
                    // int; e.g. "42" gives 42.
                    intent.putExtra("user_id", Integer.parseInt(results.getAuthors().get(position).getId()));
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.getAuthors().size();
    }

    /**
     * Static nested class, so it holds no adapter reference; the click handling comes in through
     * the listener.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ViewClickListener itemClickListener;

        private Activity activity;
        private TextView nameView;
        private TextView detailView;
        private CardView cardView;

        public UserViewHolder(Activity activity, View view, ViewClickListener itemClickListener) {
            super(view);
            this.itemClickListener = itemClickListener;
            this.activity = activity;
            nameView = view.findViewById(R.id.author_name);
            detailView = view.findViewById(R.id.author_wallpapers);
            cardView = view.findViewById(R.id.card);
            cardView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // The listener is registered only on cardView, so this check passes for every click it
            // receives.
            if (v instanceof CardView) {
                itemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
