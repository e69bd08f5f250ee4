/*
 * Adapter for a feed of NewsArticle items in two layouts: an item whose type equals
 * NewsArticle.TYPE_PHOTO gets the photo card, and every other type gets the plain card.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that same field. Both
 * layouts show the title in Roboto Regular, a date reformatted by DateUtils, a badge when badge is
 * 1, and the first image URL loaded through Picasso. Only the plain layout fits and center-crops
 * its image. Taps on a card go to the listener with the adapter position.
 */
package com.nortatro.topwallpapers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatro.helpers.AspectRatioImageView;
import com.nortatro.helpers.DateUtils;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.NewsArticle;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<NewsArticle> items;
    Context context;
    Typeface regularTypeface;


    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * The typeface is created once here and reused in every bind; createFromAsset throws if the
     * font file is not in assets. The list is kept by reference.
     */
    public FeedAdapter(List<NewsArticle> wallpapers, AdapterView.OnItemClickListener itemClickListener, Context context) {
        this.items              = wallpapers;
        this.context            = context;
        this.itemClickListener  = itemClickListener;

        regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

    }

    /**
     * Appends to the same list that was passed to the constructor, so the caller's list grows too.
     * Nothing is notified here, so the caller must notify the adapter, e.g. with
     * notifyItemRangeInserted, before the rows appear.
     */
    public void addItems(List<NewsArticle> items) {
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the article type keeps photo and plain holders in separate recycling pools;
     * onCreateViewHolder receives this value as viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // This test must agree with onCreateViewHolder, or the cast below throws
        // ClassCastException.
        if (items.get(i).type == NewsArticle.TYPE_PHOTO) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            holder.titleView.setTypeface(regularTypeface);

            holder.titleView.setText(items.get(i).title);

            // The stored date is expected in the given pattern: year-month-day followed by
            // hours:minutes:seconds.
            String dateString = DateUtils.formatParsedDate(items.get(i).date,
                    "yyyy-MM-dd HH:mm:ss", context);
            holder.dateView.setText(dateString);

            // Any badge value other than 1 hides the badge, and GONE also frees its space. Both
            // branches are needed because a recycled holder keeps the previous item's visibility.
            if (items.get(i).badge == 1) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }

            RequestCreator requestCreator;
            // The first URL is used only when the array is non-null and non-empty and its first
            // entry is non-null and non-empty; e.g. imageUrls = {""} takes the placeholder branch,
            // which also keeps an empty path from reaching Picasso, since Picasso rejects one.
            if (items.get(i).imageUrls != null && items.get(i).imageUrls.length > 0 &&
                    items.get(i).imageUrls[0] != null &&
                    items.get(i).imageUrls[0].length() > 0) {
                requestCreator = Picasso.with(context).load(items.get(i).imageUrls[0]);
                requestCreator.placeholder(R.drawable.image_placeholder);
            } else {
                // The placeholder is still loaded through Picasso, so any pending request on this
                // recycled ImageView is replaced instead of landing later.
                requestCreator = Picasso.with(context).load(R.drawable.image_placeholder);
                requestCreator.placeholder(R.drawable.image_placeholder); // Picasso would clear the view's drawable while loading
            }

            requestCreator.into(holder.imageView);
        } else {

            PlainViewHolder holder = (PlainViewHolder) viewHolder;
            holder.titleView.setTypeface(regularTypeface);

            holder.titleView.setText(items.get(i).title);

            String dateString = DateUtils.formatParsedDate(items.get(i).date,
                    "yyyy-MM-dd HH:mm:ss", context);
            holder.dateView.setText(dateString);

            if (items.get(i).badge == 1) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            holder.imageView.setBox(true);

            RequestCreator requestCreator;
            if (items.get(i).imageUrls != null && items.get(i).imageUrls.length > 0 &&
                    items.get(i).imageUrls[0] != null &&
                    items.get(i).imageUrls[0].length() > 0) {
                requestCreator = Picasso.with(context).load(items.get(i).imageUrls[0]);
                requestCreator.placeholder(R.drawable.image_placeholder);
            } else {
                requestCreator = Picasso.with(context).load(R.drawable.image_placeholder);
            }

            // fit waits for the view to be measured and scales the image to its bounds, and
            // centerCrop fills those bounds by cropping the overflow.
            requestCreator.fit();
            requestCreator.centerCrop();

            requestCreator.into(holder.imageView);
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        AspectRatioImageView imageView;
        TextView titleView;
        TextView dateView;
        IconicsImageView badgeView;

        PhotoViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            badgeView = itemView.findViewById(R.id.badgeView);
            dateView = itemView.findViewById(R.id.dateView);

            // The whole card is the click target, so v.getId() is R.id.card for both holder types
            // and the listener must tell rows apart by position.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    public class PlainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        AspectRatioImageView imageView;
        TextView titleView;
        TextView dateView;
        IconicsImageView badgeView;

        PlainViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            badgeView = itemView.findViewById(R.id.badgeView);
            dateView = itemView.findViewById(R.id.dateView);

            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value returned by getItemViewType, i.e. the article's type.
        if (viewType == NewsArticle.TYPE_PHOTO) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_photo, parent, false);
            return new PhotoViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_plain, parent, false);
            return new PlainViewHolder(itemView);
        }
    }
}
