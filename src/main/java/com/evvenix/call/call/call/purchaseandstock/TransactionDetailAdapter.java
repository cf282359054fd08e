/*
 * Shows a list of TransactionDetailItem records as rows of the item_transaction_details layout in
 * a RecyclerView. onCreateViewHolder inflates a row, and ViewHolder looks up its thirteen
 * TextViews once. onBindViewHolder then fills those views from the item at the given position. It
 * numbers rows from 1 and colours status, quantity and total green for an "Add" record, or red for
 * anything else. getItemCount reports zero for a null list, so no row is bound in that case.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TransactionDetailAdapter extends RecyclerView.Adapter<TransactionDetailAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list reference. Later edits to that list reach the
     * screen only after the adapter is notified of them.
     */
    private List<TransactionDetailItem> list;

    public TransactionDetailAdapter(List<TransactionDetailItem> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction_details, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TransactionDetailItem item = list.get(position);

        // The serial number is the position plus one, so the first row shows 1. It follows screen
        // order, not any value stored in the item.
        holder.tv_sl_no.setText(String.valueOf(position + 1));

        // Basic details
        holder.tv_shop_name.setText(item.getShopName());
        holder.tv_item_name.setText(item.getItemName());
        holder.tv_resource.setText(item.getResource());
        holder.tv_reference.setText(item.getReference());
        holder.tv_order_id.setText(item.getOrderId());
        holder.tv_product_code.setText(item.getProductCode());
        holder.tv_updated_by.setText(item.getUpdatedBy());
        holder.tv_date.setText(item.getStockUpdatedDate());

        // Numeric values
        holder.tv_qty.setText(String.valueOf(item.getQty()));
        // Price and total are strings and are shown exactly as received after a rupee sign and a
        // space, so "250.00" becomes the sign followed by " 250.00".
        holder.tv_price.setText("\u20b9 " + item.getPrice());
        holder.tv_total_amount.setText("\u20b9 " + item.getTotalAmount());

        // Stock status color logic
        if ("Add".equalsIgnoreCase(item.getStockStatus())) {
            // ADD
            holder.tv_status.setText("Add");
            holder.tv_status.setTextColor(Color.parseColor("#2E7D32"));

            holder.tv_qty.setTextColor(Color.parseColor("#2E7D32"));
            holder.tv_total_amount.setTextColor(Color.parseColor("#2E7D32"));

        } else {
            // REDUCE
            holder.tv_status.setText("Reduce");
            holder.tv_status.setTextColor(Color.parseColor("#C62828"));

            holder.tv_qty.setTextColor(Color.parseColor("#C62828"));
            holder.tv_total_amount.setTextColor(Color.parseColor("#C62828"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never calls list.get on it.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is found once in the constructor, so binding a recycled row does no further
         * findViewById lookups.
         */
        TextView tv_sl_no,
                tv_shop_name,
                tv_item_name,
                tv_resource,
                tv_reference,
                tv_order_id,
                tv_product_code,
                tv_updated_by,
                tv_status,
                tv_date,
                tv_qty,
                tv_price,
                tv_total_amount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_sl_no = itemView.findViewById(R.id.tv_sl_no);
            tv_shop_name = itemView.findViewById(R.id.tv_shop_name);
            tv_item_name = itemView.findViewById(R.id.tv_item_name);
            tv_resource = itemView.findViewById(R.id.tv_resource);
            tv_reference = itemView.findViewById(R.id.tv_reference);
            tv_order_id = itemView.findViewById(R.id.tv_order_id);
            tv_product_code = itemView.findViewById(R.id.tv_product_code);
            tv_updated_by = itemView.findViewById(R.id.tv_updated_by);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_qty = itemView.findViewById(R.id.tv_qty);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_total_amount = itemView.findViewById(R.id.tv_total_amount);
        }
    }
}
