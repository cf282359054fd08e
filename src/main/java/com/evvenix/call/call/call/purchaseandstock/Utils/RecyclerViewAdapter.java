/*
 * Shows a bill's item rows in a list and keeps a running total in a separate TextView. Rows come
 * in through addDataToRecycler, which folds a repeated product id into the existing row's quantity
 * or inserts a new row at the top; each row can also be edited in a popup or deleted from its
 * card. Every change to a row goes through calculateBill, which moves the total text by the row's
 * amount (qty × rate, rounded to cents) and, when that succeeds, sends the total and the whole row
 * list to the listener. The total exists only as the TextView's text, so it must change in step
 * with mData.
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

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Each row is [name, qty, rate, product id] as strings; amounts are never stored but
     * recomputed as qty × rate. The list starts empty, and new rows are inserted only by
     * addDataToRecycler.
     */
    private ArrayList<ArrayList<String>> mData;
    private LayoutInflater mInflater;

    private Context context;
    ProgressDialog dialog;
    public SharedPreferencesUserDetails userDetails;
    InteractWithFragmentInterface mListener;
    /**
     * Holds the running total as text; calculateBill parses it back on every change, so it must
     * already show a number such as "0.00" before the first row arrives, or each update is refused
     * with a toast.
     */
    TextView bill_total_text_view;

    /**
     * The total view is cast to TextView here, so passing any other kind of view fails at
     * construction.
     */
    public RecyclerViewAdapter(Context context, List<String> data, View bill_total_text_view, InteractWithFragmentInterface mListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = new ArrayList<>();
        this.context = context;
        this.bill_total_text_view = (TextView) bill_total_text_view;
        this.mListener = mListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.custom_layout_pos_items, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * For example qty "2" and rate "12.5" show as 2.000, 12.50 and amount 25.00; if qty or rate is
     * not a number, the parse throws and the amount is shown blank.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ArrayList<String> row_data = mData.get(position);
        viewHolder.item_name_display.setText(row_data.get(0));

        try {
            double qty_double_value = Double.parseDouble(row_data.get(1));
            viewHolder.item_qty_display.setText(String.format(Locale.US, "%.3f", qty_double_value));
            double rate_double_value = Double.parseDouble(row_data.get(2));
            viewHolder.item_rate_display.setText(String.format(Locale.US, "%.2f", rate_double_value));
            double amt_double_value = Double.parseDouble(row_data.get(1)) * Double.parseDouble(row_data.get(2));
            viewHolder.item_amt_display.setText(String.format("%.2f", amt_double_value));
            viewHolder.product_id_display.setText(row_data.get(3));
        } catch (Exception exception) {
            viewHolder.item_amt_display.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holds one row's views and its edit and delete actions; both look up the row with
     * getAdapterPosition at click time, so they act on its current index even after rows inserted
     * above have shifted it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        boolean click = true;
        TextView item_qty_display, item_rate_display, item_name_display;
        TextView item_amt_display;
        TextView product_id_display;
        View view;
        PopupWindow popUp;

        public ViewHolder(View itemView) {
            super(itemView);
            item_qty_display = itemView.findViewById(R.id.item_qty);
            item_rate_display = itemView.findViewById(R.id.item_rate);
            item_name_display = itemView.findViewById(R.id.item_name);
            item_amt_display = itemView.findViewById(R.id.item_amt);
            product_id_display = itemView.findViewById(R.id.product_id);
            view = itemView;
            popUp = new PopupWindow(context);
            new LinearLayout(context);
            view.findViewById(R.id.pos_card_view_item).setOnClickListener(mPopUpOpenListener);
            view.findViewById(R.id.delete_item).setOnClickListener(mDeleteItem);
        }

        private View.OnClickListener mPopUpOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        };
        /**
         * The row's amount is subtracted from the total while its qty and rate are still in mData;
         * if they don't parse, the row is still removed and the total stays as it was.
         */
        private View.OnClickListener mDeleteItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A second tap while the row is being removed has no position.
                if (position == RecyclerView.NO_POSITION) return;
                try {
                    double amt_double_value = Double.parseDouble(mData.get(position).get(1)) * Double.parseDouble(mData.get(position).get(2));
                    calculateBill(amt_double_value,0.0,"subtract");
                }catch (Exception exception) {}
                mData.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows that moved up so their holders report their new positions.
                notifyItemRangeChanged(position, mData.size());
            }
        };

        /**
         * Opens a full-screen editor prefilled from the row's displayed text, so qty arrives
         * formatted, e.g. "2.000". The amount field follows qty × rate live, and on save the row
         * is replaced and the total moved by the difference.
         */
        private void showPopupMenu() {
            // inflate the layout of the popup window
            LayoutInflater inflater = (LayoutInflater)
                    view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.pos_edit_items_popup, null);

            // create the popup window
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

            // show the popup window
            // which view you pass in doesn't matter, it is only used for the window token
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            // Get Data from Card (pos_card_view_item)
            TextView edit_text_display_header = popupView.findViewById(R.id.edit_text_display_header);
            TextView product_name = popupView.findViewById(R.id.pos_edit_text1);
            TextInputEditText product_qty = popupView.findViewById(R.id.pos_edit_text2);
            TextInputEditText product_rate = popupView.findViewById(R.id.pos_edit_text3);
            TextInputEditText product_amt = popupView.findViewById(R.id.pos_edit_text4);


            TextView item_name = view.findViewById(R.id.item_name);
            String item_name_string = item_name.getText().toString();
            TextView item_qty = view.findViewById(R.id.item_qty);
            String item_qty_string = item_qty.getText().toString();
            TextView item_rate = view.findViewById(R.id.item_rate);
            String item_rate_string = item_rate.getText().toString();
            TextView item_amt = view.findViewById(R.id.item_amt);

            edit_text_display_header.setText(item_name_string);
            product_name.setText(item_name_string);
            product_qty.setText(item_qty_string);
            product_rate.setText(item_rate_string);

            try {
                product_amt.setText(String.format("%.2f", Double.parseDouble(product_qty.getText().toString()) * Double.parseDouble(product_rate.getText().toString())));
            } catch (Exception exception) {
               exception.printStackTrace();
                Toast.makeText(context, "Please enter valid Quantity and Rate", Toast.LENGTH_SHORT).show();
            }

            // Each keystroke recomputes the amount; while a field is empty or not a number, for
            // instance after clearing it to retype, a toast shows and the amount keeps its last
            // value.
            product_qty.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        product_amt.setText(String.format("%.2f", Double.parseDouble(product_qty.getText().toString()) * Double.parseDouble(product_rate.getText().toString())));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Toast.makeText(context, "Please enter valid Quantity and Rate", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Same live recompute as the quantity field, triggered by the rate.
            product_rate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        product_amt.setText(String.format("%.2f", Double.parseDouble(product_qty.getText().toString()) * Double.parseDouble(product_rate.getText().toString())));
                    } catch (Exception exception) {
                        exception.printStackTrace();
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

            // Saving needs a non-empty name and a quantity and rate that parse to values above
            // zero; otherwise only a toast shows and the popup stays open.
            popupView.findViewById(R.id.popup_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    // Validate that the fields are filled and quantity and rate are positive
                    if (!product_name.getText().toString().matches("") && !product_rate.getText().toString().matches("")
                            && isPositive(product_rate.getText().toString()) && !product_qty.getText().toString().matches("")
                            && isPositive(product_qty.getText().toString())) {

                        double qty = Double.parseDouble(product_qty.getText().toString());
                        double rate = Double.parseDouble(product_rate.getText().toString());
                        DecimalFormat df = new DecimalFormat("#.##");

                        // The new row keeps the text as typed, e.g. "3" rather than "3.000"; the
                        // product id is appended inside the try below, after the old row's qty and
                        // rate have parsed.
                        ArrayList<String> temp_update_list = new ArrayList<>();
                        // Save Edit Text value to temp array list
                        temp_update_list.add(product_name.getText().toString());
                        temp_update_list.add(product_qty.getText().toString());
                        temp_update_list.add(product_rate.getText().toString());
                        // The old amount is read before mData.set replaces the row, so
                        // calculateBill can swap it for the new one: total 50.00, old 2 × 10 =
                        // 20.00 and new 3 × 10 = 30.00 give 60.00. If the old values don't parse,
                        // it stays 0.0 and the new amount is simply added.
                        double old_amt_double_value = 0.0;
                        try {
                            old_amt_double_value = Double.parseDouble(mData.get(position).get(1)) * Double.parseDouble(mData.get(position).get(2));
                             Double.parseDouble(String.format(Locale.US, "%.2f", qty * rate));
                            temp_update_list.add(product_id_display.getText().toString());
                        } catch (Exception exception) {

                        }


                        // Replacing Old value
                        mData.set(position, temp_update_list);
                        notifyItemChanged(position);

                        // Calculate the New Total and show it
                        try {
                            double new_amt_double_value = Double.parseDouble(mData.get(position).get(1)) * Double.parseDouble(mData.get(position).get(2));
                            calculateBill(new_amt_double_value,old_amt_double_value,"edit");
                        } catch (Exception exception) {

                        }
                        // The keyboard is hidden through the save button's window token before the
                        // popup closes.
                        hideKeybord(v);
                        // Close the popup
                        popupWindow.dismiss();
                    } else {
                        Toast toast = Toast.makeText(context, "Value cannot be empty", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }

        // true when the value parses to a number greater than zero
        public boolean isPositive(String val) {
            // For example "0.5" gives true, while "0", "-2" and "abc" give false.
            double d;
            try {
                d = Double.parseDouble(val);
            } catch (Exception e) {
                return false;
            }
            return d > 0;
        }

        /**
         * Any failure, such as the input service being unavailable, is logged, not thrown.
         */
        void hideKeybord(View v) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception ex) {
                Log.e(VolleyLog.TAG, "Exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the index of the first row whose product id at index 3 equals value, or -1 when
     * value is empty or no row matches; rows with a null id are skipped. value must not be null.
     */
    public int existsInDataset(String value) {

        int i = -1;
        Log.e(VolleyLog.TAG, "value 1234 : " + value);
        if (value.matches("")) {

            return i;
        } else {
            for (ArrayList<String> row : mData) {
                if (row.get(3) != null) {
                    if (row.get(3).equals(value)) {
                        i = mData.indexOf(row);
                        break;
                    }
                }
            }
            return i;
        }
    }

    /**
     * Index 3 (product id) of addData is the value looked up against each row's index 3. On a
     * match the quantities are added and the stored rate is kept; otherwise addData is inserted at
     * the top.
     */
    public void addDataToRecycler(ArrayList<String> addData) {
        Log.e(VolleyLog.TAG, "DataSet: " + addData);
        int i = existsInDataset(addData.get(3));
        Log.e(VolleyLog.TAG, "DataSet: i " + i);
        // A match merges the quantity into the row at that index; -1 means a new row.
        if (i != -1) {

            ArrayList<String> temp_update_list = new ArrayList<>();
            temp_update_list.add(mData.get(i).get(0));
            try {
                // For example, an existing qty of 2.000 plus 1.5 gives 3.500. The merged row keeps
                // the name, stored rate and product id.
                double qty_added = Double.parseDouble(addData.get(1));
                double qty_new = Double.parseDouble(mData.get(i).get(1)) + qty_added;
                temp_update_list.add(String.format(Locale.US, "%.3f", qty_new));
                temp_update_list.add(mData.get(i).get(2));
                temp_update_list.add(mData.get(i).get(3));

                // Taken from the stored qty and rate before the row is replaced: 2.000 × 10.00 =
                // 20.00 becomes 3.500 × 10.00 = 35.00, so the total rises by 15.00.
                double old_amt_double_value = Double.parseDouble(mData.get(i).get(1)) * Double.parseDouble(mData.get(i).get(2));
                double new_amt_double_value_temp = qty_new * Double.parseDouble(addData.get(2));
                Double.parseDouble(String.format(Locale.US, "%.2f", new_amt_double_value_temp));

                // Reached only after every parse above has succeeded, so a non-numeric qty or rate
                // in addData leaves the row and total unchanged.
                mData.set(i, temp_update_list);
                notifyItemChanged(i);
                double new_amt_double_value = Double.parseDouble(mData.get(i).get(1)) * Double.parseDouble(mData.get(i).get(2));
                calculateBill(new_amt_double_value, old_amt_double_value, "edit");
            } catch (Exception e) {}
        } else {
            // New rows go to index 0, so the newest item shows first, and the caller's list itself
            // becomes the row; notifyDataSetChanged rebinds every row.
            mData.add(0, addData);
            notifyDataSetChanged();
            try {
                double amt_double_value = Double.parseDouble(addData.get(1)) * Double.parseDouble(addData.get(2));
                calculateBill(amt_double_value,0.0,"add");
            }catch (Exception exception) {}
        }
    }

    /**
     * Removes the rows only; the total text and the listener keep their values.
     */
    public void clearAllData() {
        int size = mData.size();
        mData.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * bill_value is the amount to add or subtract, or the new amount for "edit", where old_amt is
     * the amount it replaces. Each successful case writes the new total to the view and sends that
     * text and the full row list to the listener. An unknown operation changes nothing, and a
     * total text that isn't a number shows a toast.
     */
    private void calculateBill(double bill_value, double old_amt, String operation) {
        double new_bill_amt, old_bill_amt;
        // Amounts count to the cent, as the rows show them, so the total stays their sum and the
        // last row's amount is never above it.
        bill_value = Double.parseDouble(String.format(Locale.US, "%.2f", bill_value));
        old_amt = Double.parseDouble(String.format(Locale.US, "%.2f", old_amt));
        switch (operation) {
            case "add":
                try {
                    old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    new_bill_amt = old_bill_amt + bill_value;
                    bill_total_text_view.setText(String.format(Locale.US, "%.2f", new_bill_amt));
                    mListener.sendFragmentData(String.format(Locale.US, "%.2f", new_bill_amt));
                    mListener.sendData(mData);
                } catch (Exception exception){
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }
                break;
            case "subtract":
                try {
                    old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    // An amount larger than the total is refused without notice: total 10.00 with
                    // amount 25.00 stays 10.00 and nothing is sent.
                    if (old_bill_amt >= bill_value) {
                        new_bill_amt = old_bill_amt - bill_value;
                        bill_total_text_view.setText(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener.sendFragmentData(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener.sendData(mData);
                    }
                } catch (Exception exception){
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }
                break;
            case "edit":
                try {
                    double temp_bill_amt;
                    old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    // The old amount comes off before the new one goes on; the update is skipped
                    // without notice when the old amount exceeds the total, e.g. total 15.00 with
                    // old amount 20.00.
                    if (old_amt >= 0 && old_bill_amt >= old_amt) {
                        temp_bill_amt = old_bill_amt - old_amt;
                        new_bill_amt = temp_bill_amt + bill_value;
                        bill_total_text_view.setText(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener.sendFragmentData(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener.sendData(mData);
                    }
                } catch (Exception exception){
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
