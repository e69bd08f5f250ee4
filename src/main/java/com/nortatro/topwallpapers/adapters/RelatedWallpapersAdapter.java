/*
 * Adapter that shows a list of CommentRepository items as two text lines, the title in the
 * username view and the subtitle in the text view, both set in Roboto Regular from assets. There
 * is a single view type, and appendItems adds more items to the same list.
 */
package com.nortatro.topwallpapers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.CommentRepository;

import java.util.List;

public class RelatedWallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<CommentRepository> items;
    Typeface typeface;

    /**
     * The typeface is created once per adapter and reused on every bind; the list is kept by
     * reference.
     */
    public RelatedWallpapersAdapter(List<CommentRepository> items, Context context) {
        this.items              = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only builds TextViewHolder.
        TextViewHolder holder = (TextViewHolder) viewHolder;
        holder.titleView.setTypeface(typeface);
        holder.titleView.setText(items.get(i).title);
        holder.subtitleView.setTypeface(typeface);
        holder.subtitleView.setText(items.get(i).subtitle);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        TextViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.username);
            subtitleView = itemView.findViewById(R.id.text);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);
        return new TextViewHolder(itemView);
    }

    /**
     * Adds to the constructor's list without notifying RecyclerView; e.g. 10 items plus 5 gives
     * getItemCount 15 right away, but the new rows appear only after the caller calls a notify
     * method.
     */
    public void appendItems(List<CommentRepository> comments) {
        items.addAll(comments);
    }
}
