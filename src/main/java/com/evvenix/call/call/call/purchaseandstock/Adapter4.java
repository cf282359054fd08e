/*
 * Lists rows read from the Phy_ getters, one table_layout5 row per Alldata entry: serial number,
 * shop, stockby, location, product code and name, quantity and date. It has no edit button, so
 * binding only sets text and starts nothing. Location and product code treat the literal text
 * "null" as empty.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class Adapter4 extends RecyclerView.Adapter<Adapter4.ViewHolder>{
    /**
     * Taken by reference from the constructor, so the count and binding follow whatever the owner
     * puts in it.
     */
    List<Alldata> alldataList1;
    Context ctx;
    LayoutInflater inflater;
    Integer countList;


    public Adapter4(Context context, List<Alldata> alldataList)
    {
        this.inflater=LayoutInflater.from(context);
        this.alldataList1=alldataList;
        this.ctx=context;
    }

    @Override
    public Adapter4.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View v=inflater.inflate(R.layout.table_layout5,parent,false);
        v.setBackgroundColor(ctx.getResources().getColor(R.color.colorGrey));
        return new Adapter4.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Adapter4.ViewHolder holder, final int position)
    {
        final Alldata alldata=alldataList1.get(position);
        holder.slno.setText(alldata.getPhy_slno());
        holder.shopname1.setText(alldata.getPhy_shopname());
        holder.stockby.setText(alldata.getPhy_stk_entry_by());
        // Storage Location
        if (!alldata.getPhy_location().equals("null")) {
            holder.storageLocation.setText(alldata.getPhy_location());
        } else {
            holder.storageLocation.setText("");
        }
        holder.stk_productname.setText(alldata.getPhy_productname());
        // Quantity is shown as the string given, with no number formatting.
        holder.stock_quantity.setText(alldata.getPhy_qty());
        // Product code
        if (!alldata.getPhy_productcode().equals("null")) {
            holder.stk_productcode.setText(alldata.getPhy_productcode());
        } else {
            holder.stk_productcode.setText("");
        }
        holder.stock_date.setText(alldata.getPhy_entrydate());
    }
    @Override
    public int getItemCount()
    {
        return alldataList1.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView slno,shopname1,stockby,storageLocation,stk_productcode,stk_productname,stock_quantity,stock_date;

        /**
         * Eight text views are found once per holder; there is no button to look up.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);

            slno=itemView.findViewById(R.id.slno);
            shopname1=itemView.findViewById(R.id.his_shopname1);
            stockby=itemView.findViewById(R.id.his_stockby);
            storageLocation=itemView.findViewById(R.id.his_storageLocation);
            stk_productcode=itemView.findViewById(R.id.his_stk_productcode);
            stk_productname=itemView.findViewById(R.id.his_stk_productname);
            stock_quantity=itemView.findViewById(R.id.his_stock_quantity);
            stock_date=itemView.findViewById(R.id.his_stock_date);
        }
    }
}
