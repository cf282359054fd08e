/*
 * Runs a purchase-entry screen as a fragment. Drop-downs are built from the shop and payment-mode
 * JSON saved in the user details, and typing three or more characters in the vendor, transaction
 * or product box asks the server for suggestions, while payment rows and product rows are gathered
 * in two list adapters. The save and update buttons validate the form, turn the GST boxes into a
 * tax type and amount, and POST the form together with both row lists, which they read back from
 * the host activity and serialize as JSON arrays; a parsed reply clears the page. When the host
 * reports the page type "Purchase_Page", the purchase named by its "codevalue" is loaded, and
 * hidden text views then hold the server's purchase code and audit values that the update requests
 * send back. An empty hidden purchase code marks a new purchase and picks the save buttons, a
 * filled one marks an edit and picks the update buttons, while the update-stock box picks between
 * the purchase-only and purchase-and-stock variants.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvenix.call.call.call.purchaseandstock.Interface.InteractWithFragmentInterface;
import com.evvenix.call.call.call.purchaseandstock.Utils.FetchData;
import com.evvenix.call.call.call.purchaseandstock.Utils.RecyclerViewAdapter;
import com.evvenix.call.call.call.purchaseandstock.Utils.RecyclerViewAdapter1;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is bound in onCreateView, and the listeners and request callbacks below reach
 * those fields directly. State shared between handlers lives in fields: the two row adapters, the
 * hidden views of a loaded purchase, the product suggestion map, the picked pair, the shared
 * progress dialog and the scanner objects.
 */
public class Purchase_Details extends Fragment   {

    /**
     * Argument keys written by newInstance and read back in onCreate; sharing the constants keeps
     * the writer and the reader on the same key names.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two factory arguments, filled in onCreate when arguments exist and left null
     * otherwise.
     */
    private String mParam1;
    private String mParam2;
/**
 * One dialog field serves the load, save, update and product-code requests. Each request replaces
 * it with a new non-cancelable dialog, and each callback dismisses whatever dialog the field holds
 * at the moment that callback runs.
 */
ProgressDialog mProgressBar;
    /**
     * Product-side link to the host: receiveData hands back the product rows, sendFragmentData and
     * sendClearAllData pass the bill total and a clear flag, and getClearAllData reports that flag
     * in setUserVisibleHint. Set in onAttach and nulled in onDetach.
     */
    private InteractWithFragmentInterface mListener;
    /**
     * Payment-side link to the host, used only through the methods ending in 1, for payment rows,
     * the transaction total and its own clear flag. onAttach assigns it the same host object as
     * mListener.
     */
    private InteractWithFragmentInterface mListener1;
    private RequestQueue requestQueue;
    public Spinner shop_name;
    public Spinner payment_mode;
    public Spinner purchasetype;
    public Spinner payment_status;
    public SharedPreferencesUserDetails userDetails;
    public AutoCompleteTextView vendorname;
    public AutoCompleteTextView transactiondetails;
    public AutoCompleteTextView productname;
    public EditText paymentamount;

    public RecyclerView multipayment_recycle_view;
    public Button addmultiple_paymentdetails;
    RecyclerViewAdapter1 paymentdetails_adpter;

    /**
     * Option arrays copied from the spinner lists right after each adapter is built.
     * editPurchasedata wraps them in throwaway adapters only to find the position of a value sent
     * by the server. modofpayopt holds the payment status labels in spinner order, [Paid, Partly
     * Paid, Credit].
     */
    public String [] modofpayopt;
    public String [] shopopt;
    public String [] purchasetypeopt;

    public CheckBox update_stock;
    public Button clear_button1;
    public Button clear_button2;
    public Button save_button1;
    public Button save_button2;
    public Button update_button;
    public Button update_button2;
    public Button barcode_scan_button;
    LinearLayout purchase_layout;
    public CheckBox input_credit;
    public LinearLayout gst_field;
    public EditText cgst_field;
    public EditText sgst_field;
    public EditText  igst_field;
    public TextInputLayout storagelocation_field;
    public TextInputLayout purchaseTypeField;
    public LinearLayout stock_layout;
    public EditText pos_item_quantity_cal;
    public EditText pos_item_rate_cal;
    public EditText pos_item_amount_cal;

    public EditText paymentreference;
    public EditText billNo;
    public EditText remarks;
    public EditText totaltransaction;
    public EditText bill_total_text_view;
    public EditText productcode;
    public EditText storagelocation;
    public Button pos_add_item2;


    /**
     * Hidden values of a purchase loaded for editing, filled by editPurchasedata and emptied by
     * clearPage; the update buttons send all five back. Whether hide_purchasecode is empty is the
     * test used across the page to tell a new purchase from an edit.
     */
    public TextView hide_purchasecode;
    public TextView hide_purchaseby;
    public TextView hide_stk_updby;
    public TextView hide_stk_updstatus;
    public TextView hide_hidden_creat_datetime;

    public TextView hide_paymentMode;
    public TextView hide_paymentAmount;

    public RecyclerView multiple_productdetails;
    RecyclerViewAdapter productdetails_adpter;
    /**
     * The [product code, item name] pair of the last picked product suggestion. It is the very
     * list object stored in allAutocompleteData, so clearing it in pos_add_item2 empties that list
     * object too.
     */
    ArrayList<String> dataToRecycler;


    /**
     * Keyboard service obtained in onCreate; the add-payment and add-product buttons use it to
     * hide the keyboard after a row is handed to an adapter.
     */
    InputMethodManager imm;

// Barcode Scanner Declaration
    RelativeLayout surface_view_container;
    /**
     * Scanner objects, built again on every press of the scan button and released either after the
     * first usable barcode or by the close button.
     */
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    /**
     * Reset to false when a scan starts and set to true by the first non-email barcode that is
     * applied; every runnable still posted from later frames then returns at once.
     */
    boolean barcodeHandled;
  /**
   * The preview surface of the current scan; a new one is added to surface_view_container on each
   * scan and removed when the scan ends.
   */
  SurfaceView  surfaceView;
  /**
   * Kept after onCreateView so the scanner setup can still find the close button and the product
   * code field later.
   */
  View rootView = null;
  /**
   * True from the moment a picked suggestion writes its name into productname until productname
   * gains focus again; while true, the product watcher sends no search.
   */
  boolean stopDbCall = false;

  /**
   * Result of the last validation run by any of the four save and update buttons.
   */
  boolean isAllFieldsChecked = false;

    public String taxtype = "";

// ArrayList for Product name Auto Sugg
ArrayList<String> arrayList;
/**
 * Maps each row index of the latest product suggestion list to [product code, item name]. Rebuilt
 * on each successful product search and emptied after every pick.
 */
HashMap<Integer, ArrayList<String>> allAutocompleteData;

