/*
 * Shows brands as cards in a RecyclerView, alternating two card styles by row. The constructor
 * keeps the brand list and click callback, onCreateViewHolder inflates a card, and ViewHolder
 * caches its views. onBindViewHolder paints the card, sets its click handler, and fills the name
 * and thumbnail from the entry at the same index. update replaces the list and redraws every row.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.BrandDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectBrandAdapter extends RecyclerView.Adapter<SelectBrandAdapter.ViewHolder> {

    List<BrandDTO> brandList;
    Context context;
    OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
     AppSession appSession;
    public SelectBrandAdapter(List<BrandDTO> brandList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        super();

        utilities = Utilities.getInstance(context);
        this.brandList = brandList;
        this.onItemClickCallback = onItemClickCallback;
        this.context = context;
        appSession = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_brand, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both branches set both the card colour and the inner background, so a recycled card
        // never keeps the other style. Position 4 gets the white pair and position 5 gets the
        // tinted pair.
        if((position % 2) == 0){
            holder.cardView.setBackgroundColor(Color.WHITE);
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_white);
        }else{
            holder.cardView.setBackgroundColor(Color.parseColor("#F5E4E4"));
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_color);
        }
        // The listener is rebuilt on each bind, so it carries the position the row shows now.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        // The first character is upper-cased by Utilities. A null name leaves the recycled row's
        // earlier text.
        if (brandList.get(position).getBrandName() != null) {
            holder.tvServiceName.setText(utilities.getUpperCaseFirstChar(brandList.get(position).getBrandName()));
        }
        // The address is the session's brand thumbnail base, then "/", then the image name. noFade
        // makes it appear without a cross-fade. Without a name, the apple_service drawable is
        // shown, cropped to 90 by 90, with noimage while loading or on error.
        if (brandList.get(position).getBrandImage() != null) {

            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getBrandthumbnail()+"/"+ brandList.get(position).getBrandImage())
                    .noFade()
                    .error(R.drawable.noimage)  //related to imageview
                    .into(holder.ivServiceImage);
            Log.i("dfg","sfsdfd>>"+appSession.getUrls().getResult().getBrandthumbnail()+"/"+brandList.get(position).getBrandImage());
        } else {
            Picasso.with(context)
                    .load(R.drawable.apple_service)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage)  //related to imageview
                    .placeholder(R.drawable.noimage)
                    .into(holder.ivServiceImage);
        }
    }

    @Override
    public int getItemCount() {

        return brandList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvServiceName;
        public ImageView ivServiceImage;
        public ImageButton ibBack;
        public CardView cardView;
        public RelativeLayout rlCardBackground;

        public ViewHolder(View view) {
            super(view);
            tvServiceName = view.findViewById(R.id.tv_service_name);
            ivServiceImage = view.findViewById(R.id.iv_service_image);
            ibBack = view.findViewById(R.id.ib_back_button);
            cardView = view.findViewById(R.id.cv_brand);
            rlCardBackground = view.findViewById(R.id.rl_card_background);
        }
    }

    /**
     * The held list is emptied in place before the field points at the new one, so other code
     * holding the old list sees it empty.
     */
    public void update(List<BrandDTO> brandList) {
        this.brandList.clear();
        this.brandList = brandList;
        notifyDataSetChanged();
    }

    /**
     * Ids equal positions, so they mark slots rather than particular brands.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
