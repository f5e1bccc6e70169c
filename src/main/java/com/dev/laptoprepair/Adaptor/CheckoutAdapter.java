/*
 * Inflates checkout_adapter cards for a RecyclerView. The row count is fixed at two and binding
 * sets no view, so both rows show the layout exactly as inflated. The string list passed in is
 * stored, but the row count does not depend on it.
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
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.Utilities;

import java.util.ArrayList;

public class CheckoutAdapter extends RecyclerView.Adapter<CheckoutAdapter.MyViewHolder> {
    Context context;
    View view;
    ArrayList<String> arrayList;
    Utilities utilities;
    AppSession appSession;

    public CheckoutAdapter(Context context, ArrayList<String> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.utilities = Utilities.getInstance(context);
        this.appSession = new AppSession(context);

        // The log line is written once per adapter created.
        Log.i(this.getClass().getName(), "RebatesListDTO ");
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
    }

    @Override
    public int getItemCount() {
        // Always two rows, whatever the size of arrayList, including an empty or null list,
        // because this method never reads it.
        return 2;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMinus;
        private ImageView iv_check_image;
        TextView tv_cart_no, tvorange, tvgreen;

        /**
         * The holder looks up only the check image and the cart-number text.
         */
        public MyViewHolder(View view) {
            super(view);
            iv_check_image = view.findViewById(R.id.iv_check_image);
            tv_cart_no = view.findViewById(R.id.tv_cart_no);
        }
    }
}
