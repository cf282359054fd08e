/*
 * Shows a list of TransactionSummaryItem records as rows of the item_transaction_summary layout in
 * a RecyclerView. onCreateViewHolder inflates a row and ViewHolder caches its six TextViews.
 * onBindViewHolder writes the row number, shop, date range, item count and transaction count for
 * the item at that position. A null list counts as empty.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TransactionSummaryAdapter extends RecyclerView.Adapter<TransactionSummaryAdapter.ViewHolder> {

    private List<TransactionSummaryItem> list;

    public TransactionSummaryAdapter(List<TransactionSummaryItem> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to parent.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction_summary, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TransactionSummaryItem item = list.get(position);

        // Rows are numbered from 1 by screen position, so position 0 shows "1".
        holder.tv_sl_no.setText(String.valueOf(position + 1));
        holder.tv_shop_name.setText(item.getShopName());
        holder.tv_from_date.setText(item.getFromDate());
        holder.tv_to_date.setText(item.getToDate());
        // Both counts go through String.valueOf because setText(int) would look them up as string
        // resource ids.
        holder.tv_no_of_items.setText(String.valueOf(item.getNoOfItems()));
        holder.tv_total_transactions.setText(String.valueOf(item.getTotalTransactions()));
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list keeps onBindViewHolder from ever indexing into it.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per holder in the constructor and reused each time the row is rebound.
         */
        TextView tv_sl_no,
                tv_shop_name,
                tv_from_date,
                tv_to_date,
                tv_no_of_items,
                tv_total_transactions;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_sl_no = itemView.findViewById(R.id.tv_sl_no);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            tv_from_date = itemView.findViewById(R.id.tv_from_date);
            tv_to_date = itemView.findViewById(R.id.tv_to_date);
            tv_no_of_items = itemView.findViewById(R.id.tv_no_of_items);
            tv_total_transactions = itemView.findViewById(R.id.tv_total_transactions);
        }
    }
}
