/*
 * Keeps an editable list of bill line items for a point-of-sale screen and a running bill total
 * shown in a text view passed in at construction. Each row is a list of strings: name, quantity,
 * rate and product id, and its amount is quantity times rate. Adding, merging, editing in a popup
 * and deleting rows all route the amount change through calculateBill. calculateBill reads the
 * current total back from the text view, adjusts it, writes it out and sends both the total and
 * the whole row list to the listener. The total text must already hold a number, such as 0.00,
 * before the first row arrives.
 */
package com.evvenix.call.call.call.purchaseandstock.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.evvenix.call.call.call.purchaseandstock.Interface.InteractWithFragmentInterface;
import com.evvenix.call.call.call.purchaseandstock.R;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter2 extends RecyclerView.Adapter<RecyclerViewAdapter2.ViewHolder> {

    private Context context;
    /**
     * Rows in display order; each needs entries 0 to 3 (name, quantity, rate, product id), since
     * binding and lookup read them by index.
     */
    private ArrayList<ArrayList<String>> mData2;
    private LayoutInflater mInflater;
    /**
     * Receives the formatted total and the full row list after every successful total change.
     */
    InteractWithFragmentInterface mListener;

    /**
     * Holds the bill total as text; it is both the stored total and its display, so calculateBill
     * parses it on each change.
     */
    TextView bill_total_text_view;

    ProgressDialog dialog;
    public SharedPreferencesUserDetails userDetails;

    // the data argument is not used; the list starts empty
    public RecyclerViewAdapter2(Context context, List<String> data, View bill_total_text_view, InteractWithFragmentInterface mListener) {
        this.mInflater = LayoutInflater.from(context);
        mData2 = new ArrayList<>();
        this.context = context;
        this.bill_total_text_view = (TextView)bill_total_text_view;
        this.mListener = mListener;
    }


    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.custom_layout_pos_items, viewGroup, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each cell
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Quantity is shown to three decimals, rate and amount to two, while the row keeps its raw
        // strings. A row whose quantity or rate doesn't parse gets a blank amount.
        ArrayList<String> row_data = mData2.get(position);
        viewHolder.item_name_display.setText(row_data.get(0));
        try{
            double qty_double_value = Double.parseDouble(row_data.get(1));
            viewHolder.item_qty_display.setText(String.format(Locale.US, "%.3f",qty_double_value));

            double rate_double_value = Double.parseDouble(row_data.get(2));
            viewHolder.item_rate_display.setText(String.format(Locale.US, "%.2f",rate_double_value));

            double amt_double_value = Double.parseDouble(row_data.get(1))*Double.parseDouble(row_data.get(2));
            viewHolder.item_amt_display.setText(String.format("%.2f",amt_double_value));

            viewHolder.product_id_display.setText(row_data.get(3));
        }catch(Exception ex){
            viewHolder.item_amt_display.setText("");
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData2.size();
    }

    /**
     * Binds one row's views and owns that row's edit popup and delete button; it finds its row by
     * getAdapterPosition at tap time rather than by a stored index.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView item_qty_display,item_rate_display,item_name_display,item_amt_display,product_id_display;
        View view;
        PopupWindow popUp;
        boolean click = true;

        public ViewHolder(View itemView) {
            super(itemView);

            item_qty_display = itemView.findViewById(R.id.item_qty);
            item_rate_display = itemView.findViewById(R.id.item_rate);
            item_name_display = itemView.findViewById(R.id.item_name);
            item_amt_display = itemView.findViewById(R.id.item_amt);
            product_id_display = itemView.findViewById(R.id.product_id);

            view = itemView;
            popUp = new PopupWindow(context);
            LinearLayout mainLayout = new LinearLayout(context);

            view.findViewById(R.id.pos_card_view_item).setOnClickListener(mPopUpOpenListener);
            view.findViewById(R.id.delete_item).setOnClickListener(mDeleteItem);
        }

        private View.OnClickListener mPopUpOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        };

        private View.OnClickListener mDeleteItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A second tap while the row is being removed has no position.
                if (position == RecyclerView.NO_POSITION) return;
                try{
                    // The row's amount is taken off the total before the row is removed, while it
                    // can still be read. If it doesn't parse, the row is still removed but the
                    // total stays as it was.
                    double amt_double_value = Double.parseDouble(mData2.get(position).get(1))*Double.parseDouble(mData2.get(position).get(2));
                    calculateBill(amt_double_value,0,"subtract");
                }catch(Exception ex){}
                mData2.remove(position);
                notifyItemRemoved(position);
                // Rows after the removed one shift down by one, so they are rebound with their new
                // positions.
                notifyItemRangeChanged(position, mData2.size());
            }
        };

        private void showPopupMenu() {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(context.LAYOUT_INFLATER_SERVICE);

            // The popup fills the screen and is focusable (the last constructor argument), so its
            // text fields can take input.
            final View popupView = inflater.inflate(R.layout.pos_edit_items_popup, null);

            final PopupWindow popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            TextView edit_text_display_header = popupView.findViewById(R.id.edit_text_display_header);
            TextView product_name = popupView.findViewById(R.id.pos_edit_text1);
            TextInputEditText product_qty = popupView.findViewById(R.id.pos_edit_text2);
            TextInputEditText product_rate = popupView.findViewById(R.id.pos_edit_text3);
            TextInputEditText product_amt = popupView.findViewById(R.id.pos_edit_text4);

            // Starting values come from the row's displayed text, not from mData2, so quantity
            // arrives already formatted, e.g. 2.000.
            TextView item_name = view.findViewById(R.id.item_name);
            String item_name_string = item_name.getText().toString();
            TextView item_qty = view.findViewById(R.id.item_qty);
            String item_qty_string = item_qty.getText().toString();
            TextView item_rate = view.findViewById(R.id.item_rate);
            String item_rate_string = item_rate.getText().toString();

            TextView view_amt = view.findViewById(R.id.item_amt);

            edit_text_display_header.setText(item_name_string);

            product_name.setText(item_name_string);
            product_qty.setText(item_qty_string);
            product_rate.setText(item_rate_string);



            try{
                // The amount field is only a preview of quantity times rate; saving recomputes the
                // amount from the stored strings.
                product_amt.setText(String.format("%.2f",Double.parseDouble(product_qty.getText().toString())*Double.parseDouble(product_rate.getText().toString())));
            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(context, "Please enter valid Quantity and Rate", Toast.LENGTH_SHORT).show();
            }

            // Each keystroke in quantity or rate recomputes the preview, so emptying a field
            // briefly shows the invalid-value toast.
            product_qty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        product_amt.setText(String.format("%.2f",Double.parseDouble(product_qty.getText().toString())*Double.parseDouble(product_rate.getText().toString())));
                    }catch (Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(context, "Please enter valid Quantity and Rate", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            product_rate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try{
                        product_amt.setText(String.format("%.2f",Double.parseDouble(product_qty.getText().toString())*Double.parseDouble(product_rate.getText().toString())));
                    }catch (Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(context, "Please enter valid Quantity and Rate", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            popupView.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupView.findViewById(R.id.popup_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when Save is tapped, so it matches the row's current
                    // place even if rows above it were added or removed while the popup was open.
                    int position = getAdapterPosition();
                    // matches("") is true only for an empty string. The name must be non-empty,
                    // and rate and quantity must both parse as numbers above zero.
                    if(!product_name.getText().toString().matches("") && !product_rate.getText().toString().matches("") && isPositive(product_rate.getText().toString()) && !product_qty.getText().toString().matches("") && isPositive(product_qty.getText().toString())){
                        double qty = Double.parseDouble(product_qty.getText().toString());
                        double rate = Double.parseDouble(product_rate.getText().toString());
                        DecimalFormat precision = new DecimalFormat("#.##");
                        ArrayList <String> temp_update_list = new ArrayList<>();
                        temp_update_list.add(product_name.getText().toString());
                        // Quantity and rate are stored as typed, not reformatted; onBindViewHolder
                        // formats them on display.
                        temp_update_list.add(product_qty.getText().toString());
                        temp_update_list.add(product_rate.getText().toString());

                        double old_amt_double_value = 0,new_amt_double_value;
                        try{
                            // The old amount is read before the row is replaced, so the total can
                            // drop the old line and add the new one.
                            old_amt_double_value = Double.parseDouble(mData2.get(position).get(1))*Double.parseDouble(mData2.get(position).get(2));
                            double next_amt_double_value = Double.parseDouble(String.format(Locale.US, "%.2f",qty*rate));
                            // The product id is carried over from the row's display, so the edited
                            // row stays findable by existsInDataset.
                            temp_update_list.add(product_id_display.getText().toString());


                        }catch(Exception ex){}
                        mData2.set(position,temp_update_list);
                        notifyItemChanged(position);
                        try{
                            new_amt_double_value = Double.parseDouble(mData2.get(position).get(1))*Double.parseDouble(mData2.get(position).get(2));
                            // For example, a row going from 2 x 5 to 3 x 5 with a total of 25.00
                            // gives 25.00 - 10.00 + 15.00 = 30.00.
                            calculateBill(new_amt_double_value,old_amt_double_value,"edit");

                        }catch(Exception ex){}
                        hideKeybord(v);
                        popupWindow.dismiss();
                    }else{
                        Toast.makeText(context, "Value cannot be empty", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }


        // returns true when the value parses and is greater than zero
        public boolean isPositive(String num){
            // Anything that doesn't parse gives false. NaN parses but fails n > 0, so it also
            // gives false, as do 0 and negatives.
            double n;
            try{
                n = Double.parseDouble(num);
            } catch (Exception ex){
                return false;
            }
            if(n > 0){
                return true;
            }else{
                return false;
            }
        }




        void hideKeybord(View v){
            // A failure to hide the keyboard is logged, not thrown, so the popup still closes.
            try{
                InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }catch (Exception ex){


                Log.e(VolleyLog.TAG, "Exception: "+ex.getMessage());

            }

        }


    }

    /**
     * Returns the index of the first row whose product id equals value, or -1 when value is empty
     * or nothing matches. Rows with a null id are skipped, and value itself must not be null,
     * since matches is called on it.
     */
    public int existsInDataset(String value){
        Log.e(VolleyLog.TAG, "value 1234 : "+value );
        if(value.matches("")){
            return -1;
        }else{
            for(ArrayList<String> row:mData2){
                if(row.get(3)!=null && row.get(3).equals(value)){
                    return mData2.indexOf(row);
                }
            }
            return -1;
        }
    }

    /**
     * addData needs entries 0 to 3 like any row, since its entry 3 is looked up right away.
     */
    public void addDataToRecycler(ArrayList<String> addData){
        Log.e(VolleyLog.TAG, "DataSet: "+addData );
        int i = existsInDataset(addData.get(3));
        Log.e(VolleyLog.TAG, "DataSet: i "+i );
        if(i!=-1){

            // A product that is already listed is merged: its quantity grows by the incoming
            // quantity, while its name, rate and id are kept. For example, 2.000 plus 1 gives
            // 3.000 at the stored rate.
            ArrayList<String> temp_update_list = new ArrayList<>();
            temp_update_list.add(mData2.get(i).get(0));
            try{
                double qty_double_value = Double.parseDouble(addData.get(1));
                double qty_new = Double.parseDouble(mData2.get(i).get(1))+qty_double_value;
                temp_update_list.add(String.format(Locale.US, "%.3f",qty_new));
                temp_update_list.add(mData2.get(i).get(2));
                temp_update_list.add(mData2.get(i).get(3));

                // The old amount is read before the row is replaced, so the total changes only by
                // the added quantity times the stored rate.
                double old_amt_double_value = Double.parseDouble(mData2.get(i).get(1))*Double.parseDouble(mData2.get(i).get(2));
                double next_amt_double_value = Double.parseDouble(String.format(Locale.US, "%.2f",qty_new*Double.parseDouble(addData.get(2))));

                mData2.set(i,temp_update_list);
                notifyItemChanged(i);
                double new_amt_double_value = Double.parseDouble(mData2.get(i).get(1))*Double.parseDouble(mData2.get(i).get(2));
                calculateBill(new_amt_double_value,old_amt_double_value,"edit");

            }catch(Exception ex){}
        }else{
            // A new product goes to the top of the list, and its full amount is added to the
            // total.
            mData2.add(0,addData);
            notifyDataSetChanged();
            try{
                double amt_double_value = Double.parseDouble(addData.get(1))*Double.parseDouble(addData.get(2));
                calculateBill(amt_double_value,0,"add");
            }catch(Exception ex){}
        }

    }

    public void clearAllData(){
        // The size is taken before clearing, so the removal notice covers every old row. The bill
        // total text is not changed here.
        int size = mData2.size();
        mData2.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * operation is one of add, subtract or edit; any other string changes nothing. For add and
     * subtract, old_amt is ignored.
     */
    private void calculateBill(double bill_value, double old_amt, String operation){
        // Amounts count to the cent, as the rows show them, so the total stays their sum and the
        // last row's amount is never above it.
        bill_value = Double.parseDouble(String.format(Locale.US, "%.2f",bill_value));
        old_amt = Double.parseDouble(String.format(Locale.US, "%.2f",old_amt));
        switch (operation){
            case "add":
                try{
                    // If the total text doesn't parse, a toast is shown and the total, the list
                    // and the listener are all left as they were.
                    double old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    // For example, a total of 10.00 plus a 1.5 x 4 row gives 16.00.
                    double new_bill_amt = old_bill_amt+bill_value;
                    bill_total_text_view.setText(String.format(Locale.US, "%.2f",new_bill_amt));

                    //Interface
                    mListener.sendFragmentData2(String.format(Locale.US, "%.2f",new_bill_amt));
                    Log.e(VolleyLog.TAG, "Dataset_add: "+mData2 );
                    mListener.sendData2(mData2);
                }catch(Exception ex){
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }

                break;

            case "subtract":
                try{
                    double old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    // An amount larger than the current total is not taken off, so the total never
                    // goes below zero; the listener is then not called.
                    if(old_bill_amt>=bill_value){
                        double new_bill_amt = old_bill_amt-bill_value;
                        bill_total_text_view.setText(String.format(Locale.US, "%.2f",new_bill_amt));

                        //Interface
                        mListener.sendFragmentData2(String.format(Locale.US, "%.2f",new_bill_amt));
                        mListener.sendData2(mData2);
                    }
                }catch(Exception ex){
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }
                break;

            case "edit":
                try{
                    double old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    // The old amount is taken off only when it is not negative and does not exceed
                    // the total; otherwise the edit leaves the total unchanged.
                    if(old_amt>=0 && old_bill_amt>=old_amt){
                        double temp_bill_amt = old_bill_amt-old_amt;
                        double new_bill_amt = temp_bill_amt+bill_value;

                        bill_total_text_view.setText(String.format(Locale.US, "%.2f",new_bill_amt));

                        //Interface
                        mListener.sendFragmentData2(String.format(Locale.US, "%.2f",new_bill_amt));
                        mListener.sendData2(mData2);
                    }
                }catch(Exception ex){
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }



}
