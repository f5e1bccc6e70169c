/*
 * Shows a list of sub-category services as cards in a RecyclerView, one card per row of the list
 * given to the constructor. Each bind gives the card a white or tinted background by row parity,
 * sets the name with its first letter upper-cased, loads the image from the service base path kept
 * in AppSession, and sets a click listener that reports the row's position to the callback. update
 * swaps the rows inside that same list object and then redraws all cards.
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
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder>  {
        /**
         * Held by reference, not copied, so the caller and update share this list, and every bind
         * and getItemCount read it directly.
         */
        List<SubCategoryDto.Result> serviceList;
        Context context;
        /**
         * Receives taps on a whole card, through an OnItemClickListener built with the row's
         * position at bind time.
         */
        OnItemClickListener.OnItemClickCallback onItemClickCallback;
    Utilities utilities;
    AppSession appSession;

    public SubCategoryAdapter(List<SubCategoryDto.Result> serviceList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback)
    {
        utilities = Utilities.getInstance(context);


        this.serviceList= serviceList;
        this.onItemClickCallback = onItemClickCallback;
        this.context = context;
        appSession = new AppSession(context);
        // Ids come from getItemId, which returns the position, so an id marks a slot in the list
        // rather than a particular row.
        setHasStableIds(true);
    }

    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout_brand, parent, false);

        return new ViewHolder(v);
    }


    class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView tvServiceName;
        public ImageView ivServiceImage;
        public ImageButton ibBack;
        public CardView cardView;
        public RelativeLayout rlCardBackground;

        public ViewHolder(View v) {
            super(v);
            tvServiceName = v.findViewById(R.id.tv_service_name);
            ivServiceImage = v.findViewById(R.id.iv_service_image);
            ibBack = v.findViewById(R.id.ib_back_button);
            cardView = v.findViewById(R.id.cv_brand);
            rlCardBackground = v.findViewById(R.id.rl_card_background);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Alternates backgrounds so neighbouring cards differ: positions 0 and 2 get the white
        // shape, positions 1 and 3 the tinted one. Both branches set both views, so a recycled
        // card never keeps the other parity's colours.
        if(position %2==0)
        {
            holder.cardView.setBackgroundColor(Color.WHITE);
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_white);
        }
        else
        {
            holder.cardView.setBackgroundColor(Color.parseColor("#F5E4E4"));
            holder.rlCardBackground.setBackgroundResource(R.drawable.card_shape_color);
        }

        // A new listener is set on every bind and replaces the one from the row this view showed
        // before, so the callback gets the position of the current bind.
        holder.itemView.setOnClickListener(new OnItemClickListener(position,onItemClickCallback));

            // A null name clears the text the recycled view showed last.
            if (serviceList.get(position).getServiceName()!= null) {

                holder.tvServiceName.setText(utilities.getUpperCaseFirstChar(serviceList.get(position).getServiceName()));
            } else {
                holder.tvServiceName.setText("");
            }
        if (serviceList.get(position).getServiceImage()!= null) {
            // The full address is the service base path from the session, a slash, then the image
            // name; noFade shows the image without the fade-in, and a failed load shows the
            // noimage drawable.
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getService()+"/"+serviceList.get(position).getServiceImage())
                    .noFade()


                    .error(R.drawable.noimage)
                    .into(holder.ivServiceImage);

            Log.i("dfg", "sfsdfd>>" + appSession.getUrls().getResult().getService() + "/" + serviceList.get(position).getServiceImage());
        }
        else
        {

            // With no image name a bundled drawable is shown instead, scaled to 90 by 90 and
            // cropped from the centre, with noimage as both placeholder and error image.
            Picasso.with(context).load(R.drawable.apple_service).resize(90,90).centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage).into(holder.ivServiceImage);

        }
    }

    @Override
        public int getItemCount() {
        // Counts the shared list at call time, so rows added to it elsewhere appear only after a
        // notify call.
        return serviceList.size();
    }


        /**
         * Refills the list held so far, which is the same object the caller passed in, with a copy
         * of the new rows, so passing that same list object keeps its rows, then redraws every row.
         */
        public void update(List<SubCategoryDto.Result> data) {
        List<SubCategoryDto.Result> rows = new ArrayList<>(data);
        serviceList.clear();
        serviceList.addAll(rows);
        notifyDataSetChanged();
    }
        @Override
        public long getItemId(int position) {
        return position;
    }
    }
