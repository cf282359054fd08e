/*
 * Keeps a list of payment rows in a RecyclerView and a running bill total held as text in a
 * TextView that the caller supplies. Each row is a string list whose first element is the payment
 * mode and whose second is the amount. Adding, editing through a full-screen popup and deleting a
 * row all go through calculateBill, which re-parses the displayed total, adjusts it and writes it
 * back. After each adjustment the listener receives the formatted total and the row list, so the
 * TextView text must always parse as a number.
 */
package com.evvenix.call.call.call.purchaseandstock.Utils;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter1 extends RecyclerView.Adapter<RecyclerViewAdapter1.ViewHolder> {

    /**
     * Backing rows, each a list of at least two strings: index 0 is the mode and index 1 is the
     * amount. Rows merged by addDataToRecycler also need an index 2.
     */
    private ArrayList<ArrayList<String>> mData1;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Acts as both the display and the only store of the bill total; every calculateBill call
     * parses its current text.
     */
    TextView bill_total_text_view;

    ProgressDialog dialog;
    public SharedPreferencesUserDetails userDetails;

    /**
     * Gets the new total and this adapter's own row list after every successful total change.
     */
    InteractWithFragmentInterface mListener1;

    // the data argument is not used; the adapter starts with an empty list
    public RecyclerViewAdapter1(Context context, List<String> data, View bill_total_text_view, InteractWithFragmentInterface mListener1) {
        this.mInflater = LayoutInflater.from(context);

        this.mData1 = new ArrayList<>();
        this.context = context;
        // The passed view must be a TextView, otherwise this cast throws ClassCastException.
        this.bill_total_text_view = (TextView) bill_total_text_view;

        this.mListener1 = mListener1;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerViewAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.custom_layout_payment_details, parent, false);
        return new RecyclerViewAdapter1.ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(RecyclerViewAdapter1.ViewHolder holder, int position) {
        // Shows the amount with two decimals in US format, so "12.5" appears as "12.50"; an
        // unparseable amount is shown blank rather than failing the bind.
        ArrayList<String> row_data = mData1.get(position);

        Log.d("Tag", "What is the row value" + row_data);
        holder.paymentmode_textview.setText(row_data.get(0));

        try {
            double pmt_dbl_amt = Double.parseDouble(row_data.get(1));
            holder.paymentAmountTextView.setText(String.format(Locale.US, "%.2f", pmt_dbl_amt));
        } catch (Exception e) {
            holder.paymentAmountTextView.setText("");
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData1.size();
    }


    /**
     * Returns the index of the first row whose second element equals value, or -1 when nothing
     * matches or value is empty. A null value throws when it is matched.
     */
    public int existsInDataset(String value) {
        Log.e(VolleyLog.TAG, "value 1234 : " + value);
        int i = -1;

        // matches("") treats "" as a regex that only matches the whole string, so this skips the
        // search just for an empty string.
        if (!value.matches("")) {

            Iterator<ArrayList<String>> iterator = mData1.iterator();
            while (iterator.hasNext()) {

                ArrayList<String> row = iterator.next();
                if (row.get(1) != null) {
                    if (row.get(1).equals(value)) {
                        // indexOf compares lists by content; the row being checked is the first
                        // equal one, so its own index is returned.
                        i = mData1.indexOf(row);
                        break;

                    }
                }

            }
        }
        return i;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView paymentmode_textview;
        TextView paymentAmountTextView;
        PopupWindow popUp;
        boolean click = true;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);

            paymentmode_textview = itemView.findViewById(R.id.paymentmode_textview);
            paymentAmountTextView = itemView.findViewById(R.id.paymentAmountTextView);
            view = itemView;

            popUp = new PopupWindow(context);
            LinearLayout linearLayout1 = new LinearLayout(context);

            view.findViewById(R.id.pos_card_view_payment).setOnClickListener(mPopUpOpenListener);

            view.findViewById(R.id.delete_payment).setOnClickListener(pDeleteItem);
        }

        private View.OnClickListener pDeleteItem = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = getAdapterPosition();
                // A second tap while the row is being removed has no position.
                if (position == RecyclerView.NO_POSITION) return;

                try {
                    // The amount is subtracted before removal; if it does not parse, the total is
                    // left as it is but the row is still removed.
                    double amt_double_value = Double.parseDouble(mData1.get(position).get(1));
                    Log.d("Tag", "Subtract value - " + amt_double_value);
                    calculateBill(amt_double_value, 0.0, "subtract");

                } catch (Exception e) {

                }
                mData1.remove(position);
                notifyItemRemoved(position);
                // Rebinds the rows after the removed one so their positions stay current.
                notifyItemRangeChanged(position, mData1.size());
            }
        };

        private View.OnClickListener mPopUpOpenListener = new View.OnClickListener() {

            // When the row is clicked
            public void onClick(View v) {

                showPopupMenu();

            }
        };

        /**
         * Opens a focusable, full-screen popup so it can take keyboard input. It is prefilled from
         * the row's displayed text (the two-decimal form), and Save replaces the row and moves the
         * total by the difference.
         */
        private void showPopupMenu() {

            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.payment_edit_popup, null);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            boolean focusable = true;

            PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            final TextView edit_text_display_header = popupView.findViewById(R.id.edit_text_display_header);
            final TextView product_name = popupView.findViewById(R.id.pos_edit_text1);
            final TextInputEditText product_amt = popupView.findViewById(R.id.pos_edit_text4);

            TextView item_name = view.findViewById(R.id.paymentmode_textview);
            String item_name_string = item_name.getText().toString();

            TextView item_amt = view.findViewById(R.id.paymentAmountTextView);
            String item_amt_string = item_amt.getText().toString();

            edit_text_display_header.setText(item_name_string);
            product_name.setText(item_name_string);
            product_amt.setText(item_amt_string);

            product_amt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Runs on every keystroke and shows a reminder toast each time the field
                    // becomes empty.
                    String prdamt = product_amt.getText().toString();
                    if ((prdamt.length() == 0) || prdamt.equals("")) {
                        Toast.makeText(context, "Please Enter Amount", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Getting a reference to Close button
            // and setting up the listener.
            popupView.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupView.findViewById(R.id.popup_save).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    String prdamt = product_amt.getText().toString();
                    // Save needs a value that parses above zero; empty, zero, negative or
                    // non-numeric input only shows a toast, and the popup stays open.
                    if (!(prdamt.equals("")) && isPositive(prdamt)) {

                        double pmt_dbl_amt = Double.parseDouble(prdamt);

                        // The replacement row has only two elements, and the amount is kept
                        // exactly as typed, without formatting.
                        ArrayList<String> temp_update_list = new ArrayList<>();
                        temp_update_list.add(product_name.getText().toString());
                        temp_update_list.add(prdamt);

                        double old_amt_double_value = 0.0;
                        // The old amount is read before set replaces the row; if it does not
                        // parse, 0 is used, so the edit adds the full new amount.
                        try {
                            old_amt_double_value = Double.parseDouble(mData1.get(position).get(1));
                        } catch (Exception e) {

                        }

                        // Example: old 100, new 150 and total 300 give an edit that makes the
                        // total 350.
                        mData1.set(position, temp_update_list);
                        notifyItemChanged(position);

                        try {
                            double new_amt_double_value = Double.parseDouble(mData1.get(position).get(1));
                            calculateBill(new_amt_double_value, old_amt_double_value, "edit");

                        } catch (Exception e) {

                        }

                        hideKeybord(v);
                        popupWindow.dismiss();
                    } else {
                        Toast.makeText(context, "Value cannot be empty", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // returns true when the value parses to a positive number
        public boolean isPositive(String value) {
            double amt_double_value = 0;

            try {
                amt_double_value = Double.parseDouble(value);
            } catch (Exception e) {
                return false;
            }

            return amt_double_value > 0;
        }

        /**
         * Any failure while hiding the keyboard is logged and ignored, so the popup still closes.
         */
        void hideKeybord(View v) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception ex) {
                Log.e(VolleyLog.TAG, "Exception: " + ex.getMessage());
            }
        }
    }

    /**
     * Merges into an existing row when existsInDataset finds a match; otherwise the new row is put
     * at the top and its amount is added to the total.
     */
    public void addDataToRecycler(ArrayList<String> addData) {
        Log.e(VolleyLog.TAG, "DataSet: " + addData);
        Log.e(VolleyLog.TAG, "DataSet123: " + addData.get(1));

        int i = existsInDataset(addData.get(0));
        Log.e(VolleyLog.TAG, "DataSet: i  " + i);

        if (i != -1) {
            //update data
            ArrayList<String> temp_update_list = new ArrayList<>();
            // The merged row keeps the mode and the third element. Its amount becomes the sum,
            // formatted with the default locale. Any exception before set leaves both the row and
            // the total unchanged.
            temp_update_list.add(mData1.get(i).get(0));

            try {
                double dbl_amt = Double.parseDouble(addData.get(1));
                double amt_new = Double.parseDouble(mData1.get(i).get(1)) + dbl_amt;

                temp_update_list.add(String.format("%.2f", amt_new));
                temp_update_list.add(mData1.get(i).get(2));

                // The row's total share is its amount plus its third element. Example: amount 100
                // and extra 0, merging 50, give an old share of 100, a new amount of 150.00 and a
                // new share of 150; the edit then swaps 100 for 150 in the total.
                double old_amt = Double.parseDouble(mData1.get(i).get(1));
                double old_amt_double_value = old_amt + Double.parseDouble(mData1.get(i).get(2));

                mData1.set(i, temp_update_list);
                notifyItemChanged(i);

                double new_amt_double_value = Double.parseDouble(mData1.get(i).get(1)) + Double.parseDouble(mData1.get(i).get(2));
                calculateBill(new_amt_double_value, old_amt_double_value, "edit");
            } catch (Exception ex) {
            }
        } else {

            // Inserting at index 0 shifts every position, which is why the whole data set is
            // reported as changed.
            mData1.add(0, addData);
            notifyDataSetChanged();
            Log.e(VolleyLog.TAG, "Dataset_add: " + mData1);
            try {
                // If the amount does not parse, the row stays in the list but the total is not
                // changed.
                double amt_double_value = Double.parseDouble(addData.get(1));
                calculateBill(amt_double_value, 0.0, "add");

            } catch (Exception e) {

            }

        }

    }

    /**
     * The size is taken before clearing so the removal range is correct. The bill total is not
     * reset here.
     */
    public void clearAllData() {
        final int size = mData1.size();
        mData1.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * The total is always read back from the TextView. Each successful change writes it with two
     * US-format decimals and then notifies the listener. If the displayed total does not parse, an
     * error toast is shown and nothing changes.
     */
    private void calculateBill(double bill_value, double old_amt, String operation) {

        switch (operation) {
            case "add":
                try {
                    double old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());
                    double new_bill_amt = old_bill_amt + bill_value;

                    bill_total_text_view.setText(String.format(Locale.US, "%.2f", new_bill_amt));
                    mListener1.sendFragmentData1(String.format(Locale.US, "%.2f", new_bill_amt));
                    mListener1.sendData1(mData1);

                } catch (Exception e) {
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }

                break;

            case "subtract":
                try {
                    double old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());

                    // A subtraction that would take the total below zero is skipped silently; for
                    // example, a total of 40 with 50 removed stays 40.
                    if (old_bill_amt >= bill_value) {
                        double new_bill_amt = old_bill_amt - bill_value;

                        bill_total_text_view.setText(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener1.sendFragmentData1(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener1.sendData1(mData1);
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();

                }
                break;

            case "edit":
                try {
                    double old_bill_amt = Double.parseDouble(bill_total_text_view.getText().toString());

                    // The edit applies only when the old share is non-negative and no larger than
                    // the total. It then replaces the old share with the new one: total 300, old
                    // 100 and new 150 give 350.
                    if ((old_amt >= 0) && (old_bill_amt >= old_amt)) {
                        double temp_bill_amt = old_bill_amt - old_amt;
                        double new_bill_amt = temp_bill_amt + bill_value;

                        bill_total_text_view.setText(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener1.sendFragmentData1(String.format(Locale.US, "%.2f", new_bill_amt));
                        mListener1.sendData1(mData1);
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "Error: Bill Amount is Invalid", Toast.LENGTH_SHORT).show();
                }
                break;

            // An unknown operation string leaves the total unchanged and sends nothing to the
            // listener.
            default:
                break;
        }


    }
}
