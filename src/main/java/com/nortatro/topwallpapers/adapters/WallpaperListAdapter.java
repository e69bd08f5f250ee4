/*
 * Feeds a staggered-grid RecyclerView with wallpaper cards. It inserts one full-width rating row
 * at position 3 and, when shouldShowAds returns false, full-width ad rows from position 10 onward.
 * Three calculations must agree: getItemCount adds the extra rows to items.size(), getItemViewType
 * picks the row type for an adapter position, and getAdjustedPosition maps a card's adapter
 * position back to an index in items. onCreateViewHolder inflates one layout per type.
 * onBindViewHolder fills cards from the Wallpaper at the adjusted index, marks the special rows
 * full-span and loads adRequest into ad rows. Taps and long presses on a thumbnail reach the
 * listeners with the raw adapter position.
 */
package com.nortatro.topwallpapers.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortatro.helpers.AspectRatioImageView;
import com.nortatro.helpers.BillingManager;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.authors.Wallpaper;
import com.nortatro.topwallpapers.utils.ApiConfig;
import com.mikepenz.iconics.view.IconicsTextView;
import com.neurondigital.ratebolt.RateView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class WallpaperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Typeface typeface;
    private Context context;


    /**
     * Appends to the shared list without calling any notify method, so new rows show only after
     * the caller makes the RecyclerView rebind.
     */
    public void addItems(List<Wallpaper> newItems){
        items.addAll(newItems);

    }





    private AdRequest adRequest;
    /**
     * The caller's list, kept by reference, so changes the caller makes to it are seen here too.
     */
    private List<Wallpaper> items;
    private AdapterView.OnItemClickListener clickListener;
    private AdapterView.OnItemLongClickListener longClickListener;

    /**
     * One more than the columns resource; it sets the spacing between ad rows, not the grid's span
     * count.
     */
    public static int getColumnCount(Context context){
        return  context.getResources().getInteger(R.integer.columns)+1;
    }
    /**
     * Returns true when the list-ad id string is empty, and otherwise BillingManager.isSupported.
     * Ad rows are inserted only when this returns false, which is why every caller negates it.
     */
    public static boolean shouldShowAds(Context context){
        if( context.getString(R.string.admob_list_ad_id).length() > 0){
            return BillingManager.isSupported(context);
        }else{
                return true;
            }

    }

    /**
     * Maps an adapter position to an index in items. Below 3 nothing comes before the card. Past
     * 10, with ad rows present, it subtracts the rate row plus the ad rows so far. With a column
     * count of 3, position 14 loses (4/3)+2 = 3 and becomes index 11, because 3 is the rate row
     * and 10 and 13 are ads. Every other card just skips the rate row.
     */
    public static int getAdjustedPosition(int position,Context context){
        if(position < 3){
            return position;
        }else {
            if(position > 3 && position > 10 && !shouldShowAds(context)){

                position -= (((position-10)/getColumnCount(context))+1+1);

            }else{
                position = position - 1;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // Fewer than 3 items means there is no rate row, since it sits at position 3.
        if(items.size()<3){
            return items.size();
        }else if(items.size()==3){
            if(!shouldShowAds(context)){
                return items.size()+1;
            }else{
                return items.size()+1;
            }
        }else if(items.size()>9 && !shouldShowAds(context)){
            // Counts ad rows for lists longer than 9. With 20 items and 3 columns this is
            // ((21-10)/2)+1 = 6, giving 27 rows. The divisor is columns-1, while getItemViewType and
            // getAdjustedPosition use the full column count, so change all three together.
            int adCount = (((items.size()+1)-10)/(getColumnCount(context)-1))+1;
            return items.size()+1+adCount;
        }else if(items.size()>3){
            return items.size()+1;
        }else{
            return items.size()+1;
        }

    }

    @Override
    public int getItemViewType(int position) {
       // Position 3 is always the rate row, once getItemCount reaches it.
       if(position == 3){
           return 1;
       }else{
           // Ad rows fall at position 10 and every getColumnCount() positions after it, only when
           // shouldShowAds is false. The view type numbers must match the cases in onCreateViewHolder and onBindViewHolder.
           if(position >=10 && (position-10)%getColumnCount(context) == 0 && !shouldShowAds(context)){
               return 2;
           }else{
               return 0;
           }

       }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private AspectRatioImageView thumbnail;
        private CardView cardView;
        private TextView titleView;
        private IconicsTextView starsView;
        private TextView ratingCountView;
        private LinearLayout ratingLayout;
        private ImageView imageView;
        ItemViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.item_wrap);
            thumbnail = itemView.findViewById(R.id.image);

            titleView = itemView.findViewById(R.id.accept_wallpaper);
            starsView = itemView.findViewById(R.id.wallpaperRating);
            ratingCountView = itemView.findViewById(R.id.wallpaperRatingCount);
            ratingLayout = itemView.findViewById(R.id.ratingLayout);
            imageView = itemView.findViewById(R.id.circle);
            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes null for the AdapterView and the view id as the row id; the position counts
            // the rate and ad rows, and getAdjustedPosition converts it to an index in items.
            if (clickListener != null) clickListener.onItemClick(null, v, getAdapterPosition(), v.getId());
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) longClickListener.onItemLongClick(null, v, getAdapterPosition(), v.getId());
            // A handled long press is consumed, so no tap follows it.
            return longClickListener != null;
        }

    }

    public class RateViewHolder extends RecyclerView.ViewHolder {
        RateView rateView;

        RateViewHolder(View view) {
            super(view);

            rateView = (RateView) view.findViewById(R.id.rateView);


        }
    }

    public class AdViewHolder extends  RecyclerView.ViewHolder {
        AdView adView;

        AdViewHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.adView);


        }
    }

    /**
     * Loads the Roboto-Medium typeface from assets for the pending-approval label, then builds the
     * ad request.
     */
    public WallpaperListAdapter(List<Wallpaper> items, AdapterView.OnItemClickListener clickListener,AdapterView.OnItemLongClickListener longClickListener, Context context) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        // The ad request is built only when ad rows will be shown; otherwise adRequest stays null
        // and case 2 of onBindViewHolder never uses it.
        if(shouldShowAds(context)){
            return;
        }else{
            // Registers the fixed id and every entry of ApiConfig.categoryNames as test devices on
            // the request.
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for(int i =0;i<ApiConfig.categoryNames.length;i++){
                adBuilder.addTestDevice(ApiConfig.categoryNames[i]);
            }

            adRequest = adBuilder.build();
        }

    }
    /**
     * Same as the other constructor but with no long-click listener, so longClickListener stays
     * null and long presses return false.
     */
    public WallpaperListAdapter(List<Wallpaper> items, AdapterView.OnItemClickListener clickListener,Context context) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;

        typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        if(shouldShowAds(context)){
            return;
        }else{
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for(int i =0;i<ApiConfig.categoryNames.length;i++){
                adBuilder.addTestDevice(ApiConfig.categoryNames[i]);
            }

            adRequest = adBuilder.build();
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Type 0 is a wallpaper card, 1 the rate row and 2 an ad row, matching getItemViewType.
        switch (viewType){
            case 0:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
                return new ItemViewHolder(view);
            }
            case 1:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate, parent, false);
                return new RateViewHolder(view);
            }
            case 2:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adview, parent, false);
                return new AdViewHolder(view);
            }
            default:
                // Unknown view types return null; getItemViewType only ever produces 0, 1 or 2.
                return null;
        }


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()){
          case 0:{
              // Turns the adapter position into an index in items before any items lookup below.
              position = (getAdjustedPosition(position,context));
              LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ItemViewHolder) holder).cardView.getLayoutParams();
              // Margins are reset on every bind because holders are recycled.
              layoutParams.setMargins(0, 0, 0, 0);
              ((ItemViewHolder) holder).cardView.setLayoutParams(layoutParams);
              // An accepted value of 0 shows the waiting-for-approval label over a darkened
              // thumbnail. The else branch hides the label and clears the filter, so a recycled
              // holder does not keep a previous card's state.
              if(items.get(position).getAccepted() == 0){

                  ((ItemViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                  ((ItemViewHolder) holder).titleView.setTypeface(typeface);
                  ((ItemViewHolder) holder).titleView.setText(context.getResources().getString(R.string.waiting_for_approval));
                  ((ItemViewHolder) holder).thumbnail.setColorFilter(ContextCompat.getColor(context, R.color.dark_overlay_color), PorterDuff.Mode.MULTIPLY);
              }else{
                  ((ItemViewHolder) holder).titleView.setVisibility(View.GONE);
                  ((ItemViewHolder) holder).thumbnail.clearColorFilter();
              }
              // The rating layout shows only for featured wallpapers, but the stars and count
              // inside it are hidden just below.
              if (items.get(position).getFeatured() == 1) {
                  ((ItemViewHolder) holder).ratingLayout.setVisibility(View.VISIBLE);

              } else {
                  ((ItemViewHolder) holder).ratingLayout.setVisibility(View.GONE);
              }
              ((ItemViewHolder) holder).starsView.setVisibility(View.GONE);
              ((ItemViewHolder) holder).ratingCountView.setVisibility(View.GONE);
              // With ratings present, the loop adds one star per whole unit of the average, so an
              // average of 4 gives four stars. With no ratings it shows three stars.
              String iconString = "";
              if(items.get(position).getTotalRatings() > 0){
                  for(int i =0;i<=items.get(position).getAvgRating()-1;i++){
                      iconString += "{faw-star}";
                  }
              }else{
                  for(int i =0;i<=2;i++){
                      iconString += "{faw-star}";
                  }
              }



              ((ItemViewHolder) holder).starsView.setText(iconString);
              // For example, 12 ratings becomes "(12)".
              String ratingCountVal = "("+Integer.toString(items.get(position).getTotalRatings())+")";
              ((ItemViewHolder) holder).ratingCountView.setText(ratingCountVal);

              // With a null URL nothing is loaded, so a recycled thumbnail keeps its previous
              // image. Otherwise Picasso shows the placeholder until the image arrives.
              if (items.get(position).getThumbnailUrl() != null) {
                  RequestCreator requestHandler;

                  requestHandler = Picasso.with(context).load(items.get(position).getThumbnailUrl());

                  requestHandler.placeholder(R.drawable.placeholder);
                  requestHandler.into(((ItemViewHolder) holder).thumbnail);
              }
          } break;
          case 1:{
              // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; full span
              // stretches the rate row across every column.
              StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

              params.setFullSpan(true);
          }; break;
          case 2:{

              // adRequest is built only when shouldShowAds is false, so this check also keeps
              // loadAd from receiving null.
              if(!shouldShowAds(context)){
                  StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

                  params.setFullSpan(true);
                  ((AdViewHolder) holder).adView.loadAd(adRequest);
              }


          }; break;
      }

    }



}
