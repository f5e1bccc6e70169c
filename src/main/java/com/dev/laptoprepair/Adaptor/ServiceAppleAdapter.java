/*
 * Shows the services of a sub-category as cards in a RecyclerView, all styled the same way. The
 * constructor keeps the list and click callback, onCreateViewHolder inflates a card, and
 * ViewHolder caches its views. onBindViewHolder styles the card and fills the name and image from
 * the entry at the same index. update swaps in a new list and redraws all rows.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.SubCategoryDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceAppleAdapter extends RecyclerView.Adapter<ServiceAppleAdapter.ViewHolder> {

    List<SubCategoryDto.Result> serviceList;
    Context context;
    OnItemClickListener.OnItemClickCallback onItemClickCallback;
    AppSession appSession;

    public ServiceAppleAdapter(List<SubCategoryDto.Result> serviceList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        super();
        this.serviceList = serviceList;
        this.onItemClickCallback = onItemClickCallback;
        this.context = context;
        appSession = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apple_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The grey colour and the background shape are set again on every bind, so new and
        // recycled cards look the same.
        holder.cardView.setBackgroundColor(Color.parseColor("#f1f1f1"));
        holder.rlAppleService.setBackgroundResource(R.drawable.card_shape_appleservice);

        // The listener is rebuilt on each bind with the row's current position.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        // A null name leaves the text the recycled card showed earlier.
        if (serviceList.get(position).getServiceName() != null) {
            holder.tvServiceName.setText(serviceList.get(position).getServiceName());
        }
        // The address is the session's service base path, then "/", then the image name, with no
        // resize and noimage on error. Without a name, the apple_service drawable is shown,
        // cropped to 90 by 90.
        if (serviceList.get(position).getServiceImage() != null) {
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getService() + "/" + serviceList.get(position).getServiceImage())
                    .error(R.drawable.noimage)
                    .into(holder.ivServiceImage);

            Log.i("dfg", "sfsdfd>>" + appSession.getUrls().getResult().getService() + "/" + serviceList.get(position).getServiceImage());
        } else {
            Picasso.with(context)
                    .load(R.drawable.apple_service)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage)
                    .into(holder.ivServiceImage);
        }
    }

    @Override
    public int getItemCount() {

        return serviceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvServiceName;
        public ImageView ivServiceImage;
        public CardView cardView;
        public RelativeLayout rlAppleService;

        public ViewHolder(View view) {
            super(view);
            tvServiceName = view.findViewById(R.id.tv_apple_service);
            ivServiceImage = view.findViewById(R.id.iv_image_apple_service);
            cardView = view.findViewById(R.id.cv_apple);
            rlAppleService = view.findViewById(R.id.rl_apple_service);
        }
    }

    /**
     * The held list is emptied in place before the field points at the new one, so other code
     * holding the old list sees it empty.
     */
    public void update(List<SubCategoryDto.Result> serviceList) {
        this.serviceList.clear();
        this.serviceList = serviceList;
        notifyDataSetChanged();
    }

    /**
     * Ids equal positions, so they mark slots rather than particular services.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
