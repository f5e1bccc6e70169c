/*
 * Shows a list of MyOrdersDto rows in a RecyclerView, one myorder_adaptor row for each.
 * onCreateViewHolder inflates a row, and ViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from the row at the given position: the ID, the user
 * name, a reformatted creation date, a coloured status label and a product image loaded by
 * Picasso. A click on a bound row goes to the callback passed to the constructor, tagged with that
 * row's position. Both getItemCount and every bind read the held list directly, so what is shown
 * follows whichever list object update last installed.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyOrdersDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnItemClickListener.OnItemClickCallback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.ViewHolder> {
    Context context;
    /**
     * The constructor keeps the caller's list object, not a copy, so the caller and the adapter
     * share the same rows.
     */
    List<MyOrdersDto> orderList;
    OnItemClickCallback onItemClickCallback;
    /**
     * Used only for the base string that product image names are appended to.
     */
    AppSession appSession;

    public MyOrdersAdapter(List<MyOrdersDto> orderList, Context context, OnItemClickCallback onItemClickCallback) {
        this.orderList = orderList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        appSession = new AppSession(context);
        // Item IDs come from getItemId, which returns the position, so a row's ID is its index in
        // the list.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_adaptor, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new listener carrying this bind's position is set on each bind, so a recycled holder
        // reports the row it now shows rather than the one it first held.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));

        // Each field below is written only when its value is non-null; a null value leaves the
        // view's current text as it is.
        if (orderList.get(position).getOrderId() != null) {
            holder.tvOrderID.setText("ID - " + orderList.get(position).getOrderId().toString());
            Log.i(">>>>>>>>>", "order id" + orderList.get(position).getOrderId().toString());
        }

        if (orderList.get(position).getUserName() != null) {
            holder.tvOrderName.setText(orderList.get(position).getUserName());
        }

        if (orderList.get(position).getCreatedAt() != null) {
            // The stored string is parsed with the pattern yyyy-MM-dd hh:mm:ss and shown as dd
            // MMMM,yyyy with a trailing space, so the time is dropped and the month is spelled out
            // in the default locale. A string that does not match throws ParseException, which is
            // only printed, and the date view keeps its earlier text.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM,yyyy ");
            try {
                Date date = originalFormat.parse(orderList.get(position).getCreatedAt());
                String formattedDate = targetFormat.format(date);
                holder.tvOrderDate.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Exactly four status strings map to a label and a colour: pending and canceled are red,
        // completed is green and inprocess is blue. Matching is exact and case sensitive, and any
        // other value leaves the label's text and colour unchanged.
        if (orderList.get(position).getStatus() != null) {
            if (orderList.get(position).getStatus().equals("pending")) {
                holder.tvOrderStatus.setText("Pending");
                holder.tvOrderStatus.setTextColor(Color.RED);
            } else if (orderList.get(position).getStatus().equals("completed")) {
                holder.tvOrderStatus.setText("Completed");
                holder.tvOrderStatus.setTextColor(Color.GREEN);

            } else if (orderList.get(position).getStatus().equals("inprocess")) {
                holder.tvOrderStatus.setText("In process");
                holder.tvOrderStatus.setTextColor(Color.BLUE);
            } else if (orderList.get(position).getStatus().equals("canceled")) {
                holder.tvOrderStatus.setText("Canceled");
                holder.tvOrderStatus.setTextColor(Color.RED);
            }
        }
        // The URL is the session's product base, then a slash, then the image name; the same
        // string is built again for the load below.
        Log.i(getClass().getName(), "product image " + appSession.getUrls().getResult().getProduct() + "/" + orderList.get(position).getProduct_image());
        if (orderList.get(position).getProduct_image() != null) {
            // An empty name is not filtered out here.
            Picasso.with(context).load(appSession.getUrls().getResult().getProduct() + "/" + orderList.get(position).getProduct_image())
                .error(R.drawable.order)
                .into(holder.ivRequestpic);
        } else {
            // With no image name, the bundled order drawable is drawn at 96 by 96 instead, and it
            // also serves as the placeholder and the error image.
            Picasso.with(context)
                .load(R.drawable.order)
                .resize(96, 96)
                .error(R.drawable.order)
                .placeholder(R.drawable.order)
                .into(holder.ivRequestpic);
        }
    }

    @Override
    public int getItemCount() {
        // Reads whichever list is held now, so after update it counts the new list.
        return orderList.size();
    }


    /**
     * Empties the list object held so far, installs the passed list in its place, and asks the
     * RecyclerView to rebind every row.
     */
    public void update(List<MyOrdersDto> myOrdersDtoList) {
        orderList.clear();
        orderList = myOrdersDtoList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable item ID that the constructor turns on.
        return position;
    }

    /**
     * Holds a row's child views, found once for each inflated row so that binding does not search
     * the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivRequestpic;
        public TextView tvOrderID;
        public TextView tvOrderName;
        public TextView tvOrderDate;
        public TextView tvOrderStatus;
        public RelativeLayout rlRequest;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivRequestpic = itemView.findViewById(R.id.iv_requestpic);
            this.tvOrderID = itemView.findViewById(R.id.tv_order_id);
            this.tvOrderName = itemView.findViewById(R.id.tv_order_name);
            this.tvOrderDate = itemView.findViewById(R.id.tv_date_request);
            this.tvOrderStatus = itemView.findViewById(R.id.tv_order_status);
            this.rlRequest = itemView.findViewById(R.id.rl_request);
        }
    }
}
