/*
 * Lists stock balance per shop and product from table_layout3, one row per Alldata entry, binding
 * serial number, shop, product and balance as plain text. The edit button opens MainActivity with
 * that row's shop name and product name plus a page marker. The row is identified by that pair
 * rather than by a code.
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

import java.util.List;

public class Adapter2 extends RecyclerView.Adapter<Adapter2.ViewHolder>{
    List<Alldata> alldataList1;
    Context ctx;
    LayoutInflater inflater;
    Integer countList;


    public Adapter2(Context context, List<Alldata> alldataList)
    {
        this.inflater=LayoutInflater.from(context);
        this.alldataList1=alldataList;
        this.ctx=context;
    }

    @Override
    public Adapter2.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View v=inflater.inflate(R.layout.table_layout3,parent,false);
        v.setBackgroundColor(ctx.getResources().getColor(R.color.colorGrey));
        return new Adapter2.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Adapter2.ViewHolder holder, final int position)
    {
        final Alldata alldata=alldataList1.get(position);
        holder.slno1.setText(alldata.getSlno());
        holder.shopname1.setText(alldata.getShopsname());
        holder.stock_productname.setText(alldata.getProductnames());
        holder.stockbalance.setText(alldata.getStockbalance());
        // Set again on every bind so that a reused holder sends the shop and product of the row it
        // now shows.
        holder.stock_edit_btn.setOnClickListener(view -> {
            String pagetype = "Stock_Valuation_Page";
            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("shopname",alldata.getShopsname());
            intent.putExtra("productname",alldata.getProductnames());
            // The page marker uses the key "pagetype3", separate from "pagetype1" and "pagetype2"
            // in the other lists.
            intent.putExtra("pagetype3", pagetype);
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
        public TextView slno1, shopname1,stock_productname,stockbalance;
        public ImageButton stock_edit_btn;

        /**
         * Views are found once per holder. The slno, his_shopname1 and his_stk_productname ids are
         * the same ones the valuation list looks up in its own layout.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            slno1=itemView.findViewById(R.id.slno);
            stock_productname=itemView.findViewById(R.id.his_stk_productname);
            shopname1=itemView.findViewById(R.id.his_shopname1);
            stockbalance=itemView.findViewById(R.id.his_stockbalance);
            stock_edit_btn=itemView.findViewById(R.id.his_stock_edit_btn);
        }
    }
}