    /**
     * Standard fragment factory: the values travel in the arguments Bundle, which the framework
     * keeps when it recreates the fragment, unlike constructor parameters.
     */
    public static Purchase_Details newInstance(String param1, String param2) {
        Purchase_Details fragment = new Purchase_Details();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why setup
     * data goes through arguments rather than constructor parameters.
     */
    public Purchase_Details() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView. The suggestion containers and the request queue are made here
     * once, so every search, load and save during the fragment's life shares them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }

        // Initialise ArrayList for Product Auto Sugg
        arrayList = new ArrayList<>();
        allAutocompleteData = new HashMap<>();
        // One queue serves every request of this page and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getContext());

        // The keyboard service and the soft-input mode are set inside a try, so a failure is only
        // printed. SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing or panning when the
        // keyboard opens, so the long form keeps its layout.
        try {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The "code" argument is read only to be logged.
        Bundle arguments = getArguments();
        if (arguments != null) {

            String value1 = arguments.getString("code");
            Log.d(VolleyLog.TAG, "what is value1 - " + value1);
        }

    }

    /**
     * Builds the whole page in one pass: binds every view, fills the three fixed spinners,
     * attaches text watchers, focus and click listeners, creates both row adapters, and only at
     * the end starts loading a purchase for editing, whose response writes into all of those views
     * and adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       rootView = inflater.inflate(R.layout.fragment_purchase__details, container, false);

        // Source of the saved shop list, payment modes, server domain and user id read throughout
        // the page.
        userDetails = new SharedPreferencesUserDetails(getActivity());
        shop_name = rootView.findViewById(R.id.shopName);
        payment_status = rootView.findViewById(R.id.paymentStatus);
        payment_mode = rootView.findViewById(R.id.paymentMode);
        vendorname = rootView.findViewById(R.id.vendorName);
        transactiondetails = rootView.findViewById(R.id.txnDetails);
        productname = rootView.findViewById(R.id.productName);
        paymentamount = rootView.findViewById(R.id.paymentAmount);
        purchasetype = rootView.findViewById(R.id.purchaseType);
        addmultiple_paymentdetails = rootView.findViewById(R.id.add_multiple_payment);
        update_stock = rootView.findViewById(R.id.updateStock);
        clear_button1 = rootView.findViewById(R.id.clear);
        save_button1 = rootView.findViewById(R.id.save);
        clear_button2= rootView.findViewById(R.id.clear2);
        save_button2 = rootView.findViewById(R.id.save2);
        update_button = rootView.findViewById(R.id.update);
        update_button2 = rootView.findViewById(R.id.update2);
        barcode_scan_button = rootView.findViewById(R.id.barcode_scan);
        surface_view_container = rootView.findViewById(R.id.surface_view_container);
        purchase_layout = rootView.findViewById(R.id.purchase_layout);

        input_credit = rootView.findViewById(R.id.inputCredit);
        gst_field = rootView.findViewById(R.id.gstField);
        cgst_field = rootView.findViewById(R.id.cgstField);
        sgst_field = rootView.findViewById(R.id.sgstField);
        igst_field = rootView.findViewById(R.id.igstField);
        storagelocation_field = rootView.findViewById(R.id.storagelocationField);
        purchaseTypeField = rootView.findViewById(R.id.purchaseTypeField);
        stock_layout = rootView.findViewById(R.id.stockLayout);
        pos_item_quantity_cal = rootView.findViewById(R.id.pos_item_quantity);
        pos_item_rate_cal = rootView.findViewById(R.id.pos_item_rate);
        pos_item_amount_cal = rootView.findViewById(R.id.pos_item_amount);

        paymentreference = rootView.findViewById(R.id.paymentReference);
        billNo = rootView.findViewById(R.id.billNo);
        remarks = rootView.findViewById(R.id.remarks);
        totaltransaction = rootView.findViewById(R.id.totalTransaction);

        bill_total_text_view = rootView.findViewById(R.id.totalAmount);
        productcode = rootView.findViewById(R.id.productCode);
        storagelocation = rootView.findViewById(R.id.storageLocation);
        pos_add_item2 = rootView.findViewById(R.id.pos_add_item2);


        hide_purchasecode = rootView.findViewById(R.id.hide_purchasecode);
        hide_purchaseby = rootView.findViewById(R.id.hide_purchaseby);
        hide_stk_updby = rootView.findViewById(R.id.hide_stk_updby);
        hide_stk_updstatus = rootView.findViewById(R.id.hide_stk_updstatus);
        hide_hidden_creat_datetime = rootView.findViewById(R.id.hide_hidden_creat_datetime);


        // Options for Purchase Type Drop Down
        List<String> purchasetypes = new ArrayList<String>();
        // add(0, x) inserts at the front, so after both calls the list is [Consumable, Asset];
        // Consumable sits at position 0, the entry clearPage restores.
        purchasetypes.add(0, "Asset");
        purchasetypes.add(0, "Consumable");
        // Every ArrayAdapter in this file uses this same subclass pattern: rows get black text and
        // 15 by 10 pixel padding in both the closed view and the drop-down. The font field is
        // never assigned, so setTypeface receives null and the default typeface remains.
        final ArrayAdapter<String> adap1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, purchasetypes)
        {
            Typeface font;
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(font);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);

                v.getTag(position);
                return v;
            }
        };

        adap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        purchasetype.setAdapter(adap1);
        // Snapshot of the purchase types in spinner order, later searched by editPurchasedata for
        // the stored purchase category.
        purchasetypeopt = purchasetypes.toArray(new String [0]);

// Options for Payment Status Drop Down
        List<String> paymentstatus = new ArrayList<String>();
        // Inserting each label at the front yields [Paid, Partly Paid, Credit]. The status
        // listener below depends on this order: positions 0 and 1 are the paid kinds, position 2
        // is Credit.
        paymentstatus.add(0, "Credit");
        paymentstatus.add(0, "Partly Paid");
        paymentstatus.add(0, "Paid");
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, paymentstatus)
        {
            Typeface font;
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTypeface(font);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);

                v.getTag(position);
                return v;
            }
        };
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payment_status.setAdapter(adapter1);
        modofpayopt = paymentstatus.toArray(new String [0]);

        // Each status change rebuilds the payment mode spinner and, for a new purchase, wipes the
        // payment rows and totals. Because editPurchasedata writes the hidden purchase code before
        // it selects the loaded status, this wipe is skipped while a purchase is being edited.
        payment_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                List<String> paymentmode = new ArrayList<String>();
                // Paid or Partly Paid: the modes come from the saved payment-mode JSON, an array
                // of objects each carrying a "paymentmode" string. Bad JSON is only printed,
                // leaving whatever modes were read before the error, possibly none.
                if(position==0 || position==1){
                    paymentamount.setHint(R.string.paidamt);

                    try {

                        JSONArray jsonArray = new JSONArray(userDetails.getPaymentMode());
                        for (int n = 0; n < jsonArray.length(); n++) {
                            JSONObject object = jsonArray.getJSONObject(n);
                            String paymentdetails = object.getString("paymentmode");
                            paymentmode.add(paymentdetails);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Several payment rows are possible only for the paid kinds, so the add button
                    // appears here and is hidden under Credit.
                    addmultiple_paymentdetails.setVisibility(View.VISIBLE);
                    if(hide_purchasecode.getText().toString().equals("")){
                        // For a new purchase the host is told the transaction total is "0.00" and
                        // that payment data must be cleared, then the local adapter, the amount
                        // box and the total are reset to match.
                        mListener1.sendFragmentData1("0.00");
                        mListener1.sendClearAllData1(true);
                        paymentdetails_adpter.clearAllData();
                        paymentamount.setText("");
                        totaltransaction.setText("0.00");
                    }

                    // pCalulateAmount writes totaltransaction only while the selected status is
                    // Credit, so under the paid kinds this watcher leaves the total to the rows.
                    paymentamount.addTextChangedListener(pCalulateAmount);

                }
                else{
                    // Credit: the only mode is "Khata" and no payment rows are added; the single
                    // amount typed in paymentamount is copied into totaltransaction by
                    // pCalulateAmount.
                    paymentamount.setHint(R.string.khata);
                    paymentmode.add(0, "Khata");
                    addmultiple_paymentdetails.setVisibility(View.GONE);
                    if(hide_purchasecode.getText().toString().equals("")){
                        mListener1.sendFragmentData1("0.00");
                        mListener1.sendClearAllData1(true);
                        paymentdetails_adpter.clearAllData();
                        paymentamount.setText("");
                        totaltransaction.setText("0.00");
                    }

                    paymentamount.addTextChangedListener(pCalulateAmount);
                }


                // A new adapter replaces the mode spinner's list on every status change, so the
                // mode selection starts again at the first entry.
                ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, paymentmode)
                {
                    Typeface font;
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTextColor(Color.BLACK);
                        v.setPadding(15, 10, 15, 10);
                        v.getTag(position);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        TextView v = (TextView) super.getView(position, convertView, parent);
                        v.setTypeface(font);
                        v.setTextColor(Color.BLACK);
                        v.setPadding(15, 10, 15, 10);

                        v.getTag(position);
                        return v;
                    }
                };
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                payment_mode.setAdapter(adapter3);




            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shop Name DropDown from saved shop details
        List<String> shopname = new ArrayList<String>();

        // The shop list comes from the saved shop JSON, one entry per object's "shop_name". On a
        // parse error the list keeps the names read so far, but the spinner gets no adapter, since
        // the adapter is built inside the same try.
        try {

            JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());
            for(int n = 0; n < jsonArray.length(); n++) {
                JSONObject object = jsonArray.getJSONObject(n);
                // This local String shadows the shop_name spinner field for the rest of the loop
                // body.
                String shop_name = object.getString("shop_name");
                Log.d("TAG", "Shop Name - "+ shop_name);
                shopname.add(shop_name);

            }

            final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopname)
            {
                Typeface font;
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setTextColor(Color.BLACK);
                    v.setPadding(15, 10, 15, 10);
                    v.getTag(position);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setTypeface(font);
                    v.setTextColor(Color.BLACK);
                    v.setPadding(15, 10, 15, 10);

                    v.getTag(position);
                    return v;
                }
            };

            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            shop_name.setAdapter(adapter2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Taken outside the try so it exists even after a parse error. Both validators refuse the
        // shop whose shown text is "Select shop", so an entry with that text acts as the empty
        // choice.
        shopopt = shopname.toArray(new String [0]);




        //Auto Sugg for vendor name
        vendorname.setThreshold(3);
        // Vendor search: the drop-down threshold and this watcher both ask for three characters,
        // but the watcher counts the trimmed text, so "ab " sends nothing while "abc" does. Each
        // qualifying keystroke sends its own request with the selected shop and the user id.
        TextWatcher fieldValidatorTextWatcher_vendorname = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                if (filterLongEnough()) {
                    String shop_vendorname = vendorname.getText().toString();
                    String search_type = "search_vendor";
                    String shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String log_userid = userDetails.getUid();
                    vendorNameAutoSuggestion(shop_vendorname, search_type, shop_name_val, log_userid);



                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private boolean filterLongEnough() {
                return vendorname.getText().toString().trim().length() >= 3;
            }

        };
        vendorname.addTextChangedListener(fieldValidatorTextWatcher_vendorname);


        //Auto Sugg for transaction details
        transactiondetails.setThreshold(3);
        // Same pattern for transaction details: three trimmed characters start a search of type
        // "search_transaction_details" on every keystroke.
        TextWatcher fieldValidatorTextWatcher_txndetails = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (filterLongEnough()) {

                    String transaction_details = transactiondetails.getText().toString();
                    String search_type = "search_transaction_details";
                    String shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String log_userid = userDetails.getUid();
                    txnDetailsAutoSuggestion(transaction_details, search_type, shop_name_val, log_userid);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private boolean filterLongEnough() {
                return transactiondetails.getText().toString().trim().length() >= 3;
            }

        };
        transactiondetails.addTextChangedListener(fieldValidatorTextWatcher_txndetails);


        //Auto Sugg for product name
        productname.setThreshold(3);
        // Product search watcher. stopDbCall covers the programmatic setText done by the
        // suggestion click listener, and it is lifted in mAutocompletefocuslose when the box
        // regains focus, so typing there searches again.
        TextWatcher fieldValidatorTextWatcher_productname = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text set by a picked suggestion sends no search.
                if (filterLongEnough() && !stopDbCall && !productname.isPerformingCompletion()) {
                    String product_name = productname.getText().toString();
                    String search_type = "search_product_name";
                    String shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String log_userid = userDetails.getUid();
                    productNameAutoSuggestion(product_name, search_type, shop_name_val, log_userid);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private boolean filterLongEnough() {
                return productname.getText().toString().trim().length() >= 3;
            }
        };
        productname.addTextChangedListener(fieldValidatorTextWatcher_productname);


         // input tax credit event
        input_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking input credit only shows the GST boxes. Values typed there stay when it
                // is unchecked, but every save path then sends an empty tax type and amount.
                boolean checked = input_credit.isChecked();

                if(checked) {
                    gst_field.setVisibility(View.VISIBLE);
                }else{
                    gst_field.setVisibility(View.GONE);
                }

            }

        });


        // Gst fields event listners
        cgst_field.addTextChangedListener(fillSgst);
        // With the CGST watcher attached just above, these three watchers keep the two tax styles
        // apart: any text in CGST or SGST empties and disables IGST, and any text in IGST empties
        // and disables both CGST and SGST.
        sgst_field.addTextChangedListener(fillCgst);
        igst_field.addTextChangedListener(hideOtherGst);

        // Both branches do the same thing, so every focus change on CGST, gained or lost, copies
        // its text into SGST: typing 9 and moving on leaves SGST at 9, and an empty CGST empties
        // SGST. The copy also fires the SGST watcher, which disables IGST when the text is not
        // empty.
        cgst_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                String cgst = cgst_field.getText().toString();
                if (!b && cgst.length() > 0) {
                    sgst_field.setText(cgst);
                }else{

                    sgst_field.setText(cgst);
                }

            }
        });

        // Mirror of the CGST listener: any focus change on SGST copies its text into CGST, so
        // whichever of the two changes focus last sets both.
        sgst_field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                String sgst = sgst_field.getText().toString();
                if (!b && sgst.length() > 0) {
                    cgst_field.setText(sgst);
                }else{

                    cgst_field.setText(sgst);
                }

            }
        });

        // Update Stock Event Listners
        update_stock.setOnClickListener(new View.OnClickListener() {
            // Checking update stock switches to the purchase-and-stock layout: purchase-only
            // buttons and purchase type hide, storage and product entry show, and the second save
            // or update button appears depending on whether a purchase is loaded. Unchecking
            // returns to the purchase-only layout.
            @Override
            public void onClick(View view) {
                boolean ischecked = update_stock.isChecked();

                if(ischecked) {
                    clear_button1.setVisibility(View.GONE);
                    save_button1.setVisibility(View.GONE);
                    purchasetype.setVisibility(View.GONE);
                    update_button.setVisibility(View.GONE);
                    storagelocation_field.setVisibility(View.VISIBLE);
                    stock_layout.setVisibility(View.VISIBLE);
                    // Resetting the rate fires mCalulateAmount, which also writes "0.00" into the
                    // amount because a rate of 0.00 fails isPositive.
                    pos_item_rate_cal.setText("0.00");
                    pos_item_amount_cal.setText("0.00");



                    // Empty hidden code means a new purchase, so save is offered; otherwise the
                    // loaded purchase can only be updated.
                    if(hide_purchasecode.getText().toString().equals("")){
                        save_button2.setVisibility(View.VISIBLE);
                        update_button2.setVisibility(View.GONE);
                    }else{
                        save_button2.setVisibility(View.GONE);
                        update_button2.setVisibility(View.VISIBLE);

                    }

                }else{

                    // Unchecking always brings back the first clear button and the purchase type,
                    // and hides the storage and product entry areas.
                    clear_button1.setVisibility(View.VISIBLE);
                    storagelocation_field.setVisibility(View.GONE);
                    stock_layout.setVisibility(View.GONE);
                    purchasetype.setVisibility(View.VISIBLE);
                    if(hide_purchasecode.getText().toString().equals("")){
                        save_button1.setVisibility(View.VISIBLE);
                        update_button.setVisibility(View.GONE);
                    }else{
                        save_button1.setVisibility(View.GONE);
                        update_button.setVisibility(View.VISIBLE);

                    }

                }

            }

        });


        // Payment row list. The adapter is built with a fixed list of twelve strings, the
        // transaction total box and mListener1, the same host object the save buttons later read
        // payment rows back from.
        multipayment_recycle_view = rootView.findViewById(R.id.multipayment_recycle_view);
        multipayment_recycle_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<String> animalNames1 = new ArrayList<>();
        animalNames1.add("1");
        animalNames1.add("2");
        animalNames1.add("3");
        animalNames1.add("4");
        animalNames1.add("5");
        animalNames1.add("6");
        animalNames1.add("7");
        animalNames1.add("8");
        animalNames1.add("9");
        animalNames1.add("10");
        animalNames1.add("11");
        animalNames1.add("12");

        // mListener1 is already set here because onAttach runs before onCreateView.
        // editPurchasedata may later replace this adapter with a new one.
        paymentdetails_adpter = new RecyclerViewAdapter1(getActivity(), animalNames1,totaltransaction, mListener1);
        multipayment_recycle_view.setAdapter(paymentdetails_adpter);

        // Adds one payment row [mode, amount] from the selected mode and typed amount. Only
        // emptiness is checked, so any non-empty text is accepted as the amount.
        addmultiple_paymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String  payment_amount = paymentamount.getText().toString();
                String  paymentmode = payment_mode.getSelectedItem().toString().trim();

                // Mode labels with a slash are rewritten to the "or" form before being stored,
                // e.g. "Credit/Debit Card" becomes "Credit or Debit Card". editPurchasedata
                // applies the same mapping to loaded rows, so both sources give the same labels.
                if(paymentmode.equals("Credit/Debit Card")){
                    paymentmode = "Credit or Debit Card";
                }else if(paymentmode.equals("Debit/Credit Card on Delivery")){
                    paymentmode = "Debit or Credit Card on Delivery";
                }

                ArrayList<String> single_payment = new ArrayList<>();

                if (!payment_amount.isEmpty()) {

                    single_payment.add(paymentmode);
                    single_payment.add(payment_amount);
                    paymentdetails_adpter.addDataToRecycler(single_payment);

                    // After the row is handed to the adapter, the keyboard is hidden and the
                    // amount box emptied for the next payment.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    paymentamount.getText().clear();
                }else{
                    paymentamount.requestFocus();
                    Toast.makeText(getContext(), "Enter Amount", Toast.LENGTH_LONG).show();
                }


            }
        });




        // Product row list, built like the payment list but given the bill total box and
        // mListener.
        multiple_productdetails = rootView.findViewById(R.id.pos_recycle_view);
        multiple_productdetails.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<String> animalNames = new ArrayList<>();
        animalNames.add("1");
        animalNames.add("2");
        animalNames.add("3");
        animalNames.add("4");
        animalNames.add("5");
        animalNames.add("6");
        animalNames.add("7");
        animalNames.add("8");
        animalNames.add("9");
        animalNames.add("10");
        animalNames.add("11");
        animalNames.add("12");

        productdetails_adpter = new RecyclerViewAdapter(getActivity(), animalNames,bill_total_text_view, mListener);
        multiple_productdetails.setAdapter(productdetails_adpter);

        // Adds one product row from the entry boxes. The code may be empty when the name was typed
        // rather than picked or scanned.
        pos_add_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> single_item = new ArrayList<>();
                Log.e(VolleyLog.TAG, "Adapter sending: "+dataToRecycler);
                // A product needs a name, and its rate and quantity must pass isPositive, so
                // "0.00" or "abc" in either field is refused.
                if (!productname.getText().toString().matches("")
                        && !pos_item_rate_cal.getText().toString().matches("")
                        && isPositive(pos_item_rate_cal.getText().toString())
                        && !pos_item_quantity_cal.getText().toString().matches("")
                        && isPositive(pos_item_quantity_cal.getText().toString())) {


                        // The order [name, quantity, rate, code] is the one the barcode lookup and
                        // editPurchasedata also use, so every row handed to the product adapter
                        // shares it.
                        single_item.add(productname.getText().toString());
                        single_item.add(pos_item_quantity_cal.getText().toString());
                        single_item.add(pos_item_rate_cal.getText().toString());
                        single_item.add(productcode.getText().toString());

                        // The picked pair has served once the row is built, so it is emptied; its
                        // values already sit in the code and name boxes.
                        if(dataToRecycler !=null) {
                            Log.e(VolleyLog.TAG, "Adapter sending: "+dataToRecycler);
                            dataToRecycler.clear();
                        }

                    productdetails_adpter.addDataToRecycler(single_item);

                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        productcode.getText().clear();
                        productname.getText().clear();
                        // Quantity goes back to 1 and rate is emptied, which makes mCalulateAmount
                        // show "0.00" until a rate is typed.
                        pos_item_quantity_cal.setText("1");
                        pos_item_rate_cal.getText().clear();
                        productname.requestFocus();

                } else {

                    productname.requestFocus();
                    Toast.makeText(getContext(), "Enter A Valid Product", Toast.LENGTH_LONG).show();

                }


            }

        });

        // calculate product rate or quantity and fill product amount
        pos_item_rate_cal.setText("0.00");
        // The starting values are set before the amount watcher is attached, so no calculation
        // runs for them; from here on any change to quantity or rate recomputes the amount.
        pos_item_amount_cal.setText("0.00");
        pos_item_quantity_cal.addTextChangedListener(mCalulateAmount);
        pos_item_rate_cal.addTextChangedListener(mCalulateAmount);


        // This focus listener closes the product drop-down when the box loses focus and lifts
        // stopDbCall when it gains focus.
        productname.setOnFocusChangeListener(mAutocompletefocuslose);

        // Barcode Scanner Ref
        barcode_scan_button.setOnClickListener(mBarCodeScan);

        // Auto fill product name using product code
        productcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Product lookup by typed code: the request goes out only when the code box loses
            // focus and holds more than three characters, so "1234" is looked up while "123" is
            // not. The shop and user id are read on every focus change, gained or lost.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String product_code = productcode.getText().toString();
                String search_type = "search_product_code";
                String shop_name_val = shop_name.getSelectedItem().toString().trim();
                String log_userid = userDetails.getUid();

                if(!hasFocus){

                    if(product_code.length()>3) {

                        getProductName(product_code, search_type, shop_name_val, log_userid);
                    }
                }
            }
        });

        // save purchase only event
        save_button1.setOnClickListener(new View.OnClickListener() {
            // Saves a purchase without stock. Both row lists are read from the host before
            // validation, and the validator reads the payment list again on its own.
            @Override
            public void onClick(View view) {
                ArrayList<ArrayList<String>> payment_details_data = mListener1.receiveData1();
                ArrayList<ArrayList<String>> product_details_data = mListener.receiveData();
                // The validator marks and focuses the first failing field itself, so a failure
                // needs nothing more here.
                isAllFieldsChecked = validatePurchase();
                if (isAllFieldsChecked) {

                    String log_userid = userDetails.getUid();
                    String n_shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String n_vendor = vendorname.getText().toString().trim();
                    String n_bill = billNo.getText().toString().trim();
                    String n_payment_status = payment_status.getSelectedItem().toString().trim();
                    String n_pay_ref = paymentreference.getText().toString().trim();
                    String n_txndetails = transactiondetails.getText().toString().trim();
                    String n_remarks = remarks.getText().toString().trim();
                    String total_transaction = totaltransaction.getText().toString().trim();
                    boolean ischecked = update_stock.isChecked();
                    String n_purchase_type = "";

                    String n_paymentamount = paymentamount.getText().toString().trim();
                    String n_storagelocation = storagelocation.getText().toString().trim();
                    String n_totalamount = bill_total_text_view.getText().toString().trim();
                    String type = "save_purchase_stock_data";
                    String updatestock = "";



                    // updatestock is "1" with the stock box checked, and then no purchase category
                    // is sent; otherwise it is "0" with the selected purchase type.
                    if (ischecked) {
                        n_purchase_type = "";
                        updatestock = "1";
                    } else {
                        n_purchase_type = purchasetype.getSelectedItem().toString().trim();
                        updatestock = "0";
                    }

                    boolean checkedinputCredit = input_credit.isChecked();
                    String cgst = cgst_field.getText().toString().trim();
                    String sgst = sgst_field.getText().toString().trim();
                    String igst = igst_field.getText().toString().trim();
                    String taxType;

                    // IGST wins when both sides are filled. Otherwise CGST and SGST are summed,
                    // formatted to two decimals and sent as the tax amount under taxType
                    // "cgst_sgst", so 9 and 9 give "18.00". SGST must parse as well; the CGST
                    // focus listener or the validation copies CGST into an empty SGST. With input
                    // credit off, or with both sides empty, taxType and the amount go out as empty
                    // strings.
                    if(checkedinputCredit){

                        if (!igst.isEmpty() && igst.length() > 0) {
                            taxType = "igst";

                        } else if(!cgst.isEmpty() && cgst.length() > 0) {
                            double cgst1 = Double.parseDouble(cgst);
                            double sgst1 = Double.parseDouble(sgst);
                            double total_value = (cgst1 + sgst1);
                            taxType = "cgst_sgst";

                            // The CGST plus SGST total travels in the igst variable, since the
                            // request has a single taxAmount parameter for either tax type.
                            igst = String.format("%.2f", total_value);

                        }else{
                            taxType = "";
                            igst="";

                        }

                    }else{
                        taxType = "";
                        igst="";
                    }

                    // savePurchaseAndStock shows its own progress dialog and posts; the page is
                    // cleared from that request's response callback, not here.
                    savePurchaseAndStock(type, n_shop_name_val, n_vendor, n_bill, n_payment_status, payment_details_data, checkedinputCredit, taxType, igst, n_paymentamount, n_pay_ref, n_txndetails, n_remarks, total_transaction, updatestock, n_purchase_type, log_userid, n_storagelocation, n_totalamount,product_details_data);

                }


            }
        });

        // save purchase and stock event
        save_button2.setOnClickListener(new View.OnClickListener() {
            // Saves purchase and stock together: validatePurchaseandStock also demands at least
            // one product row, and the save is refused unless the bill total equals the
            // transaction total.
            @Override
            public void onClick(View view) {

                ArrayList<ArrayList<String>> payment_details_data = mListener1.receiveData1();
                ArrayList<ArrayList<String>> product_details_data = mListener.receiveData();
                isAllFieldsChecked = validatePurchaseandStock();
                if (isAllFieldsChecked) {

                    String log_userid = userDetails.getUid();
                    String n_shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String n_vendor = vendorname.getText().toString().trim();
                    String n_bill = billNo.getText().toString().trim();
                    String n_payment_status = payment_status.getSelectedItem().toString().trim();
                    String n_pay_ref = paymentreference.getText().toString().trim();
                    String n_txndetails = transactiondetails.getText().toString().trim();
                    String n_remarks = remarks.getText().toString().trim();
                    String total_transaction = totaltransaction.getText().toString().trim();
                    boolean ischecked = update_stock.isChecked();
                    String n_purchase_type = "";

                    String n_paymentamount = paymentamount.getText().toString().trim();
                    String n_storagelocation = storagelocation.getText().toString().trim();
                    String n_totalamount = bill_total_text_view.getText().toString().trim();
                    String type = "save_purchase_stock_data";
                    String updatestock = "";



                    if (ischecked) {
                        n_purchase_type = "";
                        updatestock = "1";
                    } else {
                        n_purchase_type = purchasetype.getSelectedItem().toString().trim();
                        updatestock = "0";

                    }

                    boolean checkedinputCredit = input_credit.isChecked();
                    String cgst = cgst_field.getText().toString().trim();
                    String sgst = sgst_field.getText().toString().trim();
                    String igst = igst_field.getText().toString().trim();
                    String taxType;

                    if(checkedinputCredit){

                        if (!igst.isEmpty() && igst.length() > 0) {
                            taxType = "igst";

                        } else if(!cgst.isEmpty() && cgst.length() > 0) {
                            double cgst1 = Double.parseDouble(cgst);
                            double sgst1 = Double.parseDouble(sgst);
                            double total_value = (cgst1 + sgst1);
                            taxType = "cgst_sgst";

                            igst = String.format("%.2f", total_value);

                        }else{
                            taxType = "";
                            igst="";

                        }

                    }else{
                        taxType = "";
                        igst="";
                    }

                    // The totals are compared as trimmed text, so "1250.00" against "1250.00"
                    // passes while "1250.00" against "1250" is refused, though both are the same
                    // number.
                    if(!n_totalamount.equals(total_transaction)){
                        Toast.makeText(getContext(), "Total transaction and Total amount must be Same.", Toast.LENGTH_LONG).show();

                    }else{


                        savePurchaseAndStock(type, n_shop_name_val, n_vendor, n_bill, n_payment_status, payment_details_data, checkedinputCredit, taxType, igst, n_paymentamount, n_pay_ref, n_txndetails, n_remarks, total_transaction, updatestock, n_purchase_type, log_userid, n_storagelocation, n_totalamount,product_details_data);


                    }

                }


            }
        });

        // update purchase event
        update_button.setOnClickListener(new View.OnClickListener() {
            // Updates a loaded purchase without stock: the same gathering and tax steps as the
            // first save button, with type "update_purchase_stock_data" and the five hidden values
            // of the loaded purchase added.
            @Override
            public void onClick(View view) {

                ArrayList<ArrayList<String>> payment_details_data = mListener1.receiveData1();
                ArrayList<ArrayList<String>> product_details_data = mListener.receiveData();
                isAllFieldsChecked = validatePurchase();
                if (isAllFieldsChecked) {

                    String log_userid = userDetails.getUid();
                    String n_shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String n_vendor = vendorname.getText().toString().trim();
                    String n_bill = billNo.getText().toString().trim();
                    String n_payment_status = payment_status.getSelectedItem().toString().trim();
                    String n_pay_ref = paymentreference.getText().toString().trim();
                    String n_txndetails = transactiondetails.getText().toString().trim();
                    String n_remarks = remarks.getText().toString().trim();
                    String total_transaction = totaltransaction.getText().toString().trim();
                    boolean ischecked = update_stock.isChecked();
                    String n_purchase_type = "";

                    String n_paymentamount = paymentamount.getText().toString().trim();
                    String n_storagelocation = storagelocation.getText().toString().trim();
                    String n_totalamount = bill_total_text_view.getText().toString().trim();
                    String type = "update_purchase_stock_data";
                    String updatestock = "";



                    if (ischecked) {
                        n_purchase_type = "";
                        updatestock = "1";
                    } else {
                        n_purchase_type = purchasetype.getSelectedItem().toString().trim();
                        updatestock = "0";
                    }

                    boolean checkedinputCredit = input_credit.isChecked();
                    String cgst = cgst_field.getText().toString().trim();
                    String sgst = sgst_field.getText().toString().trim();
                    String igst = igst_field.getText().toString().trim();
                    String taxType;

                    if(checkedinputCredit){

                        if (!igst.isEmpty() && igst.length() > 0) {
                            taxType = "igst";


                        } else if(!cgst.isEmpty() && cgst.length() > 0) {
                            double cgst1 = Double.parseDouble(cgst);
                            double sgst1 = Double.parseDouble(sgst);
                            double total_value = (cgst1 + sgst1);
                            taxType = "cgst_sgst";

                            igst = String.format("%.2f", total_value);

                        }else{
                            taxType = "";
                            igst="";

                        }

                    }else{
                        taxType = "";
                        igst="";
                    }

                    // These values came from editPurchasedata's response and go back, trimmed,
                    // with the update.
                    String hidden_purchasecode = hide_purchasecode.getText().toString().trim();
                    String hidden_purchaseby = hide_purchaseby.getText().toString().trim();
                    String hidden_stk_updby = hide_stk_updby.getText().toString().trim();
                    String hidden_stk_updstatus = hide_stk_updstatus.getText().toString().trim();
                    String hidden_hidden_creat_datetime = hide_hidden_creat_datetime.getText().toString().trim();


                    updatePurchaseAndStock(type, n_shop_name_val, n_vendor, n_bill, n_payment_status,payment_details_data, checkedinputCredit, taxType,igst, n_paymentamount, n_pay_ref, n_txndetails, n_remarks, total_transaction, updatestock, n_purchase_type, log_userid, n_storagelocation, n_totalamount,product_details_data,hidden_purchasecode, hidden_purchaseby, hidden_stk_updby ,hidden_stk_updstatus ,hidden_hidden_creat_datetime);


                }


            }
        });

        // update purchase and stock event

        update_button2.setOnClickListener(new View.OnClickListener() {
            // Updates a loaded purchase with stock: stock-mode validation plus the same total
            // match the second save button requires.
            @Override
            public void onClick(View view) {

                ArrayList<ArrayList<String>> payment_details_data = mListener1.receiveData1();
                ArrayList<ArrayList<String>> product_details_data = mListener.receiveData();
                isAllFieldsChecked = validatePurchaseandStock();
                if (isAllFieldsChecked) {

                    String log_userid = userDetails.getUid();
                    String n_shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String n_vendor = vendorname.getText().toString().trim();
                    String n_bill = billNo.getText().toString().trim();
                    String n_payment_status = payment_status.getSelectedItem().toString().trim();
                    String n_pay_ref = paymentreference.getText().toString().trim();
                    String n_txndetails = transactiondetails.getText().toString().trim();
                    String n_remarks = remarks.getText().toString().trim();
                    String total_transaction = totaltransaction.getText().toString().trim();
                    boolean ischecked = update_stock.isChecked();
                    String n_purchase_type = "";

                    String n_paymentamount = paymentamount.getText().toString().trim();
                    String n_storagelocation = storagelocation.getText().toString().trim();
                    String n_totalamount = bill_total_text_view.getText().toString().trim();
                    String type = "update_purchase_stock_data";
                    String updatestock = "";



                    if (ischecked) {
                        n_purchase_type = "";
                        updatestock = "1";
                    } else {
                        n_purchase_type = purchasetype.getSelectedItem().toString().trim();
                        updatestock = "0";
                    }

                    boolean checkedinputCredit = input_credit.isChecked();
                    String cgst = cgst_field.getText().toString().trim();
                    String sgst = sgst_field.getText().toString().trim();
                    String igst = igst_field.getText().toString().trim();
                    String taxType;

                    if(checkedinputCredit){

                        if (!igst.isEmpty() && igst.length() > 0) {
                            taxType = "igst";

                        } else if(!cgst.isEmpty() && cgst.length() > 0) {
                            double cgst1 = Double.parseDouble(cgst);
                            double sgst1 = Double.parseDouble(sgst);
                            double total_value = (cgst1 + sgst1);
                            taxType = "cgst_sgst";

                            igst = String.format("%.2f", total_value);

                        }else{
                            taxType = "";
                            igst="";

                        }

                    }else{
                        taxType = "";
                        igst="";
                    }

                    String hidden_purchasecode = hide_purchasecode.getText().toString().trim();
                    String hidden_purchaseby = hide_purchaseby.getText().toString().trim();
                    String hidden_stk_updby = hide_stk_updby.getText().toString().trim();
                    String hidden_stk_updstatus = hide_stk_updstatus.getText().toString().trim();
                    String hidden_hidden_creat_datetime = hide_hidden_creat_datetime.getText().toString().trim();

                    if(!n_totalamount.equals(total_transaction)){
                        Toast.makeText(getContext(), "Total transaction and Total amount must be Same.", Toast.LENGTH_LONG).show();

                    }else{

                        updatePurchaseAndStock(type, n_shop_name_val, n_vendor, n_bill, n_payment_status,payment_details_data, checkedinputCredit, taxType,igst, n_paymentamount, n_pay_ref, n_txndetails, n_remarks, total_transaction, updatestock, n_purchase_type, log_userid, n_storagelocation, n_totalamount,product_details_data,hidden_purchasecode, hidden_purchaseby, hidden_stk_updby ,hidden_stk_updstatus ,hidden_hidden_creat_datetime);


                    }


                }


            }
        });

        // clear field event
        clear_button1.setOnClickListener(new View.OnClickListener() {
            // Both clear buttons only ask for confirmation; dialogClickListener clears the page
            // when Yes is pressed.
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext()).setMessage("Are you sure you want to Cancel this?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        clear_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext()).setMessage("Are you sure you want to Cancel this?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        });


        // Load an existing purchase when the page is opened for editing
        MainActivity activity = (MainActivity) getActivity();

        // The host must be MainActivity, or this cast throws ClassCastException. getMyData
        // supplies the request values and getMyData1 the page type.
        Map<String, String> param = activity.getMyData();

        String pagetype = activity.getMyData1();

        // Only the page type "Purchase_Page" loads a purchase, using the code stored under
        // "codevalue"; any other type leaves a blank form for a new purchase.
        if (pagetype.equals("Purchase_Page")) {

            String purchasecode = param.get("codevalue");

            // The load starts last so that every view, listener and adapter its response writes
            // into already exists.
            editPurchasedata(purchasecode, pagetype);

        }else{
            Log.d(VolleyLog.TAG, "No Purchase Value");
        }



        return rootView;
    }

    /*********************************************** PURCHASE AND STOCK BARCODE SCANNER START ******************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles a result with request code 0: the scanned text is only shown in a toast, and the
        // format extra is read and dropped.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            Toast.makeText(getActivity(), "Working: "+ contents, Toast.LENGTH_LONG).show();
            intent.getStringExtra("SCAN_RESULT_FORMAT");
        }
    }

    //mBarCodeScan
    private View.OnClickListener mBarCodeScan = new View.OnClickListener() {


        // Every press starts a fresh scan with new surface, detector and camera source objects.
        @Override
        public void onClick(View v) {

            initialiseDetectorsAndSources();

        }

    };

    // Initialise Scanner Detector and Sources
    private void initialiseDetectorsAndSources() {

        // The surface view is appended after whatever the container already holds;
        // close_barcode_scanner removes the child at index 1, where this view lands when one child
        // precedes it.
        surfaceView = new SurfaceView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 40 pixels from the top of the container; layout params take raw pixels, not density
        // units.
        params.topMargin=40;

        surfaceView.setLayoutParams(params);
        surface_view_container.addView(surfaceView);

        // The close button is looked up here through the kept rootView rather than in
        // onCreateView.
        Button surfaceView_close_button = rootView.findViewById(R.id.surfaceView_close_button);
        surfaceView_close_button.setOnClickListener(close_barcode_scanner);


        // The scanner replaces the form on screen until a barcode is applied or close is pressed.
        surface_view_container.setVisibility(View.VISIBLE);
        purchase_layout.setVisibility(View.GONE);
        // Reset for this scan, so the first usable barcode is applied again.
        barcodeHandled = false;
        // Same view as the productcode field; the detector callback writes the scanned value into
        // it.
        final EditText barcodeText = rootView.findViewById(R.id.productCode);

        // ALL_FORMATS lets the detector report every barcode type it supports.
        barcodeDetector = new BarcodeDetector.Builder(getActivity())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // A 1920 by 1080 preview is requested, with autofocus on; the camera source works with the
        // closest size the device offers.
        cameraSource = new CameraSource.Builder(getActivity(), barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();
        // The camera starts only once the surface exists, since CameraSource.start needs a ready
        // holder. Without the camera permission, the permission is requested with request code 201
        // instead and the camera stays off for this surface event.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new
                                String[]{Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // The camera is started again whenever the surface changes size or format, behind
                // the same permission check.
                try {
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new
                                String[]{Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });
        // receiveDetections runs on the detector's own thread for each frame, so all view work is
        // posted to the UI thread through barcodeText.post.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Declared final so the posted runnable can read it; only the first detected item,
                // valueAt(0), is ever used.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                Log.e(VolleyLog.TAG, "Executing n times");

                // Frames with no barcode post nothing.
                if (barcodes.size() != 0) {
                    // post queues the runnable on the UI thread, the only thread allowed to touch
                    // views.
                    barcodeText.post(new Runnable() {

                        // Holds the text taken from the barcode for the rest of the runnable.
                        String barcodeData;

                        @Override
                        public void run() {
                            // Frames that brought the same barcode before the camera was released
                            // post runnables too; only the first such read of a scan is applied.
                            if (barcodeHandled) return;

                            // Quantity becomes 1 and rate 0.00, the same values the looked-up row
                            // uses, and the name box is emptied before the code arrives.
                            productname.setText("");
                            pos_item_quantity_cal.setText("1");
                            pos_item_quantity_cal.setText("1");
                            pos_item_rate_cal.setText("0.00");
                            // A barcode carrying an email only writes its address into the code
                            // box: barcodeHandled stays false and the camera stays open, so later
                            // frames keep posting.
                            if (barcodes.valueAt(0).email != null) {
                                barcodeText.removeCallbacks(null);
                                barcodeData = barcodes.valueAt(0).email.address;
                                barcodeText.setText(barcodeData);
                            }

                            else {
                                // Any other barcode is applied once: its display value fills the
                                // code box, the form returns, the camera is released, the surface
                                // removed, and the product is looked up by that value.
                                barcodeHandled = true;
                                barcodeData = barcodes.valueAt(0).displayValue;
                                barcodeText.setText("");
                                barcodeText.setText(barcodeData);


                                // The form is shown again before the lookup request starts.
                                surface_view_container.setVisibility(View.GONE);
                                purchase_layout.setVisibility(View.VISIBLE);

                                Log.d(VolleyLog.TAG, "barcode adta - "+barcodeData);

                                // Only a non-null value stops the camera and triggers the lookup.
                                if(barcodeData!=null) {
                                    try{
                                        // The surface view goes with the released camera, so the
                                        // next scan adds a fresh one.
                                        cameraSource.release();
                                        surface_view_container.removeView(surfaceView);

                                        Log.d(VolleyLog.TAG, "before calling  barcode scanner - ");

                                        // The lookup URL is built from path segments: with shop
                                        // "Main", barcode "890123" and user "7", the part after
                                        // the domain is
                                        // "api/purchase-stock-auto-sugg/Main/890123/search_product_bar_code/7".
                                        FetchData fetchData = new FetchData(userDetails.getDomain() + "api/purchase-stock-auto-sugg"+"/"+shop_name.getSelectedItem().toString().trim()+"/"+barcodeData+"/search_product_bar_code"+"/"+userDetails.getUid(), new FetchData.FetchDataCallbackInterface(){
                                            @Override
                                            public void fetchDataCallback(String result) {
                                                ArrayList<String> single_item = new ArrayList<>();

                                                Log.d(VolleyLog.TAG, "after calling  barcode scanner - "+result );
                                                // A reply without a "failure" key counts as a hit,
                                                // and its "product_name" and "shop_product_code" go
                                                // straight into a new row. Either way the code box
                                                // is emptied afterwards, unless parsing throws
                                                // first.
                                                try {
                                                    JSONObject jRootObj = new JSONObject(result);
                                                    Log.d(VolleyLog.TAG, "acces barcode scanner  ");
                                                    if(!jRootObj.has("failure")){

                                                        String productname1 = jRootObj.getString("product_name");
                                                        String pos_item_quantity_cal1 = "1";
                                                        String pos_item_rate_cal1 = "0.00";
                                                        String productcode1 = jRootObj.getString("shop_product_code");

                                                        single_item.add(productname1);
                                                        single_item.add(pos_item_quantity_cal1);
                                                        single_item.add(pos_item_rate_cal1);
                                                        single_item.add(productcode1);

                                                        // Scanned rows go to the adapter directly, without
                                                        // the isPositive check pos_add_item2 applies, so
                                                        // they start at quantity 1 and rate 0.00.
                                                        productdetails_adpter.addDataToRecycler(single_item);
                                                        // The same beep plays for a hit and a miss; create()
                                                        // returns a prepared player, and the completion
                                                        // listener releases it after it plays.
                                                        MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep3);
                                                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                                        mediaPlayer.start(); // no need to call prepare(); create() does that for you

                                                    }else{
                                                        Toast.makeText(getContext(), "Product does not exists in Shop", Toast.LENGTH_SHORT).show();
                                                        MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep3);
                                                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                                        mediaPlayer.start(); // no need to call prepare(); create() does that for you
                                                    }



                                                    /************** Empty Text View After API Call ****************/
                                                    productcode.setText("");

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                            }
                                        });

                                        fetchData.useLoading(getContext(), true);
                                        fetchData.execute();
                                    }catch (Exception e){
                                        e.printStackTrace();

                                    }
                                }
                            }
                        }

                    });
                }

            }
        });
    }


    //Close Barcode scanner event
    View.OnClickListener close_barcode_scanner = new View.OnClickListener() {
        // Closing by hand: the form comes back, and the camera is released before the surface view
        // is removed.
        @Override
        public void onClick(View v) {

            surface_view_container.setVisibility(View.GONE);
            purchase_layout.setVisibility(View.VISIBLE);
            // Releasing the source frees the camera and its barcode detector for the next scan.
            cameraSource.release();
            // The instanceof test leaves the container alone when index 1 holds no SurfaceView.
            if (!(surface_view_container.getChildAt(1) instanceof SurfaceView)) return;
            surface_view_container.removeView(surface_view_container.getChildAt(1));


        }

    };

    // Dialogue Box Click Listner
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        // Yes clears the whole page; No, or any other button, leaves it as it is.
        @Override
        public void onClick(DialogInterface dialog, int which) {


            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    clearPage();

                    break;

                default:
                    break;
            }

        }
    };


    /************************************** END *********************************************************/



    /************************************ PURCHASE AND STOCK EDIT HIDDEN VALUE START  ***************************************************/
    private void editPurchasedata(final String purchasecode, final String pagetype) {

        // Loads one stored purchase and turns the form into its edit view. The POST sends the
        // purchase code and page type; the reply needs "success" and "purchasedata", whose first
        // element holds the header fields and whose every element holds one payment. With stock
        // recorded, "stockdata" holds the product rows.
        String url = userDetails.getDomain() + "api/edit-purchase-and-stock";

        //progress bar
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        // Non-cancelable: the dialog stays up until a callback dismisses it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Result Edit data1 -  " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Both keys are read before the status is checked, so a reply missing either
                    // throws JSONException and only dismisses the dialog.
                    String status = jsonObject.getString("success");
                    JSONArray jsonArray = jsonObject.getJSONArray("purchasedata");

                    if (status.equals("true")) {

                        if (jsonArray.length() > 0) {


                            // Header values all come from the first element; later elements are
                            // read only for their payments.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                            vendorname.setText(jsonObject1.getString("vendor_name").trim());
                            billNo.setText(jsonObject1.getString("bill_number").trim());
                            paymentreference.setText(jsonObject1.getString("pay_reference").trim());

                            transactiondetails.setText(jsonObject1.getString("product_description").trim());

                            remarks.setText(jsonObject1.getString("remarks").trim());
                            // The hidden values are written before the spinners are moved, so when
                            // the payment status listener fires for the new selection it finds a
                            // non-empty purchase code and keeps the loaded payments.
                            hide_purchasecode.setText(jsonObject1.getString("purchase_code").trim());
                            hide_purchaseby.setText(jsonObject1.getString("purchase_by").trim());
                            hide_hidden_creat_datetime.setText(jsonObject1.getString("create_datetime").trim());
                            hide_stk_updby.setText(jsonObject1.getString("stock_update_by").trim());
                            hide_stk_updstatus.setText(jsonObject1.getString("stock_update_status").trim());


                            // The server spells the status "Partlypaid", so it is mapped to the
                            // spinner label first. A fresh adapter over modofpayopt serves only
                            // for getPosition: "Credit" gives 2 in [Paid, Partly Paid, Credit].
                            String compareValue = jsonObject1.getString("pay_status");
                            if(compareValue.equals("Partlypaid")){
                                compareValue = "Partly Paid";
                            }
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, modofpayopt);
                            int spinnerPosition = adapter1.getPosition(compareValue);
                            payment_status.setSelection(spinnerPosition);


                            // The shop is matched by its "title", and the shop spinner is locked
                            // while editing; clearPage unlocks it.
                            String shopName = jsonObject1.getString("title");
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopopt);
                            int spinnerPosition1 = adapter2.getPosition(shopName);
                            shop_name.setEnabled(false);
                            shop_name.setClickable(false);
                            shop_name.setSelection(spinnerPosition1);


                            //Payment Amount type is dependent on payment Status
                            if (compareValue.equals("Credit")) {

                                // Credit purchases have one amount: commas are stripped, so
                                // "1,250.00" becomes "1250.00" before it goes into the amount box,
                                // and the server's total is written to totaltransaction after it.
                                String payment_amount1 = jsonObject1.getString("pay_amount");
                                String _amount1 = payment_amount1.replace(",", "");
                                paymentamount.setText(_amount1);

                                String payment_amount = jsonObject1.getString("total_transaction").trim();
                                String _amount = payment_amount.replace(",", "");
                                totaltransaction.setText(_amount);
                            } else {

                                // Paid kinds: a new payment adapter replaces the one from
                                // onCreateView; the field now points at it, so later clears and
                                // getAdapter1 use this one.
                                multipayment_recycle_view.setLayoutManager(new LinearLayoutManager(getActivity()));

                                ArrayList<String> animalNames1 = new ArrayList<>();
                                animalNames1.add("1");
                                animalNames1.add("2");
                                animalNames1.add("3");
                                animalNames1.add("4");
                                animalNames1.add("5");
                                animalNames1.add("6");
                                animalNames1.add("7");
                                animalNames1.add("8");
                                animalNames1.add("9");
                                animalNames1.add("10");
                                animalNames1.add("11");
                                animalNames1.add("12");

                                paymentdetails_adpter = new RecyclerViewAdapter1(getActivity(), animalNames1, totaltransaction, mListener1);

                                // Every purchasedata element adds a payment, including the first,
                                // which also supplied the header.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                                    String paymentmode = jsonObject2.getString("pay_mode").trim();
                                    String payamount = jsonObject2.getString("pay_amount").trim();
                                    String _amount = payamount.replace(",", "");


                                    ArrayList<String> single_payment = new ArrayList<>();

                                    // Same slash-to-or mapping as the add-payment button.
                                    if(paymentmode.equals("Credit/Debit Card")){
                                        paymentmode = "Credit or Debit Card";
                                    }else if(paymentmode.equals("Debit/Credit Card on Delivery")){
                                        paymentmode = "Debit or Credit Card on Delivery";
                                    }

                                    single_payment.add(paymentmode);
                                    single_payment.add(_amount);

                                    // get(size-1) is the amount and get(size-2) the mode. The row
                                    // passed on is therefore [mode, amount], the same order the
                                    // add-payment button builds. Example: mode "Cash" and amount
                                    // "1250.00" give payment ["Cash", "1250.00"].
                                    String n_paymentamount = single_payment.get(single_payment.toArray().length-1);
                                    String n_paymentmode = single_payment.get(single_payment.toArray().length-2);
                                    ArrayList<String> payment = new ArrayList<>();
                                    payment.add(n_paymentmode);
                                    payment.add(n_paymentamount);
                                    paymentdetails_adpter.addDataToRecycler(payment);

                                }

                                // The adapter is set on the list only after all rows are added.
                                multipayment_recycle_view.setAdapter(paymentdetails_adpter);
                            }

                            // Show Input Tax Credit
                            String input_tax_credit = jsonObject1.getString("input_credit").trim();
                            String taxtype = jsonObject1.getString("tax_type").trim();
                            String taxamt = jsonObject1.getString("tax_amount").trim();

                            // input_credit arrives as text; anything but "true" unchecks the box
                            // and hides the GST section.
                            if (input_tax_credit.equals("true")) {
                                input_credit.setChecked(true);
                                gst_field.setVisibility(View.VISIBLE);

                                // IGST purchases: the amount goes into IGST, and CGST and SGST are
                                // emptied and disabled, as the IGST watcher also does when that
                                // text changes.
                                if (taxtype.equals("igst")) {
                                    igst_field.setText(taxamt);

                                    cgst_field.setText("");
                                    sgst_field.setText("");

                                    cgst_field.setEnabled(false);
                                    cgst_field.setClickable(false);

                                    sgst_field.setEnabled(false);
                                    sgst_field.setClickable(false);


                                } else if (taxtype.equals("cgst_sgst")) {

                                    // CGST plus SGST purchases store only the total, so it is
                                    // split evenly: "18.00" becomes 9.0, written as "9.0" in each
                                    // box. A later save adds them back to "18.00".
                                    igst_field.setText("");
                                    igst_field.setEnabled(false);
                                    igst_field.setClickable(false);

                                    cgst_field.setEnabled(true);
                                    cgst_field.setClickable(true);

                                    sgst_field.setEnabled(true);
                                    sgst_field.setClickable(true);

                                    double input_tax_amount = Double.parseDouble(taxamt)/2;
                                    cgst_field.setText(String.valueOf(input_tax_amount));
                                    sgst_field.setText(String.valueOf(input_tax_amount));
                                }

                            } else {
                                input_credit.setChecked(false);
                                gst_field.setVisibility(View.GONE);
                            }


                            //Show Stock Details
                            String stock_update_status = jsonObject1.getString("stock_update_status").trim();
                            // A stock status of "1" means products were stocked with this
                            // purchase, so the form switches to the stock layout with the second
                            // update button, and the product adapter is rebuilt from "stockdata".
                            if (stock_update_status.equals("1")) {

                                JSONArray jsonArray1 = jsonObject.getJSONArray("stockdata");
                                Log.d("TAG", "Result data123 -  " + jsonArray1);

                                // These visibilities match what a click on the update-stock box
                                // does for a loaded purchase, so the page looks as if the user had
                                // checked it.
                                update_stock.setChecked(true);
                                purchasetype.setVisibility(View.GONE);
                                clear_button1.setVisibility(View.GONE);
                                save_button1.setVisibility(View.GONE);
                                update_button.setVisibility(View.GONE);
                                storagelocation_field.setVisibility(View.VISIBLE);
                                stock_layout.setVisibility(View.VISIBLE);
                                pos_item_rate_cal.setText("0.00");
                                pos_item_amount_cal.setText("0.00");
                                update_button2.setVisibility(View.VISIBLE);
                                save_button2.setVisibility(View.GONE);


                                multiple_productdetails.setLayoutManager(new LinearLayoutManager(getActivity()));

                                ArrayList<String> animalNames = new ArrayList<>();
                                animalNames.add("1");
                                animalNames.add("2");
                                animalNames.add("3");
                                animalNames.add("4");
                                animalNames.add("5");
                                animalNames.add("6");
                                animalNames.add("7");
                                animalNames.add("8");
                                animalNames.add("9");
                                animalNames.add("10");
                                animalNames.add("11");
                                animalNames.add("12");

                                // As with payments, a new product adapter replaces the earlier
                                // one, and the field keeps pointing at it afterwards.
                                productdetails_adpter = new RecyclerViewAdapter(getActivity(), animalNames, bill_total_text_view, mListener);

                                // Each stock row is rebuilt in the shared product row order and
                                // handed to the new adapter.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject3 = jsonArray1.getJSONObject(i);
                                    Log.d("TAG", "Result jsonObject3 -  " + jsonObject3);

                                    // Each stock row writes its storage location into the one box,
                                    // so the last row's value is the one that stays.
                                    String storagelocation_data = jsonObject3.getString("storage_location").trim();
                                    storagelocation.setText(storagelocation_data);

                                    String prod_code = jsonObject3.getString("product_code").trim();
                                    String itemname = jsonObject3.getString("item_name").trim();
                                    String qty = jsonObject3.getString("qty").trim();
                                    String price = jsonObject3.getString("price").trim();
                                    // Prices lose their commas, e.g. "1,040.00" becomes "1040.00".
                                    String _price = price.replace(",", "");

                                    ArrayList<String> single_item = new ArrayList<>();

                                    single_item.add(itemname);
                                    single_item.add(qty);
                                    single_item.add(_price);
                                    single_item.add(prod_code);

                                    // Reading from the end reverses the row, and item_details
                                    // reverses it back. The row added is still [name, quantity,
                                    // price, code], the order pos_add_item2 and the barcode lookup
                                    // use. For ["Rice", "2", "40.00", "P01"], n_productcode is
                                    // "P01" and n_itemname is "Rice", and item_details comes out as
                                    // ["Rice", "2", "40.00", "P01"].
                                    String n_productcode = single_item.get(single_item.toArray().length-1);
                                    String n_price = single_item.get(single_item.toArray().length-2);
                                    String n_qty = single_item.get(single_item.toArray().length-3);
                                    String n_itemname = single_item.get(single_item.toArray().length-4);
                                    ArrayList<String> item_details = new ArrayList<>();
                                    item_details.add(n_itemname);
                                    item_details.add(n_qty);
                                    item_details.add(n_price);
                                    item_details.add(n_productcode);
                                    productdetails_adpter.addDataToRecycler(item_details);

                                }

                                multiple_productdetails.setAdapter(productdetails_adpter);


                            } else {
                                // Without stock the purchase-only layout is shown with the first
                                // update button, and the purchase category selects the purchase
                                // type.
                                update_stock.setChecked(false);
                                clear_button1.setVisibility(View.VISIBLE);
                                purchasetype.setVisibility(View.VISIBLE);
                                storagelocation_field.setVisibility(View.GONE);
                                stock_layout.setVisibility(View.GONE);
                                update_button.setVisibility(View.VISIBLE);
                                save_button1.setVisibility(View.GONE);
                                //Purchase Type drop down
                                String comparepurchasecategory = jsonObject1.getString("purchase_category");
                                // getPosition is an index lookup in purchasetypeopt, so "Asset"
                                // gives 1 and a category absent from the list gives -1.
                                final ArrayAdapter<String> newadap = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, purchasetypeopt);
                                int newSpinnerPosition = newadap.getPosition(comparepurchasecategory);
                                purchasetype.setSelection(newSpinnerPosition);

                            }


                        } else {
                            // Reached when success is "true" but purchasedata is empty.
                            Toast.makeText(getContext(), "No Data Found", 2000).show();
                        }

                    } else {
                        Toast.makeText(getContext(), "No Data Found", 2000).show();
                    }

                } catch (JSONException e) {
                    // Each catch dismisses the dialog and the dismiss after the try runs too;
                    // dismissing a dialog that is no longer showing does nothing, so the dialog
                    // closes on every path.
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                    mProgressBar.dismiss();
                }
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server errors close the dialog and leave the form as it was.
                mProgressBar.dismiss();
                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("purchasecode", purchasecode);
                params.put("pagetype", pagetype);

                return params;
            }
        };
        // 30 seconds per attempt with Volley's default retry count; the save and update requests
        // use zero retries instead.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


    /************************************ PURCHASE AND STOCK EDIT CLEAR FIELD START *********************************************/

    private void clearPage() {

        // Returns the page to a blank new purchase: boxes reset, spinners back to their first
        // entry, both row lists emptied locally and in the host, hidden purchase values emptied,
        // and the shop spinner unlocked. The update-stock box keeps its state and picks which
        // buttons show.
        vendorname.setText("");
        vendorname.requestFocus();
        billNo.setText("");
        paymentreference.setText("");
        paymentamount.setText("");
        transactiondetails.setText("");
        totaltransaction.setText("0.00");
        remarks.setText("");
        igst_field.setText("");
        cgst_field.setText("");
        sgst_field.setText("");
        storagelocation.setText("");
        productcode.setText("");
        productname.setText("");
        // Quantity 1 and rate 0.00 fire mCalulateAmount, which writes "0.00" into the amount as
        // well.
        pos_item_quantity_cal.setText("1");
        pos_item_rate_cal.setText("0.00");
        pos_item_amount_cal.setText("0.00");
        bill_total_text_view.setText("0.00");
        // The second argument animates the change; position 0 is Paid for the status and
        // Consumable for the purchase type.
        shop_name.setSelection(0, true);
        payment_mode.setSelection(0, true);
        payment_status.setSelection(0, true);
        purchasetype.setSelection(0, true);


        // The host is told the totals are "0.00" and its clear flags are raised;
        // setUserVisibleHint checks those flags when the page is shown again.
        mListener.sendFragmentData("0.00");
        mListener.sendClearAllData(true);
        productdetails_adpter.clearAllData();

        mListener1.sendFragmentData1("0.00");
        mListener1.sendClearAllData1(true);
        paymentdetails_adpter.clearAllData();

        boolean ischecked = update_stock.isChecked();

        // With the hidden code emptied the page counts as a new purchase again, and the branches
        // below offer the save buttons.
        hide_purchasecode.setText("");
        hide_purchaseby.setText("");
        hide_stk_updby.setText("");
        hide_stk_updstatus.setText("");
        hide_hidden_creat_datetime.setText("");

        shop_name.setEnabled(true);
        shop_name.setClickable(true);


        // Stock mode offers the second save button; purchase-only mode offers the first.
        if(ischecked) {
            clear_button1.setVisibility(View.GONE);
            save_button1.setVisibility(View.GONE);
            save_button2.setVisibility(View.VISIBLE);
            update_button2.setVisibility(View.GONE);
            storagelocation_field.setVisibility(View.VISIBLE);
            stock_layout.setVisibility(View.VISIBLE);


        }else{

            clear_button1.setVisibility(View.VISIBLE);
            save_button1.setVisibility(View.VISIBLE);
            update_button.setVisibility(View.GONE);
            storagelocation_field.setVisibility(View.GONE);
            stock_layout.setVisibility(View.GONE);

        }

    }

    /*********************** VALIDATE FIELDS FOR SAVE AND UPDATE START *********************/

    // Check all required Fields
    private boolean validatePurchaseandStock() {

        // Clears earlier error marks first so only the field failing now shows one. Checks then
        // run in a fixed order and stop at the first failure, which gets an error mark and focus:
        // shop, vendor, bill number, payment, tax, payment reference, transaction details, and at
        // least one product row.
        vendorname.setError(null);
        billNo.setError(null);
        paymentreference.setError(null);
        transactiondetails.setError(null);
        productname.setError(null);
        paymentamount.setError(null);
        cgst_field.setError(null);
        igst_field.setError(null);

        // Tax is worked out the same way as in the save buttons, here only to learn whether a tax
        // value exists.
        boolean checkedinputCredit = input_credit.isChecked();
        String cgst = cgst_field.getText().toString().trim();
        sgst_field.getText().toString().trim();
        String igst = igst_field.getText().toString().trim();
        String taxType;
        String taxval = "";

        if(checkedinputCredit){

            if (!igst.isEmpty() && igst.length() > 0) {
                taxType = "igst";
                taxval = igst;

            } else if(!cgst.isEmpty() && cgst.length() > 0) {
                // SGST follows CGST on focus loss, which a tap on a button does not bring.
                if (sgst_field.length() == 0) sgst_field.setText(cgst);
                // Both boxes are read again after the copy, so CGST "6" with an empty SGST gives 6
                // + 6 = "12.00".
                double cgst1 = Double.parseDouble(cgst_field.getText().toString().trim());
                double sgst1 = Double.parseDouble(sgst_field.getText().toString().trim());
                double total_value = (cgst1 + sgst1);

                taxType = "cgst_sgst";
                taxval = String.format("%.2f", total_value);
            }else{
                taxType = "";
                taxval="";

            }

        }else{
            taxType = "";
            taxval="";
        }



        // getSelectedView returns the spinner's shown row, a TextView from the adapter, so the
        // error mark can be set on it.
        TextView shopname = (TextView) shop_name.getSelectedView();
        shopname.setError(null);

        String paymentstatus = payment_status.getSelectedItem().toString().trim();

        // The shop check compares the shown row's text; any other text counts as a chosen shop.
        if (shopname.getText().equals("Select shop")) {
            shopname.setError(getString(R.string.select_shop_validate));
            shop_name.requestFocus();
            Toast.makeText(getContext(), "Please Select a Shop", Toast.LENGTH_SHORT).show();

            return false;
        }

        if (vendorname.length() == 0) {
            vendorname.setError(getString(R.string.error_field_required));
            vendorname.requestFocus();
            return false;
        }
        if (billNo.length() == 0) {
            billNo.setError(getString(R.string.error_field_required));
            billNo.requestFocus();
            return false;
        }
        // Credit needs a typed amount; the paid kinds need at least one payment row from the host,
        // checked for null and for empty.
        if(paymentstatus.equals("Credit")){
            if(paymentamount.length() == 0){
                paymentamount.setError(getString(R.string.error_field_required));
                paymentamount.requestFocus();
                return false;
            }

        }else if (mListener1.receiveData1() == null || mListener1.receiveData1().isEmpty()) {
            paymentamount.setError("Add Atleast One Payment Amount");
            paymentamount.requestFocus();
            return false;

        }
        // With input credit on, taxval is empty only when IGST and CGST are both empty; taxType is
        // then "", so the error goes on the CGST box.
        if(checkedinputCredit && (taxval.isEmpty())){
            if (taxType.equals("igst")){
                igst_field.setError(getString(R.string.error_field_required));
                igst_field.requestFocus();
            }else{
                cgst_field.setError(getString(R.string.error_field_required));
                cgst_field.requestFocus();
            }

            return false;
        }

        if (paymentreference.length() == 0) {
            paymentreference.setError(getString(R.string.error_field_required));
            paymentreference.requestFocus();
            return false;
        }
        if (transactiondetails.length() == 0) {
            transactiondetails.setError(getString(R.string.error_field_required));
            transactiondetails.requestFocus();
            return false;

        }
        // Only this stock variant requires a product row.
        if (mListener.receiveData() == null || mListener.receiveData().isEmpty()) {
            productname.setError("Add Atleast One Product");
            productname.requestFocus();
            return false;
        }

        return true;
    }

    // Purchase Only
    private boolean validatePurchase () {

        // Same checks and order as validatePurchaseandStock, except that no product row is
        // required.
        vendorname.setError(null);
        billNo.setError(null);
        paymentreference.setError(null);
        transactiondetails.setError(null);
        cgst_field.setError(null);
        igst_field.setError(null);

        boolean checkedinputCredit = input_credit.isChecked();
        String cgst = cgst_field.getText().toString().trim();
        sgst_field.getText().toString().trim();
        String igst = igst_field.getText().toString().trim();
        String taxType;
        String taxval = "";

        if (checkedinputCredit) {

            if (!igst.isEmpty() && igst.length() > 0) {
                taxType = "igst";
                taxval = igst;

            } else if (!cgst.isEmpty() && cgst.length() > 0) {
                // SGST follows CGST on focus loss, which a tap on a button does not bring.
                if (sgst_field.length() == 0) sgst_field.setText(cgst);
                double cgst1 = Double.parseDouble(cgst_field.getText().toString().trim());
                double sgst1 = Double.parseDouble(sgst_field.getText().toString().trim());
                double total_value = (cgst1 + sgst1);

                taxType = "cgst_sgst";
                taxval = String.format("%.2f", total_value);
            } else {
                taxType = "";
                taxval = "";

            }

        } else {
            taxType = "";
            taxval = "";
        }

        TextView shopname = (TextView) shop_name.getSelectedView();
        shopname.setError(null);

        String paymentstatus = payment_status.getSelectedItem().toString().trim();

        if (shopname.getText().equals("Select shop")) {
            shopname.setError(getString(R.string.select_shop_validate));
            shop_name.requestFocus();
            Toast.makeText(getContext(), "Please Select a Shop", Toast.LENGTH_SHORT).show();

            return false;
        }
        if (vendorname.length() == 0) {
            vendorname.setError(getString(R.string.error_field_required));
            vendorname.requestFocus();
            return false;
        }
        if (billNo.length() == 0) {
            billNo.setError(getString(R.string.error_field_required));
            billNo.requestFocus();
            return false;
        }
        if (paymentstatus.equals("Credit")) {
            if (paymentamount.length() == 0) {
                paymentamount.setError(getString(R.string.error_field_required));
                paymentamount.requestFocus();
                return false;
            }

        } else if (mListener1.receiveData1() == null || mListener1.receiveData1().isEmpty()) {
            paymentamount.setError("Add Atleast One Payment Amount");
            paymentamount.requestFocus();
            return false;

        }
        if (checkedinputCredit && (taxval.isEmpty())) {

            if (taxType.equals("igst")) {
                igst_field.setError(getString(R.string.error_field_required));
                igst_field.requestFocus();
            } else {
                cgst_field.setError(getString(R.string.error_field_required));
                cgst_field.requestFocus();
            }

            return false;
        }

        if (paymentreference.length() == 0) {
            paymentreference.setError(getString(R.string.error_field_required));
            paymentreference.requestFocus();
            return false;
        }
        if (transactiondetails.length() == 0) {
            transactiondetails.setError(getString(R.string.error_field_required));
            transactiondetails.requestFocus();
            return false;

        }
        return true;
    }


    /**
     * Posts a new purchase, with or without stock, to api/save-purchase-stock. All values arrive
     * already read and trimmed from the form; only the two row lists are converted here.
     */
    private void savePurchaseAndStock(final String type, final String n_shop_name_val, final String n_vendor, final String n_bill, final String n_payment_status, final ArrayList<ArrayList<String>> payment_details_data, final Boolean checkedinputCredit, final String taxType, final String taxAmount, final String n_paymentamount, final String n_pay_ref, final String n_txndetails, final String n_remarks, final String total_transaction, final String updatestock, final String n_purchase_type, final String log_userid, final String n_storagelocation, final String n_totalamount, final ArrayList<ArrayList<String>> product_details_data) {

        // JSONArray(Collection) wraps each inner ArrayList as a nested array, so two payments
        // become text such as [["Cash","500"],["Cheque","250"]].
        JSONArray jsArray = new JSONArray(product_details_data);
        JSONArray jsArray1 = new JSONArray(payment_details_data);

        String url = userDetails.getDomain() + "api/save-purchase-stock";

        //progress bar
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        // The dialog blocks the form until a callback dismisses it.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();


        // The listener runs on the main thread once the server answers.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG", "Save Result data -  " + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Both flags must be present. success "true" with success2 "false" means the
                    // purchase alone was saved, both "true" means purchase and stock, and any
                    // other mix gives the generic message.
                    String message = jsonObject.getString("success");
                    String message2 = jsonObject.getString("success2");



                    if(message.equals("true") && message2.equals("false")){

                        message = "Purchase Data Save";

                    }else if(message.equals("true") && message2.equals("true")){
                        message = "Purchase and Stock Data Saved";
                    }else{
                        message = "Something Went Wrong.";
                    }

                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                    // The page is cleared after every parsed reply, whichever message was shown.
                    clearPage();

                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                    mProgressBar.dismiss();
                }
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // No clearPage runs on a network or server error, so the form keeps its contents.
                mProgressBar.dismiss();
                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shop_name", n_shop_name_val);
                params.put("vendorname", n_vendor);
                params.put("billnumber", n_bill);
                params.put("payment", n_payment_status);
                // Row lists travel as JSON text inside ordinary form fields.
                params.put("payment_details", String.valueOf(jsArray1));
                // Boolean.toString gives "true" or "false".
                params.put("input_credit", String.valueOf(checkedinputCredit));
                params.put("taxType", taxType);
                params.put("taxAmount", taxAmount);
                params.put("paymentamount", n_paymentamount);
                params.put("paymentreference", n_pay_ref);
                params.put("transaction_details", n_txndetails);
                params.put("remarks", n_remarks);
                params.put("totaltransaction", total_transaction);
                // updatestock is "1" or "0"; purchase_category is empty in stock mode.
                params.put("updatestock", updatestock);
                params.put("purchase_category", n_purchase_type);
                params.put("amount_bill", n_totalamount);
                params.put("storagelocation", n_storagelocation);
                params.put("product_details", String.valueOf(jsArray));
                params.put("loguserid", log_userid);
                // type is "save_purchase_stock_data" from both save buttons.
                params.put("type", type);

                return params;
            }
        };
        // A slow save is not retried, so it is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Update counterpart of savePurchaseAndStock: the same parameters and serialization, posted to
     * api/update-purchase with the five hidden values of the loaded purchase added.
     */
    private void updatePurchaseAndStock(final String type, final String n_shop_name_val, final String n_vendor, final String n_bill, final String n_payment_status, final ArrayList<ArrayList<String>> payment_details_data, final Boolean checkedinputCredit, final String taxType, final String taxAmount, final String n_paymentamount, final String n_pay_ref, final String n_txndetails, final String n_remarks, final String total_transaction, final String updatestock, final String n_purchase_type, final String log_userid, final String n_storagelocation, final String n_totalamount, final ArrayList<ArrayList<String>> product_details_data, final String hidden_purchasecode, final String hidden_purchaseby, final String hidden_stk_updby, final String hidden_stk_updstatus, final String hidden_hidden_creat_datetime) {


        JSONArray jsArray = new JSONArray(product_details_data);
        JSONArray jsArray1 = new JSONArray(payment_details_data);

        String url = userDetails.getDomain() + "api/update-purchase";

        //progress bar
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG", "Update Result data -  " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("success");
                    String message2 = jsonObject.getString("success2");

                    // Same flag reading as the save reply, with update wording.
                    if(message.equals("true") && message2.equals("false")){

                        message = "Purchase Data Updated";

                    }else if(message.equals("true") && message2.equals("true")){
                        message = "Purchase and Stock Data Updated";
                    }else{
                        message = "Something Went Wrong. Please Try Again Later";
                    }

                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                    // Clearing empties the hidden code, so the page leaves edit mode after any
                    // parsed reply.
                    clearPage();

                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                    mProgressBar.dismiss();
                }
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mProgressBar.dismiss();
                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shop_name", n_shop_name_val);
                params.put("vendorname", n_vendor);
                params.put("billnumber", n_bill);
                params.put("payment", n_payment_status);
                params.put("payment_details", String.valueOf(jsArray1));
                params.put("input_credit", String.valueOf(checkedinputCredit));
                params.put("taxType", taxType);
                params.put("taxAmount", taxAmount);
                params.put("paymentamount", n_paymentamount);
                params.put("paymentreference", n_pay_ref);
                params.put("transaction_details", n_txndetails);
                params.put("remarks", n_remarks);
                params.put("totaltransaction", total_transaction);
                params.put("updatestock", updatestock);
                params.put("purchase_category", n_purchase_type);
                params.put("amount_bill", n_totalamount);
                params.put("storagelocation", n_storagelocation);
                params.put("product_details", String.valueOf(jsArray));
                params.put("loguserid", log_userid);
                params.put("type", type);
                // Values of the loaded purchase, sent back as editPurchasedata received them apart
                // from trimming.
                params.put("hidden_purchasecode", hidden_purchasecode);
                params.put("hidden_purchase_by", hidden_purchaseby);
                params.put("hidden_stk_upd_by", hidden_stk_updby);
                params.put("hidden_stk_upd_status", hidden_stk_updstatus);
                params.put("hidden_creat_datetime", hidden_hidden_creat_datetime);
                return params;
            }
        };
        // A slow save is not retried, so it is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


