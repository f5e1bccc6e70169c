/*
 * Shows NotificationDTO rows in a RecyclerView using notification_list_item. Each row has its
 * description with the first letter capitalised, a reformatted creation date and a background
 * colour chosen by read status. A click on a row goes to the constructor's callback with the row's
 * position, and update swaps in a new list and rebinds all rows.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.NotificationDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.OnItemClickListener.OnItemClickCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapterStaff extends RecyclerView.Adapter<NotificationAdapterStaff.ViewHolder> {
    Context context;
    List<NotificationDTO> notificationList;
    AppSession appSession;
    /**
     * Public, so it can be replaced; the listeners built at the next bind pick up the new
     * callback.
     */
    public OnItemClickCallback onItemClickCallback;

    public NotificationAdapterStaff(List<NotificationDTO> notificationList, Context context, OnItemClickCallback onItemClickCallback) {
        this.notificationList = notificationList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        appSession = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Capitalise the first letter of the description
        if (notificationList.get(position).getDescription() != null && !notificationList.get(position).getDescription().isEmpty()) {
            // Only the first character is upper-cased and the rest is kept as is. A one-character
            // description also works, because substring(1) then returns an empty string, and the
            // isEmpty test above keeps substring(0, 1) from throwing.
            holder.tvTitle.setText((notificationList.get(position).getDescription()).substring(0, 1).toUpperCase() + notificationList.get(position).getDescription().substring(1));
        }


        if (notificationList.get(position).getCreatedAt() != null) {
            // Parses yyyy-MM-dd hh:mm:ss and shows dd MMMM,yyyy with a trailing space; a string
            // that does not match only prints its trace and leaves the date view unchanged.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMMM,yyyy ");
            try {
                Date date = originalFormat.parse(notificationList.get(position).getCreatedAt());
                String formattedDate = targetFormat.format(date);
                holder.tvDate.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // read_status must be non-null here, since equals is called on it directly. Exactly "1"
        // gets app_gray_, and any other string gets greyDark.
        if (notificationList.get(position).getRead_status().equals("1")) {
            holder.ll_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.app_gray_));

        } else {
            holder.ll_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.greyDark));

        }

        // The listener is rebuilt on each bind, so a recycled row reports its current position.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }


    public void update(List<NotificationDTO> notificationDTOList) {
        // Empties the list object held so far, installs the passed list, and rebinds every row.
        notificationList.clear();
        notificationList = notificationDTOList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the stable item ID that the constructor turns on.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDate;
        public TextView tvTitle;
        private LinearLayout ll_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ll_bg = itemView.findViewById(R.id.ll_bg);
            this.tvDate = itemView.findViewById(R.id.tv_date);
            this.tvTitle = itemView.findViewById(R.id.tv_notification_title);
        }
    }
}
