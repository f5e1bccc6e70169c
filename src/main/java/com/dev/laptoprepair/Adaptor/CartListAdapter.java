/*
 * Shows each CartItemListDTO of a shopping cart as one card with its name, price, count and image,
 * and sends taps on the plus, minus and delete icons to three callbacks from the caller. Each
 * callback is wrapped in an OnItemClickListener that carries the row's position at bind time. The
 * adapter never edits cartItems, so the caller decides what a tap does, changes the list and
 * notifies the adapter. Image URLs join the product base path held in AppSession to the item's
 * image name, and Picasso loads them into the row.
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
import com.dev.laptoprepair.dto.CartItemListDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.MyViewHolder> {
    Context context;
    public static TextView textView;
    View view;
    int itemCount = 1;
    ArrayList<CartItemListDTO> cartItems;
    Utilities utilities;
    AppSession appSession;
    OnItemClickListener.OnItemClickCallback onClickPlus;
    OnItemClickListener.OnItemClickCallback onClickMinus;
    OnItemClickListener.OnItemClickCallback onClickDelete;
    ArrayList<String> arrayList;

    /**
     * Only the five-argument constructor sets cartItems, utilities and appSession, which binding and
     * getItemCount read; with this one those fields stay null.
     */
    public CartListAdapter(Context context, int itemCount) {
        this.context = context;
        this.itemCount = itemCount;
    }

    /**
     * The caller's list reference is kept, not copied, so changes the caller makes to that list
     * show once it notifies this adapter.
     */
    public CartListAdapter(Context context, ArrayList<CartItemListDTO> cartItems, OnItemClickListener.OnItemClickCallback onClickPlus,
                           OnItemClickListener.OnItemClickCallback onClickMinus, OnItemClickListener.OnItemClickCallback onClickDelete) {
        this.cartItems = cartItems;
        this.context = context;
        this.onClickPlus = onClickPlus;
        this.onClickMinus = onClickMinus;
        this.onClickDelete = onClickDelete;
        this.utilities = Utilities.getInstance(context);
        this.appSession = new AppSession(context);

        Log.i(this.getClass().getName(), "RebatesListDTO ");
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The view field is overwritten by every inflated card, so it only ever holds the last one
        // created.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Name and price are set only when non-null; a recycled holder otherwise keeps the text of
        // the row it showed before.
        if (cartItems.get(position).getProductName() != null)
            holder.tvnameofproduct.setText(utilities.getUpperCaseFirstChar(cartItems.get(position).getProductName()));
        if (cartItems.get(position).getProductPrice() != null)
            holder.tvrs.setText("Rs. " + cartItems.get(position).getProductPrice());
        // Appending "" turns the count into text, because TextView.setText with an int would treat
        // the number as a string resource id.
        holder.tvItemsCount.setText(cartItems.get(position).getNoOfProducts() + "");
        // Each listener keeps the position it was bound with, so after items are inserted or
        // removed the callbacks get current indexes only once rows are bound again, for example
        // after notifyDataSetChanged.
        holder.ivPlus.setOnClickListener(new OnItemClickListener(position, onClickPlus));
        holder.ivMinus.setOnClickListener(new OnItemClickListener(position, onClickMinus));
        holder.ivDelete.setOnClickListener(new OnItemClickListener(position, onClickDelete));

        // The URL is the base path, a "/", then the image name, so base "b" and name "a.jpg" give
        // "b/a.jpg"; the image is resized to 96x96 and noimage is shown if the load fails.
        if (cartItems.get(position).getProductImage() != null) {
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getProduct() + "/" + cartItems.get(position).getProductImage()).resize(96, 96)
                    .error(R.drawable.noimage).
                    into(holder.ivcartimage);
        } else {

            // With no image name, the noimage drawable itself is loaded, scaled to 90x90 and
            // center-cropped.
            Picasso.with(context)
                    .load(R.drawable.noimage)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage)
                    .into(holder.ivcartimage);
        }

    }

    @Override
    public int getItemCount() {
        // The row count always follows cartItems.
        return cartItems.size();

    }

    /**
     * Each holder looks up the card's views once, so binding a recycled card does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPlus, ivMinus, ivDelete;
        private ImageView ivcartimage;
        public TextView tvrs, tvid, tvnameofproduct, tvItemsCount;

        public MyViewHolder(View view) {
            super(view);
            ivcartimage = view.findViewById(R.id.iv_cart_image);
            tvrs = view.findViewById(R.id.tv_rs);
            tvnameofproduct = view.findViewById(R.id.tv_name_of_image);
            ivPlus = view.findViewById(R.id.iv_plus);
            ivMinus = view.findViewById(R.id.iv_minus);
            ivDelete = view.findViewById(R.id.iv_delete_image);
            tvItemsCount = view.findViewById(R.id.tv_ItemsCount);
        }
    }
}
