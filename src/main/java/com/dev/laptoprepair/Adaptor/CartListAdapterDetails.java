/*
 * Shows each CartItemListDTO of the cart as a read-only detail card with its name, price, a
 * quantity label and an image, and binds no tap handling. Rows come straight from the list given
 * to the two-argument constructor. Images load through Picasso from AppSession's product base path
 * joined to the item's image name, with the noimage drawable as fallback.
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

public class CartListAdapterDetails extends RecyclerView.Adapter<CartListAdapterDetails.MyViewHolder> {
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
     * This constructor leaves cartItems, utilities and appSession null, so binding and getItemCount
     * need the two-argument constructor.
     */
    public CartListAdapterDetails(Context context, int itemCount) {
        this.context = context;
        this.itemCount = itemCount;
    }

    /**
     * The caller's list reference is kept rather than copied, so the caller's later changes appear
     * after it notifies the adapter.
     */
    public CartListAdapterDetails(Context context, ArrayList<CartItemListDTO> cartItems) {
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
    public CartListAdapterDetails.MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Detail rows use the card_adapter_detail layout instead of the cart's editable card
        // layout.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_adapter_detail, parent, false);
        return new CartListAdapterDetails.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Name, price and quantity are each written only when non-null; a recycled card keeps its
        // earlier text for any field that is null.
        if (cartItems.get(position).getProductName() != null)
            holder.tvnameofproduct.setText(utilities.getUpperCaseFirstChar(cartItems.get(position).getProductName()));
        if (cartItems.get(position).getProductPrice() != null)

            holder.tvrs.setText("Rs. " + cartItems.get(position).getProductPrice());
        if (cartItems.get(position).getNoOfProducts() != null)
            holder.tv_quantity.setText("Qty - " + cartItems.get(position).getNoOfProducts());

        // The URL is built as base + "/" + image name and resized to 96x96; without a name the
        // noimage drawable is center-cropped to 90x90.
        if (cartItems.get(position).getProductImage() != null) {
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getProduct() + "/" + cartItems.get(position).getProductImage()).resize(96, 96)
                    .error(R.drawable.noimage).
                    into(holder.ivcartimage);
        } else {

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
        // The row count follows the list, so an empty cart shows no rows.
        return cartItems.size();

    }

    /**
     * The holder looks up the image, price, quantity, name and the plus and minus icons once per
     * inflated card; binding writes only the first four.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPlus, ivMinus, ivDelete;
        private ImageView ivcartimage;
        public TextView tvrs, tvnameofproduct, tvItemsCount, tv_quantity;

        public MyViewHolder(View view) {
            super(view);
            ivcartimage = view.findViewById(R.id.iv_cart_image);
            tvrs = view.findViewById(R.id.tv_rs);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tvnameofproduct = view.findViewById(R.id.tv_name_of_image);
            ivPlus = view.findViewById(R.id.iv_plus);
            ivMinus = view.findViewById(R.id.iv_minus);
        }
    }
}
