/*
 * Lists report entries in a RecyclerView. Each row shows a ReportModel title, and onBindViewHolder
 * gives it a click listener that starts a report activity chosen by the entry's id. Ids other than
 * "1" and "2" get a listener that does nothing. The list is held as passed, not copied.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds the stock report list to item_report. A tap on entry "1" opens the stock transaction
 * report, on entry "2" the stock balance report.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start the report activities.
     */
    private Context ctx;
    private List<ReportModel> list;

    public ReportAdapter(Context context, List<ReportModel> list) {
        this.ctx = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ReportModel report = list.get(position);
        holder.tvTitle.setText(report.title);
        // The listener captures this position's model, so a recycled holder gets a new listener on
        // each bind.
        holder.itemView.setOnClickListener(view -> {
            if (report.id.equals("1")) {
                ctx.startActivity(new Intent(ctx, StockTransactionReportActivity.class));
            } else if (report.id.equals("2")) {
                ctx.startActivity(new Intent(ctx, StockBalanceReportActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder and reused across binds.
         */
        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_report_title);
        }
    }
}
