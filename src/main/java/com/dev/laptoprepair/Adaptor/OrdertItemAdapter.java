/*
 * Binds order line items, each with a product name, price, quantity and image name, into
 * RecyclerView rows. The constructor keeps the list by reference, onCreateViewHolder inflates a
 * row, and MyViewHolder caches its views. onBindViewHolder then fills those views from the list
 * entry at the same index. update swaps in a new list and redraws every row, and getItemCount and
 * getItemId both follow whichever list is current.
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
import com.dev.laptoprepair.dto.OrderDetailsDTO;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrdertItemAdapter extends RecyclerView.Adapter<OrdertItemAdapter.MyViewHolder> {

    int minteger = 0;
    List<OrderDetailsDTO> itemList;
    Context context;
    TextView tvItemsCount;
    Utilities utilities;
    View view;
    AppSession appSession;

    /**
     * The list is stored as given, not copied, so changes the caller makes show up after the next
     * notify call.
     */
    public OrdertItemAdapter(Context context, List<OrderDetailsDTO> itemList) {
        super();
        this.itemList = itemList;
        this.context = context;
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        setHasStableIds(true);
    }

    @Override
    public OrdertItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item_adapter, parent, false);

        return new OrdertItemAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrdertItemAdapter.MyViewHolder holder, final int position) {
        // Each field is written only when it is non-null, so a null value leaves whatever text the
        // recycled holder showed for an earlier row.
        if(itemList.get(position).getProductName() != null){
            holder.tvProductName.setText(utilities.getUpperCaseFirstChar(itemList.get(position).getProductName()));
        }
        if(itemList.get(position).getProductPrice() != null){
            // Price and quantity are shown through string concatenation, that is their toString
            // form, with no currency or formatting.
            holder.tvProductPrice.setText(itemList.get(position).getProductPrice()+"");
        }
        if(itemList.get(position).getQuantity() != null){
            holder.tvQuantity.setText(itemList.get(position).getQuantity()+"");
        }

        Log.i("dfg","sfsdfd>>"+appSession.getUrls().getResult().getProduct()+"/"+itemList.get(position).getProductImage());

        // The address is the session's product base path, then "/", then the file name, so base B
        // and name "x.png" give "B/x.png". A failed load shows the noimage drawable. With no name,
        // that drawable itself is loaded and cropped to 90 by 90.
        if(itemList.get(position).getProductImage() != null){
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getProduct()+"/"+itemList.get(position).getProductImage())
                    .resize(96, 96)
                    .error(R.drawable.noimage)  //related to imageview
                    .into(holder.ivProductImage);
        }else{
            Picasso.with(context)
                    .load(R.drawable.noimage)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage)  //related to imageview
                    .placeholder(R.drawable.noimage)
                    .into(holder.ivProductImage);
        }
    }

    @Override
    public int getItemCount() {

        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivPlus, ivMinus, ivProductImage ;
        public TextView tvProductName,tvProductPrice,tvQuantity;

        public MyViewHolder(View view) {
            super(view);
            ivPlus = view.findViewById(R.id.iv_plus);
            ivMinus = view.findViewById(R.id.iv_minus);
            tvProductName = view.findViewById(R.id.tv_product_name);
            tvProductPrice=view.findViewById(R.id.tv_product_price);
            tvQuantity=view.findViewById(R.id.tv_quantity);
            ivProductImage= view.findViewById(R.id.iv_product_image);

        }
    }
    /**
     * The held list is emptied in place before the field points at the new one, so other code
     * holding the old list sees it empty afterwards.
     */
    public void update( List<OrderDetailsDTO> itemList){
        this.itemList.clear();
        this.itemList=itemList;
        notifyDataSetChanged();
    }
    /**
     * Ids equal positions, so row 3 has id 3 whatever item it shows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
