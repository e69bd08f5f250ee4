/*
 * Adapter that shows each ColorItem as a floating action button tinted with the item's color, with
 * a label giving its name. Taps on the button reach the given listener with the adapter position
 * and the button's id; the AdapterView argument is always null. The Context constructor argument
 * is not stored.
 */
package com.nortatro.topwallpapers.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.ColorItem;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ColorItem> colors;

    private AdapterView.OnItemClickListener itemClickListener;

    public ColorAdapter(List<ColorItem> colors, AdapterView.OnItemClickListener itemClickListener, Context context) {
        this.colors     = colors;
        this.itemClickListener  = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever builds CategoryViewHolder.
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

        holder.titleView.setText(colors.get(i).name);
        // ColorStateList.valueOf makes a single tint used for every state, so the pressed and
        // normal button share the item's color.
        holder.actionButton.setBackgroundTintList(ColorStateList.valueOf(colors.get(i).toColorInt()));
        // Elevation is set again on every bind, so each recycled button gets the same shadow.
        holder.actionButton.setCompatElevation(4f);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FloatingActionButton actionButton;
        TextView titleView;

        CategoryViewHolder(View itemView) {
            super(itemView);

            actionButton = itemView.findViewById(R.id.action_button);
            titleView = itemView.findViewById(R.id.color_name);

            // Only the button is clickable, not the label.
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows later inserts or removals; during a
            // removal it can be RecyclerView.NO_POSITION.
            itemClickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false);
        return new CategoryViewHolder(itemView);
    }
}
