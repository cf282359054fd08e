/*
 * Fills a RecyclerView with purchase history rows, one table_layout1 row per Alldata entry in the
 * list given to the constructor. RecyclerView calls onCreateViewHolder to inflate a row and cache
 * its views in a ViewHolder, onBindViewHolder to copy one entry's fields into them, and
 * getItemCount to learn how many rows exist. Each row's edit button starts MainActivity with that
 * row's purchase code.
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

public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder>{
    /**
     * The list is stored by reference, not copied. getItemCount and onBindViewHolder read it
     * directly, so changes show only after the owner notifies the adapter.
     */
    List<Alldata> alldataList;
    Context ctx;
    LayoutInflater inflater;
    Integer countList;

    public Adapter(Context context, List<Alldata> alldataList)
    {
        this.inflater=LayoutInflater.from(context);
        this.alldataList=alldataList;
        this.ctx=context;
    }

    @Override
    public Adapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params, while RecyclerView still adds the row itself.
        View v=inflater.inflate(R.layout.table_layout1,parent,false);
        v.setBackgroundColor(ctx.getResources().getColor(R.color.colorGrey));
        return new Adapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Adapter.ViewHolder holder, final int position)
    {
        final Alldata alldata=alldataList.get(position);
        holder.purchasecode.setText(alldata.getPurchasecode());
        holder.shopname.setText(alldata.getShopname());
        holder.purchaseby.setText(alldata.getPurchaseby());
        holder.vendor_name.setText(alldata.getVendorname());
        holder.billno.setText(alldata.getBillno());
        holder.paymentstatus.setText(alldata.getPaystatus());
        holder.modeofpayment.setText(alldata.getModeofpayment());
        holder.paymentamt.setText(alldata.getPaymentamount());
        holder.reference.setText(alldata.getPaymentreference());
        holder.txndetails.setText(alldata.getTxndetails());
        // The pattern keeps exactly two decimals and no grouping, so 1234.5 shows as 1234.50 and 3
        // as 3.00. The total must parse as a number, or parseDouble throws NumberFormatException.
        DecimalFormat df2 = new DecimalFormat("0.00");
        Double totaltransaction = Double.parseDouble(alldata.getTotaltransaction());
        holder.total_transaction.setText(df2.format(totaltransaction));
        String getUpdate = alldata.getStockupdatestatus();
        String upd_status;
        // Only the exact string "0" reads as No. Any other value, such as "1", shows Yes.
        if (getUpdate.equals("0")) { upd_status = "No"; }
        else { upd_status = "Yes"; }
        holder.stkupd_status.setText(upd_status);
        holder.purchase_date.setText(alldata.getPurchasedate());

        // The listener is set again on every bind because holders are reused across positions. The
        // lambda captures this row's alldata, so a click opens the purchase shown now.
        holder.purchase_edit_btn.setOnClickListener(view -> {
            String purchasecode = alldata.getPurchasecode();
            String pagetype = "Purchase_Page";
            Intent intent = new Intent(ctx, MainActivity.class);
            // The purchase code goes under "code" and the page marker under "pagetype1"; the other
            // adapters in this package send different keys.
            intent.putExtra("code",purchasecode);
            intent.putExtra("pagetype1", pagetype);
            ctx.startActivity(intent);

        });
    }
    @Override
    public int getItemCount()
    {
        return alldataList.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView purchasecode, shopname, purchaseby, vendor_name, billno, paymentstatus;
        public TextView modeofpayment,paymentamt,reference,txndetails,total_transaction,stkupd_status,purchase_date;
        
        public ImageButton purchase_edit_btn;


        /**
         * Each view is looked up once when the holder is created, so binding a recycled row only
         * sets text.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            purchasecode=itemView.findViewById(R.id.his_purchasecode);
            shopname=itemView.findViewById(R.id.his_shopname);
            purchaseby=itemView.findViewById(R.id.his_purchaseby);
            vendor_name=itemView.findViewById(R.id.his_purchase_vendor_name);
            billno=itemView.findViewById(R.id.his_purchase_billno);
            paymentstatus=itemView.findViewById(R.id.his_purchase_paymentstatus);
            modeofpayment=itemView.findViewById(R.id.his_purchase_modeofpayment);
            paymentamt=itemView.findViewById(R.id.his_purchase_paymentamt);
            reference=itemView.findViewById(R.id.his_purchase_reference);
            txndetails=itemView.findViewById(R.id.his_purchase_txndetails);
            total_transaction=itemView.findViewById(R.id.his_purchase_total_transaction);
            stkupd_status=itemView.findViewById(R.id.his_purchase_stkupd_status);
            purchase_date=itemView.findViewById(R.id.his_purchase_date);
            purchase_edit_btn=itemView.findViewById(R.id.his_purchase_edit_btn);

        }
    }
}
