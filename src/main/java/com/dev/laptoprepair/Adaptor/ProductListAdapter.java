/*
 * Shows products as grid cells with a name, price, image and add-to-cart button, and narrows the
 * shown cells by a text query. The Filter from getFilter scans productList on a worker thread. In
 * publishResults it replaces filterList and redraws. Binding reads only filterList, so after
 * filtering both the row data and the positions given to callbacks refer to the narrowed list.
 * filterList is static, so all instances of this adapter share one shown list.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.ProductListDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * productList holds every product and filterList holds what is shown. Binding and the item
 * count read only filterList.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> implements Filterable {

    Context context;
    /**
     * Because it is static, each new adapter's constructor and each published filter result
     * replace it for every instance at once.
     */
    public static List<ProductListDto.Result> filterList;
    List<ProductListDto.Result> productList;
    OnItemClickListener.OnItemClickCallback onItemClickCallback, onClickAddToCart;
    AppSession appSession;

    /**
     * Both lists are stored as given, without copies. The first is the source the filter scans,
     * and the second is shown until a filter result replaces it.
     */
    public ProductListAdapter(List<ProductListDto.Result> productList, List<ProductListDto.Result> filterList, Context context, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onClickAddToCart) {
        super();
        try {
            this.context = context;
            appSession = new AppSession(context);
            this.productList = productList;
            this.filterList = filterList;
            this.onItemClickCallback = onItemClickCallback;
            this.onClickAddToCart = onClickAddToCart;
            setHasStableIds(true);
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A row click passes the product object itself, but an add-to-cart click passes only its
        // index in filterList. A receiver of that index must resolve it against the same filtered
        // list, not productList.
        holder.itemView.setOnClickListener(new OnItemClickListener(filterList.get(position), onItemClickCallback));
        holder.bAddToCart.setOnClickListener(new OnItemClickListener(position, onClickAddToCart));
        if (filterList.get(position).getProductName() != null) {
            holder.tvProductName.setText(filterList.get(position).getProductName());
            // All caps changes only the display; the stored name keeps its case.
            holder.tvProductName.setAllCaps(true);
        }
        if (filterList.get(position).getProductPrice() != null) {
            // The price's toString gets a "Rs. " prefix, so 1450 shows as "Rs. 1450".
            holder.tvProductPrice.setText("Rs. " + filterList.get(position).getProductPrice().toString());
        }

        // The image address is the session's product base path, then "/", then the file name,
        // drawn at 96 by 96 with noimage on error. Without a name, noimage itself is loaded and
        // cropped to 90 by 90.
        if (filterList.get(position).getProductImage() != null) {
            Picasso.with(context)
                    .load(appSession.getUrls().getResult().getProduct() + "/" + filterList.get(position).getProductImage())
                    .resize(96, 96)
                    .error(R.drawable.noimage)  //related to imageview
                    .into(holder.ivProductImage);
            Log.i("dfg", "sfsdfd>>" + appSession.getUrls().getResult().getCategory() + "/" + filterList.get(position).getProductImage());
        } else {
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
        return filterList.size();
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new Filter. Its methods read productList and write the static
        // filterList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the name or on the price's
                // text. For example "45" matches a price of 1450. An empty query puts back the
                // full list itself, not a copy. This runs on a worker thread, so the result is
                // kept apart from filterList, which the list reads, until publishResults.
                String key = charSequence.toString().toLowerCase();
                List<ProductListDto.Result> result;
                if (key.isEmpty()) {
                    result = productList;
                } else {
                    List<ProductListDto.Result> lstFiltered = new ArrayList<>();
                    for (ProductListDto.Result row : productList) {
                        // A product without a name or price is matched on what it has.
                        if ((row.getProductName() != null && row.getProductName().toLowerCase().contains(key))
                                || (row.getProductPrice() != null && row.getProductPrice().toString().toLowerCase().contains(key))) {
                            lstFiltered.add(row);
                        }
                    }
                    result = lstFiltered;
                }

                // count is filled in, but publishResults uses only values.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds only if values is an ArrayList. That is always true for
                // lstFiltered, but after an empty query it needs productList to be one too.
                filterList = (ArrayList<ProductListDto.Result>) filterResults.values;
                // A full data-set change is signalled because filtering can add or drop items
                // anywhere in the list.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvProductName, tvProductPrice;
        public ImageView ivProductImage;
        public Button bAddToCart;

        public ViewHolder(View view) {
            super(view);
            ivProductImage = view.findViewById(R.id.iv_product_image);
            tvProductName = view.findViewById(R.id.tv_product_name);
            tvProductPrice = view.findViewById(R.id.tv_product_price);
            bAddToCart = view.findViewById(R.id.b_addtocart);
        }
    }
}
