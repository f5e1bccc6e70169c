/*
 * Shows invoice lines, with each GetInvoiceDto as a row holding its item name and amount. The
 * adapter works on the list object the caller passed to the constructor. update refills that same
 * object and redraws, so the caller's list and the rows on screen stay in step.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.GetInvoiceDto;
import com.dev.laptoprepair.util.AppSession;

import java.util.ArrayList;
import java.util.List;

public class InvoiceRowAdapter extends RecyclerView.Adapter<InvoiceRowAdapter.ViewHolder> {
    List<GetInvoiceDto> invoiceRows;
    Context context;
    AppSession appSession;

    public InvoiceRowAdapter(Context context, List<GetInvoiceDto> invoiceRows) {
        this.invoiceRows = invoiceRows;
        this.context = context;
        appSession = new AppSession(context);
        // Stable ids are row positions, as returned by getItemId.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_row_user, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Amount and name are written only when non-null; otherwise a recycled row keeps the text
        // it showed before.
        if (invoiceRows.get(position).getAmount() != null)
            holder.tvItemPrice.setText(invoiceRows.get(position).getAmount().toString());
        if (invoiceRows.get(position).getItemName() != null)
            holder.tvItemName.setText(invoiceRows.get(position).getItemName());
    }

    @Override
    public int getItemCount() {
        return invoiceRows.size();
    }

    /**
     * The held list, which the caller passed in, is refilled with a copy of the new rows, so
     * passing that same list object keeps its rows.
     */
    public void update(List<GetInvoiceDto> invoiceRows) {
        // The copy is made first because, when the argument is the held list itself, clear would
        // empty it before addAll reads it.
        List<GetInvoiceDto> rows = new ArrayList<>(invoiceRows);
        this.invoiceRows.clear();
        this.invoiceRows.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot in the list, not a particular invoice line.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvItemPrice;
        public TextView tvItemName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItemPrice = itemView.findViewById(R.id.tv_itemprice);
            tvItemName = itemView.findViewById(R.id.tv_itemname);
        }
    }
}
