/*
 * Lists a staff member's tasks as swipeable rows in a RecyclerView. Each bind formats the created
 * and start dates, upper-cases the first letter of the name and priority, colours the status text,
 * and sets the swipe menu by status: pending rows offer Start, in-process rows offer Complete, and
 * completed rows cannot be swiped. Four separate callbacks, each keyed by the row's position,
 * receive taps on the row body, the right arrow, the start or complete action and the cancel
 * action. The list given to the constructor is kept, not copied, until update replaces it.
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
import com.dev.laptoprepair.dto.TaskDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class TaskAdapterStaff extends RecyclerView.Adapter<TaskAdapterStaff.ViewHolder>  {
    List<TaskDTO> taskList ;
    Context context;
    /**
     * Each is wrapped, on every bind, in an OnItemClickListener that carries that row's position.
     */
    public OnItemClickListener.OnItemClickCallback onItemClickCallback,onRightArrowClick,onStartClick,onCancelClick;
    AppSession appSession;
    Utilities utilities;

    public TaskAdapterStaff(List<TaskDTO> taskList,Context context,OnItemClickListener.OnItemClickCallback onItemClickCallback,OnItemClickListener.OnItemClickCallback onRightArrowClick,
                            OnItemClickListener.OnItemClickCallback onStartClick,OnItemClickListener.OnItemClickCallback onCancelClick) {

        this.taskList = taskList;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.onRightArrowClick=onRightArrowClick;
        this.onStartClick=onStartClick;
        this.onCancelClick=onCancelClick;
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);

        // Ids come from getItemId and equal the position, so an id marks a slot rather than a
        // particular task.
        setHasStableIds(true);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.staff_task_list_item, parent, false);
        return new ViewHolder(v);

    }

    /**
     * Empties the list held until now, which is the constructor's object or the one from the last
     * update, then keeps data itself rather than a copy, so the caller's later edits to data show
     * on the next redraw.
     */
    public void update(List<TaskDTO> data) {

        taskList.clear();
        taskList = data;
        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder {


        public TextView tvCreatedDate,tv_task,tv_priority,tvStatus,tvDate,tvStart,tvCancel;
        public ImageView iv_right;

        private LinearLayout ll_top;
        private SwipeLayout test_swipe_swipe;

        public ViewHolder(View v) {
            super(v);
            iv_right = v.findViewById(R.id.iv_right);
            tvCreatedDate=v.findViewById(R.id.tv_created_date);
            tv_task=v.findViewById(R.id.tv_task);
            tv_priority=v.findViewById(R.id.tv_priority);
            tvStatus=v.findViewById(R.id.tv_status);
            tvDate=v.findViewById(R.id.tv_date);
            tvStart=v.findViewById(R.id.tv_start);
            tvCancel=v.findViewById(R.id.tv_cancel);

            ll_top = itemView.findViewById(R.id.ll_top);
            // The swipe layout and the row body are looked up from itemView, which is the same
            // view as v.
            test_swipe_swipe = itemView.findViewById(R.id.test_swipe_swipe);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {

        // Parses the stored text as year, month and day with a 12-hour clock time, then shows a
        // two-digit day, the full month name in the default locale, a comma, the year and a
        // trailing space. On a parse failure, or a null value, the view keeps whatever text the
        // recycled row showed before.
        if (taskList.get(position).getCreatedAt() != null) {
            final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM,yyyy ");

            try {
                String formattedDate = outputFormat.format(inputFormat.parse(taskList.get(position).getCreatedAt()));

                holder.tvCreatedDate.setText(formattedDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        if(taskList.get(position).getTaskName() != null)
        {
            // Upper-cases only the first character and keeps the rest as is. An empty string
            // stays empty.
            holder.tv_task.setText(utilities.getUpperCaseFirstChar(taskList.get(position).getTaskName()));
        }
        if(taskList.get(position).getPriority() != null)
        {
            holder.tv_priority.setText(utilities.getUpperCaseFirstChar(taskList.get(position).getPriority()));
        }
        // Only the three known status values set text and colour; any other value leaves the
        // previous row's status and colour showing.
        if(taskList.get(position).getStatus() != null)
        {
            if (taskList.get(position).getStatus().equals("pending")) {
                holder.tvStatus.setText("Pending");
                holder.tvStatus.setTextColor(Color.RED);
            }else if (taskList.get(position).getStatus().equals("completed"))

            {
                holder.tvStatus.setText("Completed");
                holder.tvStatus.setTextColor(Color.GREEN);

            }else if (taskList.get(position).getStatus().equals("inprocess"))
            {
                holder.tvStatus.setText("In process");
                holder.tvStatus.setTextColor(Color.BLUE);
            }

            // Every known status closes the swipe first, so a row recycled while open does not
            // appear open. Only completed rows have swiping turned off, and they leave the start
            // text as the recycled row had it.
            if(taskList.get(position).getStatus() != null)
            {
               if (taskList.get(position).getStatus().equals("pending")) {

                    holder.test_swipe_swipe.close();
                    holder.test_swipe_swipe.setSwipeEnabled(true);
                    holder.tvStart.setText("Start");

                }

                else  if (taskList.get(position).getStatus().equals("inprocess"))
                {

                    // This is the same view that reads Start for pending rows, so onStartClick
                    // receives both taps and only the row's status tells them apart.
                    holder.tvStart.setText("Complete");
                    holder.test_swipe_swipe.close();
                    holder.test_swipe_swipe.setSwipeEnabled(true);
                    Log.i(getClass().getName(), "status inprocess");
                }else if (taskList.get(position).getStatus().equals("completed"))
                {
                    Log.i(getClass().getName(), "status complete");
                    holder.test_swipe_swipe.close();
                    holder.test_swipe_swipe.setSwipeEnabled(false);
                }

            }

        }

        // Formatted the same way as the created date, into the date view, with the same fallback
        // on failure.
        if (taskList.get(position).getStartDate() != null) {

            final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM,yyyy ");

            try {
                String formattedDate = outputFormat.format(inputFormat.parse(taskList.get(position).getStartDate()));

                holder.tvDate.setText(formattedDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // Listeners are replaced on each bind so each carries the current row's position; taps on
        // the body, the arrow, the start or complete action and cancel each go to their own
        // callback.
        holder.ll_top.setOnClickListener(new OnItemClickListener(position,onItemClickCallback));
        holder.iv_right.setOnClickListener(new OnItemClickListener(position,onRightArrowClick));
        holder.tvStart.setOnClickListener(new OnItemClickListener(position,onStartClick));
        holder.tvCancel.setOnClickListener(new OnItemClickListener(position,onCancelClick));
    }

    @Override
    public int getItemCount() {

        // Reads the list currently held, which after update is the caller's data object.
        return taskList.size();
    }
}
