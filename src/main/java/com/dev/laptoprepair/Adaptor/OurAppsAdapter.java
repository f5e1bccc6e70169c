/*
 * Shows a list of apps, each with a name, description and thumbnail, as RecyclerView rows. Rows
 * are inflated in onCreateViewHolder and their views are cached by ViewHolder. onBindViewHolder
 * fills each row from the entry at the same index of the constructor's list and gives it a click
 * handler.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.OurAppsDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OurAppsAdapter extends RecyclerView.Adapter<OurAppsAdapter.ViewHolder> {

    List<OurAppsDTO> appList;
    Context context;
    OnItemClickListener.OnItemClickCallback onItemClickCallback;
    AppSession appSession;

    public OurAppsAdapter(List<OurAppsDTO> appList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        super();
        this.appList = appList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        appSession = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public OurAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ourapps_row, parent, false);
        return new OurAppsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OurAppsAdapter.ViewHolder holder, final int position) {
        // The listener is rebuilt on every bind with the current position, so a recycled row
        // reports the index it now shows, not the one it showed before.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tvAppName.setText(appList.get(position).getAppName());
        holder.tvdesc.setText(appList.get(position).getDescription());
        // Thumbnails come from a fixed remote folder joined with the image name, not from a
        // session path. With no name, the local order drawable is shown at 96 by 96, and it is
        // also used on error.
        if (appList.get(position).getImage() != null) {
            Picasso.with(context)
                    .load("http://apps.example/public/uploads/our_apps/thumbnail/" + appList.get(position).getImage())
                    .error(R.drawable.order)  //related to imageview
                    .into(holder.ivAppImage);
        } else {
            Picasso.with(context)
                    .load(R.drawable.order)
                    .resize(96, 96)
                    .error(R.drawable.order)  //related to imageview
                    .placeholder(R.drawable.order)
                    .into(holder.ivAppImage);
        }
    }

    @Override
    public int getItemCount() {

        return appList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvOrderID, tvAppName, tvOrderStatus, tvdesc;
        public ImageView ivAppImage;
        public RelativeLayout rlRequest;

        public ViewHolder(View view) {
            super(view);
            ivAppImage = view.findViewById(R.id.iv_appimage);
            tvAppName = view.findViewById(R.id.tv_appname);
            tvdesc=view.findViewById(R.id.tv_desc);
        }
    }
    /**
     * Ids equal positions, so they mark slots rather than particular apps.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
