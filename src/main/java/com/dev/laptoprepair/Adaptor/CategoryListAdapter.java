/*
 * Lists HomeDto.Result categories as rows with a name and a thumbnail, and passes a tap on a row
 * to the caller's callback along with that row's position. update swaps in a list and redraws
 * every row. Thumbnails come from AppSession's category thumbnail base joined directly to the
 * image name, with Picasso drawing launcher-icon fallbacks.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.HomeDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    List<HomeDto.Result> categoryList;
    Context context;
    AppSession appSession;
    OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public CategoryListAdapter(List<HomeDto.Result> categoryList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        // Any exception while fields are set is printed and swallowed, leaving the adapter with
        // only the fields set before it was thrown.
        try {
            this.categoryList = categoryList;
            this.onItemClickCallback = onItemClickCallback;
            this.context = context;
            appSession = new AppSession(context);
            // Stable ids come from getItemId, which returns the position itself.
            setHasStableIds(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The whole row is clickable, and the callback receives the position the row was bound
        // with.
        holder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tvUser.setText(categoryList.get(position).getCategoryName());


        if (categoryList.get(position).getCategoryImage() != null) {
            // Base and image name are joined with no separator, so base "b/" and name "a.png" give
            // "b/a.png"; the base must end with a separator or the name must start with one.
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getCategoryThumbnail() +
                            categoryList.get(position).getCategoryImage())
                    .error(R.mipmap.ic_launcher).
                    into(holder.ivUserThumbnail);
            Log.i("dfg", "sfsdfd>>" + appSession.getUrls().getResult().getCategoryThumbnail()
                    + categoryList.get(position).getCategoryImage());
        } else {

           // A category with no image name shows the apple_service drawable, center-cropped to
           // 90x90.
           Picasso.with(context)
                   .load(R.drawable.apple_service)
                   .resize(90, 90)
                   .centerCrop()
                   .error(R.mipmap.ic_launcher)
                   .placeholder(R.mipmap.ic_launcher)
                   .into(holder.ivUserThumbnail);
        }

    }

    @Override
    public int getItemCount() {

        return categoryList.size();
    }

    /**
     * A new list replaces the old one, which is cleared first; the adapter's own list, changed by
     * the caller and passed in again, is kept and shown as it now is.
     */
    public void update(List<HomeDto.Result> categoryList) {
        if (this.categoryList != categoryList) this.categoryList.clear();
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {

        // The id equals the position, so id 3 always means whichever category sits at index 3.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivUserThumbnail;
        public TextView tvUser;

        public ViewHolder(View itemView) {

            super(itemView);

            ivUserThumbnail = itemView.findViewById(R.id.iv_userthubnail);
            tvUser = itemView.findViewById(R.id.tv_user);
        }
    }

}
