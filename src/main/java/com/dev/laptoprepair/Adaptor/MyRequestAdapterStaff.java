/*
 * Lists MyRequestDto rows for the staff side in a RecyclerView using staff_request_list_item,
 * where each row is a SwipeLayout holding a complete label and a cancel label. onBindViewHolder
 * fills in the name, address, request type, a reformatted creation date, a coloured status and a
 * request image loaded by Picasso. It then ties the top area, the complete label and the cancel
 * label to three separate callbacks, each tagged with the row's position. The status also sets the
 * complete label's text and whether the row can be swiped. update swaps in a new list and rebinds
 * every row.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnItemClickListener.OnItemClickCallback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyRequestAdapterStaff extends RecyclerView.Adapter<MyRequestAdapterStaff.ViewHolder> {
    Context context;
    List<MyRequestDto> requestList;
    /**
     * The callbacks are public, so other code can replace one; a replacement takes effect at the
     * next bind, since that is where the listeners are built.
     */
    public OnItemClickCallback onItemClickCallback, onCompleteClick, onCancelClick;
    AppSession appSession;

    public MyRequestAdapterStaff(List<MyRequestDto> requestList, Context context, OnItemClickCallback onItemClickCallback, OnItemClickCallback onCompleteClick, OnItemClickCallback onCancelClick) {
        this.requestList = requestList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.onCompleteClick = onCompleteClick;
        this.onCancelClick = onCancelClick;
        appSession = new AppSession(context);
        // Stable IDs equal positions, because getItemId returns the position.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_request_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (requestList.get(position).getName() != null) {
            holder.tvName.setText(requestList.get(position).getName());
        }

        if (requestList.get(position).getAddress() != null) {
            holder.tvAddress.setText(requestList.get(position).getAddress());
        }

        if (requestList.get(position).getRequestType() != null) {
            holder.tv_request_type.setText(requestList.get(position).getRequestType());
        }
        if (requestList.get(position).getCreatedAt() != null) {
            // Parses yyyy-MM-dd hh:mm:ss and shows dd MMMM,yyyy with a trailing space, so only the
            // day, the full month name and the year remain; on a ParseException the trace is
            // printed and the date view keeps its earlier text.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM,yyyy ");
            try {
                Date date = originalFormat.parse(requestList.get(position).getCreatedAt());
                String formattedDate = targetFormat.format(date);
                holder.tvDate.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // pending is shown in red, completed_by_staff as "Completed by engineer" in green,
        // inprocess in blue and completed in green; any other string leaves the label as it was.
        if (requestList.get(position).getRequestStatus() != null) {
            if (requestList.get(position).getRequestStatus().equals("pending")) {
                holder.tvStatus.setText("Pending");
                holder.tvStatus.setTextColor(Color.RED);
            } else if (requestList.get(position).getRequestStatus().equals("completed_by_staff")) {
                holder.tvStatus.setText("Completed by engineer");
                holder.tvStatus.setTextColor(Color.GREEN);

            } else if (requestList.get(position).getRequestStatus().equals("inprocess")) {
                holder.tvStatus.setText("In process");
                holder.tvStatus.setTextColor(Color.BLUE);
            } else if (requestList.get(position).getRequestStatus().equals("completed")) {
                holder.tvStatus.setText("Completed");
                holder.tvStatus.setTextColor(Color.GREEN);
            }

            if (requestList.get(position).getRequestStatus() != null) {

                // Only a pending row can be swiped, and its complete label reads "Accept". An
                // inprocess row gets the label "Complete" but stays unswipeable, as do both
                // completed states. Each branch closes the swipe first, so a holder reused from an
                // open row starts closed. A status outside these four changes neither the swipe
                // state nor the label.
                if (requestList.get(position).getRequestStatus().equals("pending")) {
                    holder.test_swipe_swipe.close();
                    holder.test_swipe_swipe.setSwipeEnabled(true);
                    holder.tvComplete.setText("Accept");


                } else if (requestList.get(position).getRequestStatus().equals("inprocess")) {
                    holder.tvComplete.setText("Complete");
                    holder.test_swipe_swipe.close();
                    holder.test_swipe_swipe.setSwipeEnabled(false);
                } else if (requestList.get(position).getRequestStatus().equals("completed_by_staff") ||
                    requestList.get(position).getRequestStatus().equals("completed")) {
                    holder.test_swipe_swipe.close();
                    holder.test_swipe_swipe.setSwipeEnabled(false);
                }
            }
        }
        // A null name and an empty name both fall back to the bundled drawable instead of building
        // a URL from the request base.
        if (requestList.get(position).getRequestImage() != null && !requestList.get(position).getRequestImage().equals("")) {
            Picasso.with(context).load(appSession.getUrls().getResult().getRequest() + "/" + requestList.get(position).getRequestImage())
                .error(R.drawable.noimage)
                .into(holder.ivRequestpic);
            Log.i("Request", "sfsdfd>>" + appSession.getUrls().getResult().getRequest() + "/" + requestList.get(position).getRequestImage());
        } else {
            // The fallback is resized to 90 by 90 and centre-cropped, with the same drawable as
            // the placeholder and the error image.
            Picasso.with(context)
                .load(R.drawable.noimage)
                .resize(90, 90)
                .centerCrop()
                .error(R.drawable.noimage)
                .placeholder(R.drawable.noimage)
                .into(holder.ivRequestpic);
        }


        // Listeners are set on each bind with this bind's position: the top area goes to the item
        // callback, the complete label to the complete callback, and the cancel label to the
        // cancel callback.
        holder.ll_top.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tvComplete.setOnClickListener(new OnItemClickListener(position, onCompleteClick));
        holder.tvCancel.setOnClickListener(new OnItemClickListener(position, onCancelClick));

    }

    @Override
    public int getItemCount() {
        // Counts whichever list update last installed.
        return requestList.size();
    }

    public void update(List<MyRequestDto> myRequestDtoList) {
        // Empties the list object held so far, then installs the passed list and rebinds every
        // row.
        requestList.clear();
        requestList = myRequestDtoList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable item ID.
        return position;
    }

    /**
     * Caches a row's child views once for each inflated staff row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivRequestpic;
        public TextView tvName;
        public TextView tvStatus;
        public TextView tv_request_type;
        public TextView tvAddress;
        public TextView tvComplete;
        public TextView tvCancel;
        public TextView tvDate;
        private LinearLayout ll_top;
        private SwipeLayout test_swipe_swipe;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivRequestpic = itemView.findViewById(R.id.iv_requestpic);
            this.tvName = itemView.findViewById(R.id.tv_name);
            this.tvStatus = itemView.findViewById(R.id.tv_status);
            this.tv_request_type = itemView.findViewById(R.id.tv_request_type);
            this.tvAddress = itemView.findViewById(R.id.tv_address);
            this.tvComplete = itemView.findViewById(R.id.tv_complete);
            this.tvCancel = itemView.findViewById(R.id.tv_cancel);
            this.tvDate = itemView.findViewById(R.id.tv_date);
            this.ll_top = itemView.findViewById(R.id.ll_top);
            this.test_swipe_swipe = itemView.findViewById(R.id.test_swipe_swipe);
        }
    }
}