// Auto Sugg for vendor name
    private void vendorNameAutoSuggestion(final String shop_vendorname, final String search_type, final String shop_name_val, final String log_userid){

        // Vendor suggestions: posts the typed name, search type, shop and user id, and shows the
        // "name" of each object in the reply's "data" array.
        String url = userDetails.getDomain() + "api/purchase-stock-auto-sugg";


        // Every keystroke's request gets its own response; whichever arrives last sets the adapter
        // that stays.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG", "Result data -  " + response);
                // The list is built fresh for each response, so old names never mix with new ones.
                ArrayList<String> list = new ArrayList<String>();
                try {

                    JSONObject jsonobject_main = new JSONObject(response);
                    // A reply without "data" throws JSONException, which is logged, and the
                    // earlier suggestions stay.
                    JSONArray jsonArray = jsonobject_main.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String vendor_name = jsonObject.getString("name");

                        list.add(vendor_name);
                    }

                    final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list)
                    {
                        Typeface font;
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTextColor(Color.BLACK);
                            v.setPadding(15, 10, 15, 10);
                            v.getTag(position);
                            return v;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTypeface(font);
                            v.setTextColor(Color.BLACK);
                            v.setPadding(15, 10, 15, 10);

                            v.getTag(position);
                            return v;
                        }
                    };
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    vendorname.setAdapter(adapter1);
                    // showDropDown opens the list at once, showing the names of the adapter just
                    // set.
                    vendorname.showDropDown();


                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Each failed keystroke request shows its own toast.
                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("vendorname", shop_vendorname);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };

        // Volley's default retries with a 30 second timeout per attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


