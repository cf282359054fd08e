/*
 * Shows stock valuation rows from table_layout4: shop, product, balance, the average unit and
 * total cost, and the altered unit and total cost with its mode. Cost fields arrive as strings and
 * are parsed and shown with two decimals. The edit button sends these same fields, all but the
 * serial number, to stock_valuation_edit. It sends them as the unformatted strings, not the
 * displayed text.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.List;

public class Adapter3 extends RecyclerView.Adapter<Adapter3.ViewHolder>{
    List<Alldata> alldataList1;
    Context ctx;
    LayoutInflater inflater;
    Integer countList;


    public Adapter3(Context context, List<Alldata> alldataList)
    {
        this.inflater=LayoutInflater.from(context);
        this.alldataList1=alldataList;
        this.ctx=context;
    }

    @Override
    public Adapter3.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View v=inflater.inflate(R.layout.table_layout4,parent,false);
        v.setBackgroundColor(ctx.getResources().getColor(R.color.colorGrey));
        return new Adapter3.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Adapter3.ViewHolder holder, final int position)
    {
        final Alldata alldata=alldataList1.get(position);
        holder.slno1.setText(alldata.getSlno());
        holder.shopname1.setText(alldata.getShopsname());
        holder.stock_productname.setText(alldata.getProductnames());
        holder.stockbalance.setText(alldata.getStockbalance());
        // All four cost fields use the 0.00 pattern: 12.5 shows as 12.50 and 100 as 100.00. Each
        // string must be numeric. The first one that is not makes parseDouble throw
        // NumberFormatException, and the rest of the row is not bound.
        DecimalFormat df = new DecimalFormat("0.00");
        Double avg_unitcost = Double.parseDouble(alldata.getAvgunitcost());
        holder.avgunitcost.setText(df.format(avg_unitcost));
        Double avg_totalcost = Double.parseDouble(alldata.getAvgtotalcost());
        holder.avgtotalcost.setText(df.format(avg_totalcost));
        Double alter_unitcost = Double.parseDouble(alldata.getAlterunitcost());
        holder.alterunitcost.setText(df.format(alter_unitcost));
        Double alter_totalcost = Double.parseDouble(alldata.getAltertotalcost());
        holder.altertotalcost.setText(df.format(alter_totalcost));
        // The mode is shown as given, with no number formatting.
        holder.altermode.setText(alldata.getAltermode());
        holder.stock_edit_btn.setOnClickListener(view -> {
            Intent intent = new Intent(ctx, stock_valuation_edit.class);
            // NEW_TASK allows starting the activity from a context that is not an Activity.
            // CLEAR_TOP closes any activities above an already running stock_valuation_edit in its
            // task before it is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Raw strings are sent rather than the two-decimal text, so a cost of 12.5 arrives as
            // "12.5".
            intent.putExtra("shopname", alldata.getShopsname());
            intent.putExtra("productname", alldata.getProductnames());
            intent.putExtra("stockbalance", alldata.getStockbalance());
            intent.putExtra("avgunitcost", alldata.getAvgunitcost());
            intent.putExtra("avgtotalcost", alldata.getAvgtotalcost());
            intent.putExtra("alterunitcost", alldata.getAlterunitcost());
            intent.putExtra("altertotalcost", alldata.getAltertotalcost());
            intent.putExtra("altermode", alldata.getAltermode());
            ctx.startActivity(intent);
        });
    }
    @Override
    public int getItemCount()
    {
        return alldataList1.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView slno1, stock_productname,shopname1,stockbalance;
        public TextView avgunitcost,avgtotalcost,altermode,alterunitcost,altertotalcost;
        public ImageButton stock_edit_btn;

        /**
         * All ten views are looked up once here. The three altered-value ids must exist in
         * table_layout4, or the matching fields stay null.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);

            slno1=itemView.findViewById(R.id.slno);
            stock_productname=itemView.findViewById(R.id.his_stk_productname);
            shopname1=itemView.findViewById(R.id.his_shopname1);
            stockbalance=itemView.findViewById(R.id.his_stockbalance);
            avgunitcost=itemView.findViewById(R.id.his_avgunitcost);
            avgtotalcost=itemView.findViewById(R.id.his_avgtotalcost);
            altermode=itemView.findViewById(R.id.his_altered_mode);
            alterunitcost=itemView.findViewById(R.id.his_altered_unit_cost);
            altertotalcost=itemView.findViewById(R.id.his_altered_total_amount);
            stock_edit_btn=itemView.findViewById(R.id.his_stock_edit_btn);
        }
    }
}
