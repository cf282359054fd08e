/*
 * Holds a list of stock rows, each four strings in the order name, quantity, location and product
 * id, and shows them as cards. Tapping a card opens a full-screen popup filled from that card's
 * text views. Saving the popup replaces the row at the holder's current position and rebinds it.
 * Adding a row through addDataToRecycler merges it by name: a known name gets its quantity summed,
 * and a new one is put at the top. After an add, the list itself is passed to the listener through
 * sendData3.
 */
package com.evvenix.call.call.call.purchaseandstock.Utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.evvenix.call.call.call.purchaseandstock.Interface.InteractWithPhysicalStockInterface;
import com.evvenix.call.call.call.purchaseandstock.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter3 extends RecyclerView.Adapter<RecyclerViewAdapter3.ViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Row layout is index 0 name, 1 quantity, 2 location, 3 id; the merge in addDataToRecycler and
     * the bind both read all four entries.
     */
    public ArrayList<ArrayList<String>> mData3;
    ProgressDialog dialog;
    public SharedPreferencesUserDetails userDetails;
    public InteractWithPhysicalStockInterface mListener3; //send data to main file

    /**
     * The list always starts empty; rows arrive through addDataToRecycler.
     */
    public RecyclerViewAdapter3(Context context, List<String> data, InteractWithPhysicalStockInterface mListener3) {
        this.mInflater = LayoutInflater.from(context);
        this.mData3 = new ArrayList<>();
        this.context = context;
        this.mListener3 = mListener3;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.cust_layout_phy_stock_items, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        ArrayList<String> row_data = mData3.get(position);
        // Any exception, such as a row shorter than four entries, stops binding at that step, and
        // views not yet reached keep whatever they showed before.
        try{
            viewHolder.item_name_display.setText(row_data.get(0));
            viewHolder.item_location_display.setText(row_data.get(2));
            viewHolder.product_id_display.setText(row_data.get(3));
            // A quantity that is not a number, such as an empty one saved from the popup, is shown
            // as typed.
            viewHolder.item_qty_display.setText(row_data.get(1));
            double qty_double_value = Double.parseDouble(row_data.get(1));
            // The quantity is shown with three decimals, so "2" appears as "2.000". Locale.US keeps
            // the dot, because the edit popup saves the shown text back into the row.
            viewHolder.item_qty_display.setText(String.format (Locale.US, "%.3f", qty_double_value));
        } catch(Exception ignored) { }

    }

    @Override
    public int getItemCount() {
        return mData3.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        PopupWindow popUp;
        boolean click = true;
        TextView item_qty_display, item_location_display, item_name_display, product_id_display;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            item_qty_display = itemView.findViewById(R.id.item_qty);
            item_location_display = itemView.findViewById(R.id.item_location);
            item_name_display = itemView.findViewById(R.id.item_name);
            product_id_display = itemView.findViewById(R.id.product_id);
            view = itemView;

            popUp = new PopupWindow(context);
            new LinearLayout(context);
            // A tap anywhere on the card opens the edit popup for this row.
            itemView.findViewById(R.id.pos_card_view_item).setOnClickListener(mPopUpOpenListener);
            //delete item from bill
            itemView.findViewById(R.id.delete_item).setOnClickListener(mDeleteItem);

        }

        private View.OnClickListener mPopUpOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row already removed (a tap during its remove animation) has no position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                showPopupMenu();
            }
        };

        /**
         * The popup is filled from the card's displayed text, not from mData3, so the quantity it
         * shows is the formatted one, such as "2.000".
         */
        @SuppressLint("ClickableViewAccessibility")
        private void showPopupMenu() {
            LayoutInflater layoutInflater;
            View popupView;

            layoutInflater = (LayoutInflater) view.getContext().getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.phy_stk_edit_popup,null);
            // Built focusable so its text fields can take keyboard input.
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            final TextView edit_text_display_header = popupView.findViewById(R.id.edit_text_display_header);
            final TextView productid = popupView.findViewById(R.id.pos_edit_text1);
            final TextInputEditText product_address = popupView.findViewById(R.id.pos_edit_text2);
            final TextInputEditText product_qty = popupView.findViewById(R.id.pos_edit_text4);

            //get name of product in this view
            TextView item_name = view.findViewById(R.id.item_name);
            final String item_name_string = item_name.getText().toString();

            //get qty of product in this view
            TextView item_qty = view.findViewById(R.id.item_qty);
            final String item_qty_string = item_qty.getText().toString();

            //get location of product in this view
            TextView item_location = view.findViewById(R.id.item_location);
            final String item_storage_loc_string = item_location.getText().toString();

            //get id of product in this view
            TextView item_id = view.findViewById(R.id.product_id);
            final String item_id_string = item_id.getText().toString();

            //set edittext
            edit_text_display_header.setText(item_name_string);  //name of product
            product_qty.setText(item_qty_string);  //qty of product
            product_address.setText(item_storage_loc_string);  //location of product
            productid.setText(item_id_string);


        //close btn
        popupView.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //save btn
        popupView.findViewById(R.id.popup_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //bill update will take place here
                int position = getAdapterPosition();
                ArrayList<String> temp_update_list = new ArrayList<>();

                // The new row keeps the same four-entry order as addDataToRecycler. The name comes
                // from the header text.
                temp_update_list.add(edit_text_display_header.getText().toString());
                temp_update_list.add(product_qty.getText().toString());
                temp_update_list.add(product_address.getText().toString());
                temp_update_list.add(productid.getText().toString());
                // The text is stored as typed; onBindViewHolder reformats it only if it parses as
                // a number.
                mData3.set(position, temp_update_list);
                notifyItemChanged(position);

                hideKeybord(v);

                popupWindow.dismiss();
            }
        });

        }

        private View.OnClickListener mDeleteItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A second tap on a row being removed finds no position.
                if (position == RecyclerView.NO_POSITION) return;
                // After the removal, rows from this position on are rebound so their holders see
                // their new positions.
                mData3.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position,mData3.size());
            }
        };

        /**
         * Text that does not parse counts as zero, so "abc" and "0" give false and "0.5" gives
         * true.
         */
        public boolean isPositive(String str){
            double d = 0;
            try {
                d = Double.parseDouble(str);
            } catch (Exception ignore) {}
            return d > 0;
        }

        /**
         * Closes the soft keyboard for v's window; any failure is logged, not thrown.
         */
        void hideKeybord(View v) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                Log.e(VolleyLog.TAG, "Exception: " + e.getMessage());
            }
        }
    }


    /**
     * Returns the index of the first row whose name equals value exactly, or -1 if none does; an
     * empty value always gives -1. Rows with a null name are skipped, and value itself must not be
     * null.
     */
    public int existsInDataset(String value){
        int i = -1;
        Log.e(VolleyLog.TAG,"value 1234 : " +value);
        if (!value.matches("")){
            for (ArrayList<String> currentValue : mData3){
                if(currentValue.get(0) != null){
                    if(currentValue.get(0).equals(value)){
                        i = mData3.indexOf(currentValue);
                        break;
                    }
                }
            }
        }
        return i;
    }

    public void addDataToRecycler(ArrayList<String> addData){
        Log.e(VolleyLog.TAG,"DataSet767b : "+addData);
        // Merge example: an existing row "Rice", "2.000" plus addData quantity "1.5" becomes
        // "3.500". Its location and id are kept, and addData's are not used.
        int i = existsInDataset(addData.get(0));
        Log.e(VolleyLog.TAG,"DataSet: i " +i);
        if (i != -1){   //already existing items in cart
            ArrayList<String> temp_update_list = new ArrayList<>();
            // If either quantity does not parse, the exception is swallowed and the row and
            // listener stay untouched.
            try{
                //Qty
                double qty_new = Double.parseDouble(addData.get(1)) + Double.parseDouble(mData3.get(i).get(1));
                temp_update_list.add(mData3.get(i).get(0));  //add item name
                temp_update_list.add(String.format (Locale.US, "%.3f",qty_new));  //qty
                temp_update_list.add(mData3.get(i).get(2));  //location
                temp_update_list.add(mData3.get(i).get(3));  //id
                mData3.set(i,temp_update_list);
                notifyItemChanged(i);

                mListener3.sendData3(mData3);
                calculateBill("add");
            }catch (Exception ignored){}
        }else{
            // New rows go to index 0 so the latest appears first; every position shifts, so the
            // whole list is refreshed.
            mData3.add(0,addData);
            notifyDataSetChanged();
            try{
                calculateBill("add");
            }
            catch (Exception e)
            {
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearAllData(){
        // The count is taken before clearing because notifyItemRangeRemoved needs the old size.
        int size = this.mData3.size();
        this.mData3.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Only "add" does anything: it hands mData3 to the listener and logs any exception the
     * listener throws.
     */
    private void calculateBill(String data){
        switch(data){
            case "add":
                try{
                    mListener3.sendData3(mData3);
                }
                catch (Exception e){
                    Log.e(VolleyLog.TAG,"error of send data111: "+e);
                }
                break;
        }
    }
}
