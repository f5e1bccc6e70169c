/*
 * Lists MyRequestDto rows in a RecyclerView using card_layout, where each row is a SwipeLayout
 * that can slide open a cancel label. onBindViewHolder fills a row from the list at the given
 * position. It wires the row body's click to one callback and the cancel label's click to another,
 * both tagged with that position. It shows the request ID, the problem text, a reformatted
 * creation date, a coloured status and a request image loaded by Picasso from the session's
 * request base. The status also decides whether the row can be swiped, and update refills the same
 * list object in place so the caller's reference keeps holding the rows shown.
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

import com.daimajia.swipe.SwipeLayout;
import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.MyRequestDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnItemClickListener.OnItemClickCallback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRequestAdapter extends RecyclerView.Adapter<MyRequestAdapter.ViewHolder> {
    Context context;
    List<MyRequestDto> requestList;
    AppSession appSession;
    /**
     * The first callback fires on a click on the row body, and the second on a click on the cancel
     * label.
     */
    OnItemClickCallback onItemClickCallback, onCancelClick;

    public MyRequestAdapter(List<MyRequestDto> requestList, Context context, OnItemClickCallback onItemClickCallback, OnItemClickCallback onCancelClick) {
        this.requestList = requestList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.onCancelClick = onCancelClick;
        appSession = new AppSession(context);
        // Stable IDs equal positions, because getItemId returns the position.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The mobile view is hidden on every bind, although its text is still filled in below.
        holder.tvMobile.setVisibility(View.GONE);

        // Both listeners are replaced on each bind, so a recycled holder reports its current
        // position and not the one it was built for.
        holder.rlRequest.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tvCancel.setOnClickListener(new OnItemClickListener(position, onCancelClick));

        if (requestList.get(position).getRequestId() != null) {
            // The ID is shown after the prefix "ID - ", and the problem text goes into the
            // tvAddress view.
            holder.tvName.setText("ID - " + requestList.get(position).getRequestId());
        }

        if (requestList.get(position).getProblem() != null) {
            holder.tvAddress.setText(requestList.get(position).getProblem());
        }

        if (requestList.get(position).getMobileNumber() != null) {
            holder.tvMobile.setText(requestList.get(position).getMobileNumber());
        }

        if (requestList.get(position).getCreatedAt() != null) {
            // Parses yyyy-MM-dd hh:mm:ss and shows dd MMMM,yyyy with a trailing space, dropping
            // the time; on a ParseException the trace is printed and the date view keeps its
            // earlier text.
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
        // Four exact strings map to a label and a colour: pending is red, completed is green,
        // inprocess is blue, and completed_by_staff is shown as "Completed by engineer" in green.
        // Any other value changes neither the text nor the colour.
        if (requestList.get(position).getRequestStatus() != null) {
            if (requestList.get(position).getRequestStatus().equals("pending")) {
                holder.tvStatus.setText("Pending");
                holder.tvStatus.setTextColor(Color.RED);
            } else if (requestList.get(position).getRequestStatus().equals("completed")) {
                holder.tvStatus.setText("Completed");
                holder.tvStatus.setTextColor(Color.GREEN);

            } else if (requestList.get(position).getRequestStatus().equals("inprocess")) {
                holder.tvStatus.setText("In process");
                holder.tvStatus.setTextColor(Color.BLUE);
            } else if (requestList.get(position).getRequestStatus().equals("completed_by_staff")) {
                holder.tvStatus.setText("Completed by engineer");
                holder.tvStatus.setTextColor(Color.GREEN);

            }
        }

        // Pending and in-process requests can be swiped to reveal the cancel label, and any other
        // status cannot. The swipe left open on the view's previous row is closed first.
        holder.test_swipe_swipe.close(false);
        // Swipe is disabled before the status checks, so a null status, which skips the block
        // below, also leaves the row unswipeable.
        holder.test_swipe_swipe.setSwipeEnabled(false);
        if (requestList.get(position).getRequestStatus() != null) {

            if (requestList.get(position).getRequestStatus().equals("pending")) {
                holder.test_swipe_swipe.setSwipeEnabled(true);
                holder.tvCancel.setText("Cancel");
            } else if (requestList.get(position).getRequestStatus().equals("inprocess")) {
                holder.tvCancel.setText("Cancel");
                holder.test_swipe_swipe.setSwipeEnabled(true);
            } else if (requestList.get(position).getRequestStatus().equals("completed") ||
                requestList.get(position).getRequestStatus().equals("completed_by_staff")) {
                // Swipe is already off from above; this branch only sets it again for the two
                // completed states.
                holder.test_swipe_swipe.setSwipeEnabled(false);
            }
        }
        // A null name and an empty name both fall back to the bundled drawable, so no URL ending
        // in a bare slash is requested.
        if (requestList.get(position).getRequestImage() != null && !requestList.get(position).getRequestImage().equals("")) {
            // Loads the request base, a slash and the image name, and shows the noimage drawable
            // if loading fails.
            Picasso.with(context).load(appSession.getUrls().getResult().getRequest() + "/" + requestList.get(position).getRequestImage())
                .error(R.drawable.noimage)
                .into(holder.ivRequestpic);
            Log.i("Request", "sfsdfd>>" + appSession.getUrls().getResult().getRequest() + "/" + requestList.get(position).getRequestImage());
        } else {
            // The fallback drawable is resized to 90 by 90 and centre-cropped, and the same
            // drawable is also the placeholder and the error image.
            Picasso.with(context)
                .load(R.drawable.noimage)
                .resize(90, 90)
                .centerCrop()
                .error(R.drawable.noimage)
                .placeholder(R.drawable.noimage)
                .into(holder.ivRequestpic);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the held list, which update refills in place rather than replacing.
        return requestList.size();
    }

    /**
     * Refills the held list, which the caller passed in and still indexes, with a copy of the new
     * rows, so passing that same list object keeps its rows.
     */
    public void update(List<MyRequestDto> myRequestDtoList) {
        // The copy is taken before clear: when the argument is the held list itself, clearing
        // first would empty it, and addAll would then add nothing.
        List<MyRequestDto> rows = new ArrayList<>(myRequestDtoList);
        requestList.clear();
        requestList.addAll(rows);
        // Rebinds every row, since no finer-grained change notice is sent.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the stable ID that the constructor turns on.
        return position;
    }

    /**
     * Caches a row's child views once for each inflated card_layout row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivRequestpic;
        public TextView tvName;
        public TextView tvStatus;
        public TextView tvMobile;
        public TextView tvAddress;
        public TextView tvDate;
        public TextView tvCancel;
        /**
         * The row's SwipeLayout, which is closed on each bind and enabled or disabled by status.
         */
        private SwipeLayout test_swipe_swipe;
        public RelativeLayout rlRequest;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivRequestpic = itemView.findViewById(R.id.iv_requestpic);
            this.tvName = itemView.findViewById(R.id.tv_name_request);
            this.tvStatus = itemView.findViewById(R.id.tv_status_request);
            this.tvMobile = itemView.findViewById(R.id.tv_mobile_request);
            this.tvAddress = itemView.findViewById(R.id.tv_address_request);
            this.tvDate = itemView.findViewById(R.id.tv_date_request);
            this.tvCancel = itemView.findViewById(R.id.tv_cancel_request);
            this.test_swipe_swipe = itemView.findViewById(R.id.test_swipe_swipe);
            this.rlRequest = itemView.findViewById(R.id.rl_request);
        }
    }
}
