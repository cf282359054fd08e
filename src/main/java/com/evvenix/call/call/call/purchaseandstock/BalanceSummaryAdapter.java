/*
 * Shows a list of BalanceSummaryItem values as rows of item_balance_summary in a RecyclerView.
 * Each ViewHolder looks up its six TextViews once, and onBindViewHolder fills them with a 1-based
 * serial number and the item's five strings. The caller's list reference is kept, so later edits
 * appear only after a notify call.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BalanceSummaryAdapter extends RecyclerView.Adapter<BalanceSummaryAdapter.ViewHolder> {

    private List<BalanceSummaryItem> list;

    public BalanceSummaryAdapter(List<BalanceSummaryItem> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false gives the row the parent's layout params without attaching it, because
        // RecyclerView adds rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_balance_summary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BalanceSummaryItem item = list.get(position);

        // String.valueOf avoids setText(int), which would read the number as a resource id.
        // Position 0 shows "1".
        holder.tv_sl_no.setText(String.valueOf(position + 1));
        holder.tv_product_name.setText(item.product_name);
        holder.tv_open_balance.setText(item.open_balance);
        holder.tv_received_from.setText(item.received_from);
        holder.tv_issued_to.setText(item.issued_to);
        holder.tv_close_balance.setText(item.close_balance);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_sl_no, tv_product_name, tv_open_balance,
                tv_received_from, tv_issued_to, tv_close_balance;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_sl_no = itemView.findViewById(R.id.tv_sl_no);
            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            tv_open_balance = itemView.findViewById(R.id.tv_open_balance);
            tv_received_from = itemView.findViewById(R.id.tv_received_from);
            tv_issued_to = itemView.findViewById(R.id.tv_issued_to);
            tv_close_balance = itemView.findViewById(R.id.tv_close_balance);
        }
    }
}