//  Auto Sugg for Transaction Details
    private void txnDetailsAutoSuggestion(final  String transaction_details, final  String search_type, final String shop_name_val, final String log_userid){

        // Same flow as the vendor search, but the typed text goes under "product_description" and
        // each suggestion is the "txn_details" value.
        String url = userDetails.getDomain() + "api/purchase-stock-auto-sugg";



        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG", "Result data -  " + response);
                ArrayList<String> list = new ArrayList<String>();
                try {

                    JSONObject jsonobject_main = new JSONObject(response);
                    JSONArray jsonArray = jsonobject_main.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String txn_details = jsonObject.getString("txn_details");

                        list.add(txn_details);
                    }

                    final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list)
                    {
                        Typeface font;
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTextColor(Color.BLACK);
                            v.setPadding(15, 10, 15, 10);
                            v.getTag(position);
                            return v;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTypeface(font);
                            v.setTextColor(Color.BLACK);
                            v.setPadding(15, 10, 15, 10);

                            v.getTag(position);
                            return v;
                        }
                    };
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    transactiondetails.setAdapter(adapter1);
                    transactiondetails.showDropDown();


                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_description", transaction_details);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }


    // Auto Sugg for Product Name
    private void productNameAutoSuggestion(final String product_name, final String search_type, final String shop_name_val, final String log_userid){

       // The text at the moment of the request is kept, so a click on "No Result Found" or an
       // unusable row can put back exactly what was typed.
       final String typed_name = productname.getText().toString();
        String url = userDetails.getDomain() + "api/purchase-stock-auto-sugg";

        // Unlike the vendor and transaction searches, this one also fills allAutocompleteData so a
        // picked row can fill the product code.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG", "Result data -  " + response);
                ArrayList<String> suggestionList = new ArrayList<String>();
                try {
                    JSONObject jsonobject_main = new JSONObject(response);
                    // Only success "true" fills the list; otherwise it holds the single entry "No
                    // Result Found". The "msg" value is read and dropped, but a reply without it
                    // throws and nothing is shown.
                    String success = jsonobject_main.getString("success");
                    jsonobject_main.getString("msg");
                    if (success.equals("true")) {

                        JSONArray jsonArray = jsonobject_main.getJSONArray("data");
                        allAutocompleteData.clear();
                        for(int i = 0; i < jsonArray.length(); i++) {

                            // A missing item_name, product_code or product_brand throws
                            // JSONException, dropping the whole list.
                            String item_name = jsonArray.getJSONObject(i).getString("item_name");
                            String product_code = jsonArray.getJSONObject(i).getString("product_code");
                            String product_brand = jsonArray.getJSONObject(i).getString("product_brand");
                            ArrayList<String> temp = new ArrayList<>();
                            // Code first, then name: the pair order the click listener reads with
                            // get(0) and get(1).
                            temp.add(product_code != null ? product_code : "");
                            temp.add(item_name != null ? item_name : "");
                            // Entries are keyed by their index in suggestionList, so the clicked
                            // entry's index there picks the matching [code, name] pair. The map
                            // is cleared first so indices left from an earlier search cannot
                            // match.
                            allAutocompleteData.put(i, temp);
                            // Row text is "name - brand", with the brand left out when empty or
                            // the text "null": "Rice" with brand "Gold" shows "Rice - Gold", with
                            // "null" it shows "Rice - ".
                            suggestionList.add((item_name != null ? item_name : "") + " - " + (product_brand != null && !product_brand.isEmpty() && !product_brand.equals("null") ? product_brand : ""));
                    }

                    }else{
                        // This placeholder row appears as an ordinary drop-down entry and is
                        // handled separately on click.
                        suggestionList.add("No Result Found");
                    }

                    Log.e(VolleyLog.TAG, "FETCHED list: " + suggestionList);

                    final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, suggestionList)
                    {
                        Typeface font;
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTextColor(Color.BLACK);
                            v.setPadding(15, 10, 15, 10);
                            v.getTag(position);
                            return v;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView v = (TextView) super.getView(position, convertView, parent);
                            v.setTypeface(font);
                            v.setTextColor(Color.BLACK);
                            v.setPadding(15, 10, 15, 10);

                            v.getTag(position);
                            return v;
                        }
                    };


                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter and the click listener below are replaced on every response, so
                    // a click works against the latest list and map.
                    productname.setAdapter(adapter1);
                    productname.showDropDown();

                    // Hide the "No Result Found" drop down after a short delay
                    if(arrayList != null && suggestionList.get(0).equals("No Result Found")) {
                        // new Handler() takes the current thread's looper; Volley delivers
                        // responses on the main thread, so the dismiss runs there.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                productname.dismissDropDown();
                            }
                        }, 3000);

                    }
                    productname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The id lookup's result is used only in the null test below.
                            Object item = parent.getItemIdAtPosition(position);
                            // The dropdown's text filter may hide entries, so the clicked
                            // position is turned into the entry's index in the full list.
                            position = suggestionList.indexOf(parent.getItemAtPosition(position));

                            // A real suggestion selects its [code, name] pair from the map by the
                            // index computed above.
                            if(item != null && suggestionList.size() > 0 && !suggestionList.get(position).equals("No Result Found")){

                                item.toString();

                                pos_item_quantity_cal.requestFocus();

                                // The pair also stays in dataToRecycler until pos_add_item2 uses
                                // it.
                                dataToRecycler = allAutocompleteData.get(position);
                                Log.d(VolleyLog.TAG, "Value "+dataToRecycler);


                                if(dataToRecycler != null) {
                                    pos_item_quantity_cal.setText("1");
                                    productcode.setText(dataToRecycler.get(0) != null ? dataToRecycler.get(0) : "");
                                    // The field gets the bare item name, not the "name - brand"
                                    // row text. The code field gets the product code, and quantity
                                    // restarts at 1 with its text selected on focus. The picked
                                    // name sends no search until the field has focus again.
                                    stopDbCall = true;
                                    productname.setText(dataToRecycler.get(1));
                                    pos_item_quantity_cal.setSelectAllOnFocus(true);

                                }


                            }else if(suggestionList.get(position).equals("No Result Found")){
                             // Picking "No Result Found" puts back the text typed before the
                             // search, replacing the row text the drop-down wrote into the box.
                             productname.setText(typed_name);
                          }else{



                                productname.setText(typed_name);
                            }
                            // List and map are emptied after every click, so each response's pairs
                            // serve a single pick.
                            suggestionList.clear();
                            allAutocompleteData.clear();

                        }
                    });





                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The typed name goes under "item_name".
                params.put("item_name", product_name);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }



    /**
     * Closes the product drop-down when focus leaves, and clears stopDbCall when focus returns so
     * typing searches again.
     */
    private View.OnFocusChangeListener mAutocompletefocuslose = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {


            if (!hasFocus) {
               productname.dismissDropDown();

            }else{
                stopDbCall = false;

            }
        }
    };


    /**
     * Fills the item amount as quantity × rate to two decimals whenever either box changes: "3"
     * and "12.5" give "37.50". If either box is empty, not a number, or not above zero, the amount
     * shows "0.00".
     */
    private TextWatcher mCalulateAmount = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!pos_item_quantity_cal.getText().toString().matches("") && isPositive(pos_item_quantity_cal.getText().toString())
                    && !pos_item_rate_cal.getText().toString().matches("") && isPositive(pos_item_rate_cal.getText().toString()))

            {
                double quantity = Double.parseDouble(pos_item_quantity_cal.getText().toString());
                double rate = Double.parseDouble(pos_item_rate_cal.getText().toString());
                double item_amount = quantity * rate;
                pos_item_amount_cal.setText(String.format("%.2f", item_amount));

            } else {
                pos_item_amount_cal.setText("0.00");
            }

        }

        @Override

        public void afterTextChanged(Editable s) {

        }

    };

    // Returns true when the value parses to a number greater than zero
    public boolean isPositive(String value) {
        // Double.parseDouble accepts forms such as "2.5", " 3 " or "1e2"; "0" and "-2" fail the
        // test, while "abc" and empty text throw and fall through to false.
        try {
            double doubleValue = Double.parseDouble(value);

            if (doubleValue > 0) {

                return true;
            }

        } catch (Exception ex) {
            // not a number
        }

        return false;
    }

    private TextWatcher pCalulateAmount = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs on every change of the amount box but acts only under Credit, where the typed
            // amount is the whole transaction.
            String selected_payment_status = payment_status.getSelectedItem().toString().trim();

            if(selected_payment_status.trim().equals("Credit")){

                if (!paymentamount.getText().toString().matches("")
                        && isPositive(paymentamount.getText().toString()))
                {
                    double payment_amount = Double.parseDouble(paymentamount.getText().toString());
                    // Locale.US fixes the decimal point, so "1250" becomes "1250.00" on any device
                    // locale.
                    totaltransaction.setText(String.format(Locale.US, "%.2f", payment_amount));

                } else {
                    // Empty, zero, negative or non-numeric input leaves the total at "0.00".
                    totaltransaction.setText("0.00");
                }

            }

        }

        @Override

        public void afterTextChanged(Editable s) {

        }

    };


    /**
     * Reacts to CGST text: while CGST holds anything, IGST is emptied and disabled; once CGST is
     * empty, IGST is enabled again.
     */
    public TextWatcher fillSgst = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence cgst, int start, int before, int count) {

            // It reads the box itself rather than the callback argument; both hold the same text
            // during onTextChanged.
            String cgstval = cgst_field.getText().toString();

           if(cgstval.length()>0){

                igst_field.setEnabled(false);
               igst_field.setClickable(false);
                igst_field.setText("");

            }else{
               igst_field.setEnabled(true);
               igst_field.setClickable(true);
            }

        }

        @Override

        public void afterTextChanged(Editable s) {

        }

    };


    /**
     * Same rule keyed on SGST: non-empty SGST empties and disables IGST, empty SGST enables it.
     */
    public TextWatcher fillCgst = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence cgstval, int start, int before, int count) {

            String sgstval = sgst_field.getText().toString();

            if(sgstval.length()>0){

                igst_field.setText("");
                igst_field.setEnabled(false);
                igst_field.setClickable(false);

            }else{
               igst_field.setEnabled(true);
               igst_field.setClickable(true);
            }

        }

        @Override

        public void afterTextChanged(Editable s) {

        }

    };


    /**
     * Reacts to IGST text: non-empty IGST empties and disables CGST and SGST. Those setText calls
     * fire the two watchers above with empty text, which enable IGST again, so the IGST box stays
     * editable.
     */
    public TextWatcher hideOtherGst = new TextWatcher() {

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override

        public void onTextChanged(CharSequence igstval, int start, int before, int count) {

            if(igstval.length()>0){

                cgst_field.setText("");
                sgst_field.setText("");
                cgst_field.setEnabled(false);
                cgst_field.setClickable(false);
                sgst_field.setEnabled(false);
                sgst_field.setClickable(false);

            }else{
                // Empty IGST enables CGST and SGST again; their earlier text is not restored.
                cgst_field.setEnabled(true);
                cgst_field.setClickable(true);

                sgst_field.setEnabled(true);
                sgst_field.setClickable(true);
            }

        }

        @Override

        public void afterTextChanged(Editable s) {

        }

    };

    // Adapters for the product and payment lists
    public RecyclerViewAdapter getAdapter() {

        // Return whichever adapters are current; editPurchasedata may have replaced the ones made
        // in onCreateView.
        return  productdetails_adpter;
    }
    public RecyclerViewAdapter1 getAdapter1() {

        return  paymentdetails_adpter;
    }

    // Get Product name from Product Code(Checker Function)
    private void getProductName(final String product_code, final String search_type, final String shop_name_val, final String log_userid) {

        //progress bar
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        // Looks a product up by its typed code. The reply must carry "product_code", "productname"
        // and "success"; both names non-empty means a hit, which fills name and code and moves
        // focus to quantity.
        String url = userDetails.getDomain() + "api/purchase-stock-auto-sugg";

        // Callbacks dismiss the shared mProgressBar field, so the dialog closed is whichever one
        // the field holds when the reply arrives.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAG", "Result data -  " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String fetch_product_code = jsonObject.getString("product_code");
                    String fetch_productname = jsonObject.getString("productname");
                    jsonObject.getString("success");

                    if (!fetch_productname.isEmpty() && !fetch_product_code.isEmpty()) {

                        productname.setText(fetch_productname);
                        productcode.setText(fetch_product_code);
                        pos_item_quantity_cal.requestFocus();

                    }else{
                        // A miss empties both boxes and returns focus to the code box for another
                        // try.
                        Toast.makeText(getContext(), "Product does not exists in Shop", Toast.LENGTH_SHORT).show();
                        productname.setText("");
                        productcode.setText("");
                        productcode.requestFocus();

                    }

                }catch (JSONException e) {
                    mProgressBar.dismiss();
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    mProgressBar.dismiss();
                    Log.e("TAG", "NullPointerException: " + e.getMessage());

                }

                // The dialog is dismissed on every path; extra dismiss calls on a closed dialog do
                // nothing.
                mProgressBar.dismiss();
                }



        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mProgressBar.dismiss();
                Toast.makeText(getContext(), "Somethings went worng!!! ",
                        Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_code", product_code);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);


    }

    // Interact with fragments
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible, each list whose clear flag the host has raised is emptied
        // and the flag lowered, so a clear requested through the host is applied once.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {



            if (mListener != null) {

                // The product side also resets the bill total and entry boxes: "1" for quantity
                // and "0.00" for rate and amount.
                if(mListener.getClearAllData()){

                    productdetails_adpter.clearAllData();
                    bill_total_text_view.setText("0.00");
                    productname.setText("");
                    pos_item_quantity_cal.setText("1");
                    pos_item_rate_cal.setText("0.00");
                    pos_item_amount_cal.setText("0.00");

                    // Lowering the flag keeps the next visibility change from clearing rows added
                    // meanwhile.
                    mListener.sendClearAllData(false);
                }

            }

            if (mListener1 != null) {

                if(mListener1.getClearAllData1()){

                    paymentdetails_adpter.clearAllData();
                    mListener1.sendClearAllData1(false);
                }

            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement InteractWithFragmentInterface or attaching throws. The check
        // runs twice on the same context, so mListener and mListener1 end up as the same object.
        if (context instanceof InteractWithFragmentInterface) {
            mListener = (InteractWithFragmentInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(context);
        if (context instanceof InteractWithFragmentInterface) {
            mListener1 = (InteractWithFragmentInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both host links are dropped when the fragment leaves its activity.
        mListener = null;
        mListener1 = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() halts the queue's dispatcher threads, so requests still waiting in it are not
        // sent.
        requestQueue.stop();
    }
}
