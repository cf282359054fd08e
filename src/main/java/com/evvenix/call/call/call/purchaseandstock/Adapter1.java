/*
 * Fills a RecyclerView with stock entry rows from table_layout2, using the same create, bind and
 * count cycle as the purchase list. Several fields can hold the literal text "null" for a missing
 * value, and binding shows those as blank cells. The edit button uses the stock code when present
 * and the purchase code otherwise. It sends that code with a page marker to MainActivity in an
 * Intent.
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

public class Adapter1 extends RecyclerView.Adapter<Adapter1.ViewHolder>{
    /**
     * Kept by reference from the constructor; the item count and binding both read this same list.
     */
    List<Alldata> alldataList1;
    Context ctx;
    LayoutInflater inflater;
    Integer countList;


    public Adapter1(Context context, List<Alldata> alldataList)
    {
        this.inflater=LayoutInflater.from(context);
        this.alldataList1=alldataList;
        this.ctx=context;
    }

    @Override
    public Adapter1.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        // Each newly created row gets the grey background; rebinding a recycled row does not
        // change it.
        View v=inflater.inflate(R.layout.table_layout2,parent,false);
        v.setBackgroundColor(ctx.getResources().getColor(R.color.colorGrey));
        return new Adapter1.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Adapter1.ViewHolder holder, final int position)
    {
        final Alldata alldata=alldataList1.get(position);
        // The comparison is with the four-letter string "null", not a Java null. A stock code of
        // "null" shows an empty cell, while any other text, including an empty string, is shown as
        // is.
        if (!alldata.getStockcode().equals("null")) {
            holder.stockcode.setText(alldata.getStockcode());
        } else {
            holder.stockcode.setText("");
        }
        if (!alldata.getStockpurchasecode().equals("null")) {
            holder.stock_purchasecode.setText(alldata.getStockpurchasecode());
        } else {
            holder.stock_purchasecode.setText("");
        }
        // Reference
        if (!alldata.getStockreference().equals("null")) {
            holder.stockreference.setText(alldata.getStockreference());
        } else {
            holder.stockreference.setText("");
        }
        // Storage Location
        if (!alldata.getStorageLocation().equals("null")) {
            holder.storageLocation.setText(alldata.getStorageLocation());
        } else {
            holder.storageLocation.setText("");
        } // Product code
        if (!alldata.getProductcode().equals("null")) {
            holder.stk_productcode.setText(alldata.getProductcode());
        } else {
            holder.stk_productcode.setText("");
        }
        // These fields are set without the "null" check used above, so their text reaches the
        // screen unchanged.
        holder.shopname1.setText(alldata.getShopname1());
        holder.stockby.setText(alldata.getStockby());
        holder.stock_resource_name.setText(alldata.getResourcename());
        holder.stockstatus.setText(alldata.getStockstatus());
        holder.stk_productname.setText(alldata.getProductname());
        holder.stock_quantity.setText(alldata.getQuantity());
        holder.stock_price.setText(alldata.getPrice());
        // Two fixed decimals without grouping: a total of 250 shows as 250.00 and 1999.5 as
        // 1999.50. A non-numeric total makes parseDouble throw NumberFormatException.
        DecimalFormat df = new DecimalFormat("0.00");
        double amt = Double.parseDouble(alldata.getStock_totalamt());
        holder.stock_totalamt.setText(df.format(amt));
        holder.stock_date.setText(alldata.getStockdate());
        holder.stock_edit_btn.setOnClickListener(view -> {
            String code1;
            // Worked case: stock code "null" with purchase code "P12" sends "P12", and stock code
            // "S7" sends "S7" whatever the purchase code is.
            if (!alldata.getStockcode().equals("null")) {
                code1 = alldata.getStockcode();
            } else {
                code1 = alldata.getStockpurchasecode();
            }
            String pagetype = "Stock_Page";
            Intent intent = new Intent(ctx, MainActivity.class);
            // The code travels under "stkcode" and the page marker under "pagetype2", keys
            // distinct from those the purchase list sends.
            intent.putExtra("stkcode",code1);
            intent.putExtra("pagetype2", pagetype);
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
        public TextView stockcode, stock_purchasecode,shopname1,stockby,stock_resource_name,stockreference;
        public TextView storageLocation,stockstatus, stk_productcode,stk_productname,stock_quantity,stock_price,stock_totalamt;
        public TextView stock_date;
        public ImageButton stock_edit_btn;

        /**
         * All fifteen views are found once here. onBindViewHolder relies on every id existing in
         * table_layout2, because findViewById returns null for an id the layout lacks.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);

            stockcode=itemView.findViewById(R.id.his_stockcode);
            stock_purchasecode=itemView.findViewById(R.id.his_stock_purchasecode);
            shopname1=itemView.findViewById(R.id.his_shopname1);
            stockby=itemView.findViewById(R.id.his_stockby);
            stock_resource_name=itemView.findViewById(R.id.his_stock_resource_name);
            stockreference=itemView.findViewById(R.id.his_stockreference);
            storageLocation=itemView.findViewById(R.id.his_storageLocation);
            stockstatus=itemView.findViewById(R.id.his_stockstatus);
            stk_productcode=itemView.findViewById(R.id.his_stk_productcode);
            stk_productname=itemView.findViewById(R.id.his_stk_productname);
            stock_quantity=itemView.findViewById(R.id.his_stock_quantity);
            stock_price=itemView.findViewById(R.id.his_stock_price);
            stock_totalamt=itemView.findViewById(R.id.his_stock_totalamt);
            stock_date=itemView.findViewById(R.id.his_stock_date);
            stock_edit_btn=itemView.findViewById(R.id.his_stock_edit_btn);
        }
    }
}
