/*
 * RecyclerView adapter that shows each Category as a card with its name and an image that Picasso
 * loads from imageUrl, with a placeholder until the image arrives. Taps on the image go to the
 * given OnItemClickListener with the adapter position and the clicked view's id; the AdapterView
 * argument is always null.
 */
package com.nortatro.topwallpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.helpers.AspectRatioImageView;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Category> categories;
    Context context;

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * The list is kept by reference, so changes the caller makes to it appear only after the
     * caller notifies the adapter.
     */
    public CategoryAdapter(List<Category> categories, AdapterView.OnItemClickListener itemClickListener, Context context) {
        this.categories         = categories;
        this.context            = context;
        this.itemClickListener  = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates WallpaperViewHolder.
        WallpaperViewHolder holder = (WallpaperViewHolder) viewHolder;

        holder.titleView.setText(categories.get(i).name);
        // Calling into on an ImageView cancels Picasso's earlier request for it, so a recycled
        // holder does not receive the previous row's image.
        RequestCreator requestCreator = Picasso.with(context).load(categories.get(i).imageUrl);
        requestCreator.placeholder(R.drawable.image_placeholder);
        requestCreator.into(holder.imageView);
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        AspectRatioImageView imageView;
        TextView titleView;

        WallpaperViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);

            // Only the image is clickable; taps on the title or the rest of the card are not
            // forwarded.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and the listener receives that value as it is.
            itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new WallpaperViewHolder(itemView);
    }
}
