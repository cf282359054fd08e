/*
 * Runs a stock entry page: the user picks a shop and an Add or Reduce status, fills resource,
 * reference, location and remarks, and builds a list of product rows before sending them as a save
 * or an update POST. Product, resource and reference fields ask the server for suggestions as the
 * user types, and a picked product suggestion feeds the add button through allAutocompleteData and
 * dataToRecycler. When the host activity's data names another page, onCreateView either loads an
 * existing record into update mode or prefills a new Add entry. Blocking requests share one
 * mProgressBar field, and product rows, the running total and a clear flag pass through
 * mListener2.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evvenix.call.call.call.purchaseandstock.Utils.RecyclerViewAdapter2;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views, listeners and request callbacks all share the fields below; onAttach must
 * have set mListener2 before onCreateView runs, because the list adapter and the save, update and
 * clear paths read it.
 */
public class Stock_Details extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Hidden fields that editStockdata fills from a loaded record and that the update button sends
     * back, so the server can tell which stock entry is being changed.
     */
    public TextView hide_code, hide_stockby, hide_stk_creat_datetime;
    public Button clear_button, save_button, update_button;
    public RecyclerView multiple_productdetails1;
    public EditText pos_item_quantity_cal, pos_item_rate_cal, pos_item_amount_cal, productcode,
            storageadres, remarks, bill_total_text_view, date_picker;
    public Button pos_add_item2;
    View rootView = null;
    /**
     * Date shown in date_picker. It starts as the moment the fragment is created, only onDateSet
     * changes it, and the picker dialog always opens at this date.
     */
    public Calendar calendar = Calendar.getInstance();
    public AutoCompleteTextView resourcename, stockreference, productname;
    /**
     * Adapter of the product list. editStockdata swaps in a new one, so any code holding an older
     * reference stops seeing the rows on screen; getAdapter returns the current one.
     */
    RecyclerViewAdapter2 productdetails_adpter1;
    public Spinner shop_name, stock_status;
    public SharedPreferencesUserDetails userDetails;
    /**
     * Spinner labels copied to arrays, so response handlers can turn a label such as "Add" or a
     * shop name back into a spinner position. shopopt stays null when the stored shop data fails
     * to parse.
     */
    public String[] shopopt, stockstatusopt;
    public TextInputLayout storagelocation_field;
    public LinearLayout update_datefield;
    /**
     * Maps a product suggestion's index in the dropdown list to [product_code, item_name].
     * productNameAutoSuggestion fills it, the dropdown click reads it, and both clear it again.
     */
    HashMap<Integer, ArrayList<String>> allAutocompleteData;
    /**
     * Set true right before a picked suggestion writes the product name, so the product watcher
     * sends no search for that text; the product field's focus listener sets it back to false when
     * the field gains focus.
     */
    boolean stopDbCall = false;
    boolean isAllFieldsChecked = false;
    ArrayList<String> arrayList;
    /**
     * The [product_code, item_name] row picked last from the product dropdown. The add button
     * empties it after a row has been added.
     */
    ArrayList<String> dataToRecycler;
    /**
     * One dialog field shared by every blocking request. Each request replaces it, and listeners
     * read the field when their response arrives, so they dismiss the dialog shown most recently.
     */
    ProgressDialog mProgressBar;
    /**
     * Keyboard service looked up in onCreate; the add button uses it to hide the keyboard after
     * adding a row.
     */
    InputMethodManager imm;
    /**
     * Host activity, set in onAttach and null after onDetach. It supplies the product rows
     * (receiveData2), the shared clear flag and the total sent with sendFragmentData.
     */
    private InteractWithFragmentInterface mListener2;
    private RequestQueue requestQueue;


    private String mParam1;
    private String mParam2;


    public Stock_Details() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the fragment's argument Bundle, so they survive recreation; onCreate
     * reads them back.
     */
    public static Stock_Details newInstance(String param1, String param2) {
        Stock_Details fragment = new Stock_Details();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parameters are read back only when newInstance supplied arguments; the plain constructor
        // leaves them null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        arrayList = new ArrayList<>();
        allAutocompleteData = new HashMap<>();
        // One queue serves every request of this page and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getContext());

        // SOFT_INPUT_ADJUST_NOTHING lets the keyboard cover the page without resizing it. A
        // failure here is only logged, which leaves imm null.
        try {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Binds every view, builds both spinners, attaches the three suggestion watchers, the amount
     * watcher and the button handlers, then reads the host activity's data to decide whether the
     * page opens empty, loads a record for editing, or prefills a product.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stock__details, container, false);
        userDetails = new SharedPreferencesUserDetails(getActivity());
        shop_name = rootView.findViewById(R.id.shopName);
        stock_status = rootView.findViewById(R.id.stockStatus);
        resourcename = rootView.findViewById(R.id.resourceName);
        stockreference = rootView.findViewById(R.id.stockReference);
        storageadres = rootView.findViewById(R.id.storageaddress);
        remarks = rootView.findViewById(R.id.remarks);
        productcode = rootView.findViewById(R.id.productCode);
        productname = rootView.findViewById(R.id.productName);
        pos_item_quantity_cal = rootView.findViewById(R.id.pos_item_quantity);
        pos_item_rate_cal = rootView.findViewById(R.id.pos_item_rate);
        pos_item_amount_cal = rootView.findViewById(R.id.pos_item_amount);
        clear_button = rootView.findViewById(R.id.clear);
        save_button = rootView.findViewById(R.id.save);
        update_button = rootView.findViewById(R.id.update);
        bill_total_text_view = rootView.findViewById(R.id.totalAmount);
        pos_add_item2 = rootView.findViewById(R.id.pos_add_item2);
        storagelocation_field = rootView.findViewById(R.id.storageLocation_filed);
        update_datefield = rootView.findViewById(R.id.update_datefield);
        date_picker = rootView.findViewById(R.id.date_picker);
        hide_code = rootView.findViewById(R.id.hide_code);
        hide_stockby = rootView.findViewById(R.id.hide_stockby);
        hide_stk_creat_datetime = rootView.findViewById(R.id.hide_stk_creat_datetime);




        // Inserting both labels at index 0 leaves the list as ["Add", "Reduce"], so position 0 is
        // Add and position 1 is Reduce. The selection listener and clearPage rely on this order.
        List<String> stockstatus = new ArrayList<>();
        stockstatus.add(0, "Reduce");
        stockstatus.add(0, "Add");

        // Draws each entry in black with 15 by 10 pixel padding, both in the closed spinner and in
        // its dropdown. The same adapter shape is repeated for the shop spinner and for every
        // suggestion list.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stockstatus) {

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
        stock_status.setAdapter(adapter1);
        stockstatusopt = stockstatus.toArray(new String[stockstatus.size()]);

        // Fires for user choices and for every programmatic setSelection, including those in
        // clearPage and in the response handlers.
        stock_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 1 is "Reduce": the resource becomes the receiver and the storage
                // location is hidden. Both branches empty the location, so text typed under one
                // status is not saved under the other, because save and update send whatever
                // storageadres holds even while it is hidden.
                if (position == 1) {
                    resourcename.setHint("Issued To");
                    storageadres.setText("");
                    storagelocation_field.setVisibility(View.GONE);

                } else {
                    resourcename.setHint("Received From");
                    storageadres.setText("");
                    storagelocation_field.setVisibility(View.VISIBLE);
                }

        }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        /* SSSSS        HHHHH      OOOOO
         *SS      SS   HH   HH    OO     OO
         * SS           HH         OO    OO
         *  SSSS        HHHHHHH    OO   OO
         *     SSSS     HH   HH    OO  OO
         *        SS    HH    HH   OO OO
         * SS     SS    HH     HH  OOO
         *   SSSSS       HH      HH OOO
         */
        List<String> shopname = new ArrayList<>();

        try {
            // Shop names come from a JSON array kept in shared preferences, one "shop_name" per
            // object, kept in stored order. A missing key or bad JSON jumps to the catch, which
            // leaves the spinner without an adapter and shopopt null.
            final JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());
            //Loop the Array
            for (int i = 0; i < jsonArray.length(); i++) {

                String shop_name = jsonArray.getJSONObject(i).getString("shop_name");
                Log.d("TAG", "Shop Name - " + shop_name);

                //adding to array list
                shopname.add(shop_name);
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopname) {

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
            // Copy of the shop labels used later to find a shop's spinner position by name.
            shopopt = shopname.toArray(new String[shopname.size()]);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        /*    RRRRRR      EEEEEEE    SSSS     OOO    UU    UU  RRRRRR     CCCCCC     EEEEEEE
        *     RR   RR     EE      SS       OO   OO  UU    UU  RR   RR   CC          EE
        *     RR   RR     EE     SS        OO   OO  UU    UU  RR   RR   CC          EE
        *     RRRRRR      EEEEE   SSSS     OO   OO  UU    UU  RRRRRR    CC          EEEEE
        *     RR   RR     EE         SS    OO   OO  UU    UU  RR   RR    CC         EE
        *     RR    RR    EE          SS   OO   OO  UU    UU  RR    RR   CC         EE
        *     RR    RR    EE      SS      OO   OO   UU   UU   RR    RR    CC    CC   EE      SS
        *     RR   RR     EEEEEEE   SSSS    OOO      UUUU    RR     RR    CCCCCC     EEEEEEE    SSSS
        */

        //get auto-suggestions of resource names
        resourcename.setThreshold(3);

        // Sends a resource search on every text change once at least three non-blank characters
        // are present. There is no delay between keystrokes, so typing "abcdef" sends four
        // requests (abc, abcd, abcde, abcdef), and whichever response is handled last sets the
        // dropdown.
        TextWatcher fieldValidatorTextWatcher_resourcename = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (filterLongEnough()) {
                    String shop_resourcename = resourcename.getText().toString();
                    String search_type = "search_resourcename";
                    // Each search is scoped to the shop currently selected, so the same text can
                    // bring different suggestions for each shop.
                    String shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String log_userid = userDetails.getUid();
                    resourceNameAutoSuggestion(shop_resourcename, search_type, shop_name_val, log_userid);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private boolean filterLongEnough() {
                // Leading and trailing spaces do not count: "  ab " has only two characters and
                // sends nothing.
                return resourcename.getText().toString().trim().length() >= 3;
            }
        };

        resourcename.addTextChangedListener(fieldValidatorTextWatcher_resourcename);


        /*      SSSSS    TTTTTTT     OOO      CCCCCC     KK   KK      NN       NN  OOO      SSSSS
        *      SS      SS   TT      OO   OO   CC          KK KK      NNNN     NN  OO   OO  SS      SS
        *      SS           TT     OO   OO   CC          KKKK       NN NN    NN  OO   OO  SS
        *       SSSS        TT     OO   OO   CC          KK KK      NN  NN   NN  OO   OO   SSSS
        *          SSSS     TT     OO   OO   CC          KK  KK     NN   NN  NN  OO   OO      SSSS
        *             SS    TT     OO   OO   CC          KK   KK    NN    NN NN  OO   OO         SS
        *      SS     SS    TT     OO   OO   CC    KK    KK    KK   NN     NNNN  OO   OO   SS     SS
        *        SSSSSS      TT     OOO       CCCCCC     KK    KK    NN      NNN   OOO      SSSSSS
        */


        stockreference.setThreshold(3);
        // Same three-character rule as the resource field, sending search type "stock_reference"
        // with the text under the key "stockreference".
        TextWatcher fieldValidatorTextWatcher_stockreference = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (filterLongEnough()) {
                    String shop_stockreference = stockreference.getText().toString();
                    String search_type = "stock_reference";
                    String shop_name_val = shop_name.getSelectedItem().toString().trim();
                    String log_userid = userDetails.getUid();
                    stockReferenceAutoSuggestion(shop_stockreference, search_type, shop_name_val, log_userid);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            private boolean filterLongEnough() {
                return stockreference.getText().toString().trim().length() >= 3;
            }
        };
        stockreference.addTextChangedListener(fieldValidatorTextWatcher_stockreference);
        /*      PPPPPPP    RRRRRR     OOO      DDDDDDD     UU   UU   CCCCCC    TTTTTTT
        *       PP   PP    RR   RR   OO   OO    DD   DD    UU   UU  CC           TT
        *       PP   PP    RR   RR   OO   OO    DD   DD    UU   UU  CC           TT
        *       PPPPPP     RRRRRR    OO   OO    DD   DD    UU   UU  CC           TT
        *       PP         RR   RR   OO   OO    DD   DD    UU   UU  CC           TT
        *       PP         RR    RR  OO   OO    DD   DD    UU   UU  CC           TT
        *       PP         RR    RR  OO   OO    DD   DD    UU   UU  CC     CC    TT
        *      PPPP       RRRR   RR   OOO      DDDDDDDD     UUUUU    CCCCCC       TT
        */

        productname.setThreshold(3);
        TextWatcher fieldValidatorTextWatcher_productname = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same three-character rule. Text set by a picked suggestion sends no search.
                if (filterLongEnough() && !stopDbCall && !productname.isPerformingCompletion()) {
                    // Sends search type "search_product_name"; the reply also fills
                    // allAutocompleteData for the add button.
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



        /*     DDDDDDD        AAAAA        TTTTTTT        EEEEEEE         PPPPPPP     IIIIII    CCCCCC     KK   KK    EEEEEEE    RRRRRR
        *      DD   DD      AA   AA         TT           EE              PP   PP       II     CC          KK KK      EE         RR   RR
        *      DD   DD     AA     AA        TT           EE              PP   PP       II     CC          KKKK       EE         RR   RR
        *      DD   DD     AAAAAAAAA        TT           EEEEE           PPPPPP        II     CC          KK KK      EEEEE      RRRRRR
        *      DD   DD     AAAAAAAAA        TT           EE              PP            II     CC          KK  KK     EE         RR  RR
        *      DD   DD     AA     AA        TT           EE              PP            II     CC          KK   KK    EE         RR   RR
        *      DD   DD     AA     AAKK      TT     KK    EEEEEE   KK    PP       KK   IIITTT   CC    CC   KK    KK   EEEEEEE    RR    RRRRR
        *    DDDDDD     AAA    AAA KKKK  TTTT  KKKK   EEEEEEE   KKKK     PPP    KK  IIITTTT   CCCCCCC   KKKK    KK  EEEEEEE   RR     RR
        */

        currentdate(date_picker);

        // Opens a date dialog at the date held in calendar; the chosen date comes back through
        // fromDatePickerCurrentDate.
        date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.MONTH is zero-based, the same as the month DatePickerDialog expects, so
                // no adjustment is made.
                new DatePickerDialog(getContext(), fromDatePickerCurrentDate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //Bind fragment List
        multiple_productdetails1 = rootView.findViewById(R.id.recycle_view);
        multiple_productdetails1.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Twelve labels "1" to "12" are handed to the adapter along with the total view and the
        // host listener; editStockdata builds the same list again when it replaces the adapter.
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

        productdetails_adpter1 = new RecyclerViewAdapter2(getActivity(),
                animalNames, bill_total_text_view, mListener2);
        multiple_productdetails1.setAdapter(productdetails_adpter1);


        //add items - button click


        pos_add_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add the values to recycle view
                ArrayList<String> single_item = new ArrayList<String>();

                Log.e(VolleyLog.TAG, "Adapter sending: " + dataToRecycler);

                //validate
                if (productname.getText().toString().matches("") || pos_item_quantity_cal.getText().toString().matches("") || !isPositive(pos_item_quantity_cal.getText().toString())) {
                    productname.requestFocus();
                    Toast.makeText(getContext(), "Enter A Valid Product", Toast.LENGTH_LONG).show();
                } else {


                    String product_name = productname.getText().toString();
                    String quantity = pos_item_quantity_cal.getText().toString();
                    String rate = pos_item_rate_cal.getText().toString();
                    // An empty rate is sent as "0.0", so every row carries a rate.
                    if (rate.equals("")) {
                        rate = "0.0";
                    }
                    String productcode_n = productcode.getText().toString();


                    // Row order is [name, quantity, rate, code]; editStockdata builds rows loaded
                    // from the server in the same order.
                    single_item.add(product_name);
                    single_item.add(quantity);
                    single_item.add(rate);
                    single_item.add(productcode_n);


                    // dataToRecycler is the row object taken from allAutocompleteData, so clearing
                    // it also empties that map entry.
                    if (dataToRecycler != null) {
                        Log.e(VolleyLog.TAG, "Adapter sending: " + dataToRecycler);
                        dataToRecycler.clear();
                    }
                    productdetails_adpter1.addDataToRecycler(single_item);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Clearing the entry fields readies the next row. Quantity goes back to 1, and
                    // clearing the rate makes mCalulateAmount show 0.00 because an empty rate
                    // fails its check.
                    productcode.getText().clear();
                    productname.getText().clear();

                    pos_item_quantity_cal.setText("1");
                    pos_item_rate_cal.getText().clear();
                    productname.requestFocus();


                }
            }
        });



        /*     CCCCCC     AAAAA      LL       CCCCCC    UU   UU   LL         AAAAA      TTTTTTT    EEEEEEE
        *      CC          AA   AA    LL      CC         UU   UU   LL        AA   AA       TT      EE
        *      CC         AA     AA   LL      CC         UU   UU   LL       AA     AA      TT      EE
        *      CC         AAAAAAAAA   LL      CC         UU   UU   LL       AAAAAAAAA      TT      EEEEE
        *      CC         AAAAAAAAA   LL      CC         UU   UU   LL       AAAAAAAAA      TT      EE
        *      CC         AA     AA   LL      CC         UU   UU   LL       AA     AA      TT      EE
        *      CC    CC   AA     AA   LL      CC    KK   UU   UU   LL   KK  AA     AA      TT   KK EE
        *       CCCCCC    AA     AA   LLLLLLL  CCCCCC    UUUUUUUU   LLLLLL  AA     AA      TT   KK EEEEEEE
        */
        pos_item_rate_cal.setText("0.00");
        // Initial values; with a rate of 0.00, isPositive fails and the amount watcher keeps
        // showing 0.00 until a rate above zero is typed.
        pos_item_amount_cal.setText("0.00");

        // Both fields share one watcher, so a change in either one recomputes the amount.
        pos_item_quantity_cal.addTextChangedListener(mCalulateAmount);
        pos_item_rate_cal.addTextChangedListener(mCalulateAmount);
        // The product field's focus listener closes the dropdown when focus leaves and re-enables
        // searching when focus returns.
        productname.setOnFocusChangeListener(mAutocompletefocuslose);
        // Looks a product up by its code when the code field loses focus. Only codes longer than
        // three characters are sent: "AB12" triggers a lookup, "AB1" does not. The values are read
        // on every focus change but used only on focus loss.
        productcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //menu_code
                String product_code = productcode.getText().toString();
                String search_type = "search_product_code";
                String shop_name_val = shop_name.getSelectedItem().toString().trim();
                String log_userid = userDetails.getUid();


                if (!hasFocus && product_code.length() > 3) {
                    getProductName(product_code, search_type, shop_name_val, log_userid);
                }


            }
        });

        //save button click

        save_button.setOnClickListener(view -> {
            // Rows come from the host activity, not from this fragment's adapter. They are read
            // before validation, and validatePage reads them again.
            ArrayList<ArrayList<String>> product_details_data = mListener2.receiveData2();
            Toast.makeText(getContext(), "data - " + mListener2, Toast.LENGTH_LONG).show();
            Log.d(VolleyLog.TAG, "what is mListener  data - " + product_details_data);

            //For validation:
            isAllFieldsChecked = validatePage();

            // Nothing is sent unless all three checks in validatePage pass; validatePage shows the
            // error and moves focus itself.
            if (isAllFieldsChecked) {

                //Sending data to be saved
                String log_userid = userDetails.getUid();
                String n_shop_name_val = shop_name.getSelectedItem().toString().trim();
                String n_stock_status = stock_status.getSelectedItem().toString().trim();
                String n_resourcename = resourcename.getText().toString().trim();
                String n_stockreference = stockreference.getText().toString().trim();
                String n_storagelocation = storageadres.getText().toString().trim();
                String n_remarks = remarks.getText().toString().trim();
                String n_totalamount = bill_total_text_view.getText().toString().trim();
                String type = "save_stock_data";
                // Sends the type "save_stock_data"; the total is the text of the total view as
                // shown.
                saveStock(log_userid, n_shop_name_val, n_stock_status, n_resourcename, n_stockreference, n_storagelocation, n_remarks, product_details_data, n_totalamount, type);
            }
        });

        //on Update button click
        update_button.setOnClickListener(view -> {
            // Same collection as save, plus the hidden record fields that editStockdata filled and
            // the update date, sent with type "update_stock_data".
            ArrayList<ArrayList<String>> product_details_data = mListener2.receiveData2();
            Log.d(VolleyLog.TAG, "what is mListener  data - " + product_details_data);

            //For validation:
            isAllFieldsChecked = validatePage();

            if (isAllFieldsChecked) {

                //Sending data to be saved
                String log_userid = userDetails.getUid();
                String n_shop_name_val = shop_name.getSelectedItem().toString().trim();
                String n_stock_status = stock_status.getSelectedItem().toString().trim();
                String n_resourcename = resourcename.getText().toString().trim();
                String n_stockreference = stockreference.getText().toString().trim();
                String n_storagelocation = storageadres.getText().toString().trim();
                String n_remarks = remarks.getText().toString().trim();
                String n_totalamount = bill_total_text_view.getText().toString().trim();
                String type = "update_stock_data";
                String hidden_code = hide_code.getText().toString().trim();
                String hidden_stockby = hide_stockby.getText().toString().trim();
                String hidden_stk_creat_datetime = hide_stk_creat_datetime.getText().toString().trim();
                // The update date is sent as shown, in dd-MM-yyyy, whether it came from
                // currentdate or from a loaded record.
                String hidden_date_picker = date_picker.getText().toString().trim();

                updateStock(log_userid, n_shop_name_val, n_stock_status, n_resourcename, n_stockreference, n_storagelocation, n_remarks, product_details_data, n_totalamount, type, hidden_code, hidden_stockby, hidden_stk_creat_datetime, hidden_date_picker);
            }
        });


        // Asks before clearing; only the positive button of dialogClickListener calls clearPage.
        clear_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setMessage("Are you sure you want to Cancel this?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });


        // The host activity says how the page was opened: getMyData1 gives the page key and
        // getMyData gives the values passed with it.
        final MainActivity activity = (MainActivity) getActivity();
        final Map<String, String> param = activity.getMyData();
        final String keyName = activity.getMyData1();
//  stock page from outside
        if (keyName.equals("Stock_Page")) {

            String stockcode = param.get("codevalue1");
            String pagetype = keyName;
            String stktype = "editOldPurchaseStockData";
            editStockdata(stockcode, pagetype, stktype);

        } else if (keyName.equals("Stock_Valuation_Page")) {


            // Opened from the valuation page: "codevalue" is the shop and "codevalue1" the
            // product, and both are used to prefill a new Add entry.
            String sh_name = param.get("codevalue");
            String pr_name = param.get("codevalue1");
            String pagetype = keyName;
            String stktype = "addNegativeStockasNewStock";
            String log_userid = userDetails.getUid();
            addNegativeStockasNewStock(log_userid, sh_name, pr_name, pagetype, stktype);
        } else {
            Log.d(VolleyLog.TAG, "No Stock Value");
        }

        return rootView;
    }

    /**
     * Prefills a new Add entry for one shop and product. The reply must hold "success",
     * "shop_name", "productname" and a "data" array, or the JSONException branch runs and nothing
     * is filled. On success the shop and status spinners are locked, and the product comes from
     * the first data row when there is one, otherwise from the reply's productname.
     */
    public void addNegativeStockasNewStock(final String log_userid, final String sh_name, final String pr_name, final String pagetype, final String stktype) {

        String url = userDetails.getDomain() +
                "api/edit-purchase-and-stock";
        // Showing progress dialog before making http request
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("success");
                    String res_shop = jsonObject.getString("shop_name");
                    String res_productname = jsonObject.getString("productname");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if (status.equals("true")) {

                        //shop_name
                        ArrayAdapter adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopopt);
                        // Finds the reply's shop in shopopt by label, then locks the spinner so
                        // the entry stays tied to that shop.
                        int spinnerPosition1 = adapter2.getPosition(res_shop);
                        shop_name.setEnabled(false);
                        shop_name.setClickable(false);
                        shop_name.setSelection(spinnerPosition1);

                        //update date
                        update_datefield.setVisibility(View.VISIBLE);

                        //Set Stock Status
                        String compareValue = "Add";
                        // Looks "Add" up in stockstatusopt, which gives position 0, and locks the
                        // status as well.
                        ArrayAdapter adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stockstatusopt);
                        int spinnerPosition = adapter1.getPosition(compareValue);
                        stock_status.setSelection(spinnerPosition);
                        stock_status.setEnabled(false);
                        stock_status.setClickable(false);


                        // Only the first data row is used, giving both the product code and the
                        // product title.
                        if (jsonArray.length() > 0) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                            String productName = jsonObject1.getString("title");
                            String product_code_value = jsonObject1.getString("field_shop_product_code_value");
                            productcode.setText(product_code_value);
                            productname.setText(productName);


                        } else {
                            // With no data rows, only the name from the reply is set and the code
                            // field is left as it was.
                            productname.setText(res_productname);
                        }


                    } else {
                        Toast.makeText(getContext(), "No Record Found", (2000)).show();
                    }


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
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Form fields of the POST; the server tells this request apart from editStockdata's by
            // stktype.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pagetype", pagetype);
                params.put("stktype", stktype);
                params.put("shop_name", sh_name);
                params.put("productname", pr_name);
                params.put("loguserid", log_userid);
                return params;
            }
        };
        /* Socket timeout 30 s, one retry, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        // A stalled server fails after 30 s, which dismisses the dialog. Every request in this
        // class uses this policy, except that saves and updates are not retried.
        int DEFAULT_MAX_RETRIES = 1;
        float DEFAULT_BACKOFF_MULT = 1f;
        // DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry, so the
        // single retry waits 60 s, and a request to a stalled server reaches the error listener
        // after about 90 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);

    }
    /**
     * Sends the edited record back to the server. The reply must hold "success" and "msg"; the
     * message is shown in both cases, and the page is cleared only when success is "true".
     */
    private void updateStock(final String log_userid, final String n_shop_name_val, final String n_stock_status, final String n_resourcename, final String n_stockreference, final String n_storagelocation, final String n_remarks, final ArrayList<ArrayList<String>> product_details_data, final String n_totalamount, final String type, final String hidden_code, final String hidden_stockby, final String hidden_stk_creat_datetime, final String hidden_date_picker) {

        // Turns the host's rows into a JSON array, with each inner list becoming a nested array,
        // for example [["Rice","2","40.0","P1"]]; it is sent as text under "product_details".
        final JSONArray jsArray2 = new JSONArray(product_details_data);
        String url = userDetails.getDomain() +
                "api/update-stock";

        Context context = getContext();
        mProgressBar = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.setCancelable(false);
        mProgressBar.show();

        Response.Listener<String> stringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String success = jsonObject.getString("success");
                    String msg = jsonObject.getString("msg");
                    // A missing "success" or "msg" throws before any toast, so a malformed reply
                    // shows nothing and leaves the form filled.
                    if (success.equals("true")) {

                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        clearPage();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }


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
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();

            }
        };

        //POST Method
        StringRequest request = new StringRequest(Request.Method.POST, url, stringListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shop_name", n_shop_name_val);
                params.put("stock_status", n_stock_status);
                params.put("stock_resource", n_resourcename);
                params.put("stock_reference", n_stockreference);
                params.put("stk_remarks", n_remarks);
                params.put("total_amount", n_totalamount);
                params.put("storage_location", n_storagelocation);
                params.put("product_details", String.valueOf(jsArray2));
                params.put("loguserid", log_userid);
                params.put("type", type);
                // These hidden values come only from editStockdata; on a page that was never
                // loaded, hide_code is empty.
                params.put("hidden_stockcode", hidden_code);
                params.put("hidden_stock_by", hidden_stockby);
                params.put("hidden_stk_create_datetime", hidden_stk_creat_datetime);
                params.put("stk_update_date", hidden_date_picker);
                return params;
            }
        };

        /* Socket timeout 30 s, no retry so that a slow save is never sent twice, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        // Zero retries: a save that timed out on the client may still have reached the server, and
        // a retry could send it a second time.
        int DEFAULT_MAX_RETRIES = 0;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);


    }

    /**
     * Loads a stock record into update mode. The reply must hold "success", "datafrom" and a
     * "data" array. The first row supplies the header fields, and every row becomes one product
     * line in a newly built adapter. Records whose datafrom is "Purchase Data" get their header
     * fields locked.
     */
    private void editStockdata(final String stockcode, final String pagetype, final String stktype) {

        String url = userDetails.getDomain() +
                "api/edit-purchase-and-stock";
        // Showing progress dialog before making http request
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("success");
                    String datafrom = jsonObject.getString("datafrom");

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    if (status.equals("true")) {

                        // An empty data array with success "true" still shows "No Data Found" and
                        // leaves the page in save mode.
                        if (jsonArray.length() > 0) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            // Switches to update mode: the update button and date field replace
                            // save; clearPage switches back.
                            save_button.setVisibility(View.GONE);
                            update_button.setVisibility(View.VISIBLE);
                            update_datefield.setVisibility(View.VISIBLE);


                            //shop_name
                            String shopValue = jsonObject1.getString("title");

                            // The shop is selected by label and locked, so an update cannot move
                            // the record to another shop.
                            ArrayAdapter adapter2 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopopt);
                            int spinnerPosition1 = adapter2.getPosition(shopValue);
                            shop_name.setEnabled(false);
                            shop_name.setClickable(false);
                            shop_name.setSelection(spinnerPosition1);


                            //Set Stock Status
                            String compareValue = jsonObject1.getString("stock_status");
                            ArrayAdapter adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stockstatusopt);
                            // The status stays editable unless datafrom is "Purchase Data", which
                            // locks it further down.
                            int spinnerPosition = adapter1.getPosition(compareValue);
                            stock_status.setSelection(spinnerPosition);

                            //Stock resource
                            String stkresoucename = jsonObject1.getString("productdescription");
                            // The resource name is read from the row's "productdescription" field.
                            resourcename.setText(stkresoucename);

                            //Set stock reference
                            String stkreference = jsonObject1.getString("billnumber");
                            // getString returns the text "null" for a JSON null, so both the empty
                            // string and "null" are shown as an empty field.
                            if (stkreference.equals("") || stkreference.equals("null")) {
                                stkreference = "";
                            }
                            stockreference.setText(stkreference);

                            //Storage Location
                            String storagelocation1 = jsonObject1.getString("storage_location");
                            if (storagelocation1.equals("") || storagelocation1.equals("null")) {
                                storagelocation1 = "";
                            }
                            storageadres.setText(storagelocation1);

                            //Stock remark
                            String stock_remarks = jsonObject1.getString("stock_remarks");
                            if (stock_remarks.equals("") || stock_remarks.equals("null")) {
                                stock_remarks = "";
                            }

                            remarks.setText(stock_remarks);


                            //hidden_code

                            String purchasecode = jsonObject1.getString("purchasecode");

                            String stockecode = jsonObject1.getString("stock_code");
                            // When the record has no purchase code, its stock code is sent back as
                            // the hidden code instead.
                            if (purchasecode.equals("") || purchasecode.equals("null")) {
                                purchasecode = stockecode;
                            }
                            hide_code.setText(purchasecode);

                            //hidden_stockby
                            hide_stockby.setText(jsonObject1.getString("stockupdateby"));

                            //hidden_stock_created
                            hide_stk_creat_datetime.setText(jsonObject1.getString("stock_create_datetime"));

                            /***
                             * SET UPDATE DATE IN DD-MM-YYYY
                             */
                            // Input format for the date string obtained from server
                            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                          // Desired output format
                            DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");

                            // Parse the original date string into a Date object
                            Date new_date = null;
                            try {
                                // On a ParseException, new_date stays null and is still passed to
                                // format below.
                                new_date = originalFormat.parse(jsonObject1.getString("stock_update_datetime"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Format the Date object into the desired format
                            String formattedDate = targetFormat.format(new_date);

                            //For display
                            date_picker.setText(formattedDate);

                            //Stock created from purchase data can't be edited here
                            if (datafrom.equals("Purchase Data")){
                                    stock_status.setEnabled(false);
                                    stock_status.setClickable(false);

                                    resourcename.setEnabled(false);
                                    resourcename.setClickable(false);

                                    stockreference.setEnabled(false);
                                    stockreference.setClickable(false);

                                    storageadres.setEnabled(false);
                                    storageadres.setClickable(false);

                                    remarks.setEnabled(false);
                                    remarks.setClickable(false);

                            }else {
                                // Unlocking is needed because a record loaded earlier may have
                                // left these fields locked.
                                stock_status.setEnabled(true);
                                stock_status.setClickable(true);
                                resourcename.setEnabled(true);
                                resourcename.setClickable(true);
                                stockreference.setEnabled(true);
                                stockreference.setClickable(true);
                                storageadres.setEnabled(true);
                                storageadres.setClickable(true);
                                remarks.setEnabled(true);
                                remarks.setClickable(true);
                            }

                            //recyclerview - binding

                            multiple_productdetails1.setLayoutManager(new LinearLayoutManager(getActivity()));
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


                            productdetails_adpter1 = new RecyclerViewAdapter2(getActivity(),
                                    animalNames, bill_total_text_view, mListener2);
                            // single_item is created once and grows by four entries for each row,
                            // so the reads below always take the last four.
                            ArrayList<String> single_item = new ArrayList<>();
                            JSONObject jsonObject3;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject3 = jsonArray.getJSONObject(i);
                                Log.d("TAG", "Result jsonObject3 -  " + jsonObject3);


                                String product_code = jsonObject3.getString("product_code").trim();
                                if (product_code.equals("")) {
                                    product_code = "";
                                }
                                String item_name = jsonObject3.getString("item_name").trim();
                                String qty = jsonObject3.getString("qty").trim();
                                // A quantity of "-5" is shown as "5", and a price of "1,250.00"
                                // becomes "1250.00", since replace removes every match.
                                String _qty = qty.replace("-", "");
                                String price = jsonObject3.getString("price").trim();
                                String _price = price.replace(",", "");
                                single_item.add(item_name);
                                single_item.add(_qty);
                                single_item.add(_price);
                                single_item.add(product_code);

                                // Reading from the end reverses the order: with entries [name,
                                // qty, price, code], n_itemname gets the code, n_qty the price,
                                // n_price the qty and n_productcode the name.
                                String n_itemname = single_item.get(single_item.toArray().length - 1);
                                String n_qty = single_item.get(single_item.toArray().length - 2);
                                String n_price = single_item.get(single_item.toArray().length - 3);
                                String n_productcode = single_item.get(single_item.toArray().length - 4);

                                ArrayList<String> item_details = new ArrayList<String>();

                                // Adding the four values back in this order restores [name, qty,
                                // price, code], the same row order the add button uses.
                                item_details.add(n_productcode);
                                item_details.add(n_price);
                                item_details.add(n_qty);
                                item_details.add(n_itemname);
                                productdetails_adpter1.addDataToRecycler(item_details);


                            }

                            multiple_productdetails1.setAdapter(productdetails_adpter1);

                        } else {
                            Toast.makeText(getContext(), "No Data Found", (2000)).show();
                        }


                    } else {
                        Toast.makeText(getContext(), "No Data Found", (2000)).show();
                    }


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
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("stockcode", stockcode);
                params.put("pagetype", pagetype);
                params.put("stktype", stktype);
                return params;
            }
        };
        /* Socket timeout 30 s, one retry, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        int DEFAULT_MAX_RETRIES = 1;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);
    }
    /**
     * Sends a new stock entry with type "save_stock_data". Only "success" is read from the reply;
     * the toast text is fixed in this method rather than taken from the server.
     */
    private void saveStock(String log_userid, String n_shop_name_val, String n_stock_status, String n_resourcename, String n_stockreference, String n_storagelocation, String n_remarks, ArrayList<ArrayList<String>> product_details_data, String n_totalamount, String type) {

        final JSONArray jsArray2 = new JSONArray(product_details_data);
        String url = userDetails.getDomain() +
                "api/save-stock";
        // Showing progress dialog before making http request
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Save Result data -  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_success = jsonObject.getString("success");
                    String msg = "Failed to Update Stock Data.";
                    // Only a successful save clears the page; on failure the entries stay, so they
                    // can be sent again. A response that does not parse leaves the form as it was.
                    if (res_success.equals("true")) {
                        msg = "Stock Data Successfully Updated";
                        clearPage();
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shop_name", n_shop_name_val);
                params.put("stock_status", n_stock_status);
                params.put("stock_resource", n_resourcename);
                params.put("stock_reference", n_stockreference);
                params.put("stk_remarks", n_remarks);
                params.put("total_amount", n_totalamount);
                params.put("storage_location", n_storagelocation);
                // Rows are sent as one JSON text field, in the nested-array form built above.
                params.put("product_details", String.valueOf(jsArray2));
                params.put("loguserid", log_userid);
                params.put("type", type);
                return params;
            }
        };
        /* Socket timeout 30 s, no retry so that a slow save is never sent twice, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        // Zero retries, so a timed-out save is not sent a second time by the queue.
        int DEFAULT_MAX_RETRIES = 0;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);

    }
    /**
     * Runs three checks in order and stops at the first failure: a shop other than "Select shop",
     * a non-empty resource name, and at least one product row held by the host activity.
     */
    private boolean validatePage() {
        resourcename.setError(null);
        // Reads the label drawn for the selected shop; an entry whose text is exactly "Select
        // shop" counts as no choice.
        TextView errorText = (TextView) shop_name.getSelectedView();
        errorText.setError(null);

        if (errorText.getText().equals("Select shop")) {
            errorText.setError(getString(R.string.select_shop_validate));// just to highlight that this is an error
            shop_name.requestFocus();
            Toast.makeText(getContext(), "Please Select a Shop", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (resourcename.length() == 0) {
            resourcename.setError(getString(R.string.error_field_required));
            resourcename.requestFocus();
            return false;
        }

        // A null row list and an empty one are both treated as "no products".
        if (mListener2.receiveData2() == null || mListener2.receiveData2().isEmpty()) {
            productname.setError("Add Atleast One Product");
            productname.requestFocus();
            return false;
        }

        return true;
    }
    /**
     * Returns the page to an empty save-mode entry: it resets every input, puts the status back to
     * Add, unlocks all fields, empties the adapter, and tells the host the total is 0.00 and that
     * product data should be cleared.
     */
    private void clearPage() {
        resourcename.setText("");
        stockreference.setText("");
        storageadres.setText("");
        remarks.setText("");
        productcode.setText("");
        productname.setText("");
        pos_item_quantity_cal.setText("1");
        pos_item_rate_cal.setText("0.00");
        pos_item_amount_cal.setText("0.00");
        bill_total_text_view.setText("0.00");
        // Index 0 of each spinner is "Add" and the first stored shop; the status is set to Add
        // again below by label.
        stock_status.setSelection(0, true);
        shop_name.setSelection(0, true);
        mListener2.sendFragmentData("0.00");
        // Raises the host's shared clear flag; setUserVisibleHint lowers it after clearing the
        // list when the page becomes visible.
        mListener2.sendClearAllData2(true);
        productdetails_adpter1.clearAllData();
        resourcename.requestFocus();

        update_datefield.setVisibility(View.GONE);
        update_button.setVisibility(View.GONE);
        save_button.setVisibility(View.VISIBLE);
        String compareValue = "Add";
        ArrayAdapter adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, stockstatusopt);
        int spinnerPosition = adapter1.getPosition(compareValue);
        stock_status.setSelection(spinnerPosition);
        // Only the hidden code is emptied; the other two hidden fields keep their text until the
        // next record load overwrites them.
        hide_code.setText("");

        stock_status.setEnabled(true);
        stock_status.setClickable(true);
        resourcename.setEnabled(true);
        resourcename.setClickable(true);
        stockreference.setEnabled(true);
        stockreference.setClickable(true);
        storageadres.setEnabled(true);
        storageadres.setClickable(true);
        remarks.setEnabled(true);
        remarks.setClickable(true);

        shop_name.setEnabled(true);
        shop_name.setClickable(true);

    }
    /**
     * Fetches resource suggestions without a progress dialog, so typing is never blocked. Each
     * "name" in the reply's "data" array becomes one dropdown entry; a reply without "data" is
     * only logged.
     */
    private void resourceNameAutoSuggestion(final String shop_resourcename, final String search_type, final String shop_name_val, final String log_userid) {


        String url = userDetails.getDomain() +
                "api/purchase-stock-auto-sugg";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Result data -  " + response);
                ArrayList<String> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String resource_name = jsonArray.getJSONObject(i).getString("name");
                        list.add(resource_name);
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list) {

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
                    // The dropdown is opened right away; AutoCompleteTextView still filters the
                    // entries against the current text.
                    resourcename.setAdapter(adapter1);
                    resourcename.showDropDown();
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
                // Errors only show a toast; the field and any earlier dropdown stay as they were.
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("resourcename", shop_resourcename);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };
        /* Socket timeout 30 s, one retry, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        int DEFAULT_MAX_RETRIES = 1;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);
    }
    /**
     * Same flow as resource suggestions, taking each entry from the reply's "reference" field.
     */
    private void stockReferenceAutoSuggestion(final String shop_stockreference, final String search_type, final String shop_name_val, final String log_userid) {


        String url = userDetails.getDomain() +
                "api/purchase-stock-auto-sugg";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Result data -  " + response);
                ArrayList<String> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String res_reference = jsonArray.getJSONObject(i).getString("reference");
                        list.add(res_reference);
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list) {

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
                    stockreference.setAdapter(adapter1);
                    stockreference.showDropDown();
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
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("stockreference", shop_stockreference);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };
        /* Socket timeout 30 s, one retry, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        int DEFAULT_MAX_RETRIES = 1;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);
    }
    /**
     * Fetches product suggestions and builds both the dropdown labels and the index-keyed rows the
     * click handler uses. Each response installs its own click listener, which is bound to that
     * response's list and to the shared allAutocompleteData map.
     */
    private void productNameAutoSuggestion(final String product_name, final String search_type, final String shop_name_val, final String log_userid) {

        // typed_text is the text as typed when the request was made. Picking a dropdown entry
        // overwrites the field, so typed_text is what gets restored for "No Result Found".
        final String typed_text = productname.getText().toString();
        String url = userDetails.getDomain() +
                "api/purchase-stock-auto-sugg";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Result data -  " + response);
                ArrayList<String> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must hold both "success" and "msg", or nothing below runs and the
                    // old dropdown stays.
                    String success = jsonObject.getString("success");
                    // throws when the response has no "msg"
                    jsonObject.getString("msg");

                    if (success.equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The map is cleared before refilling so its keys match the new list. On a
                        // failed search it keeps earlier rows, but the click handler checks the
                        // "No Result Found" label first.
                        allAutocompleteData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every data object must carry item_name, product_code and
                            // product_brand; a missing key abandons the whole list.
                            String item_name = jsonArray.getJSONObject(i).getString("item_name");
                            String product_code = jsonArray.getJSONObject(i).getString("product_code");
                            String product_brand = jsonArray.getJSONObject(i).getString("product_brand");

                            //create array list of string and put data accordingly
                            ArrayList<String> temp = new ArrayList<>();
                            //Add data to temp
                            if (product_code == null) {
                                product_code = "";
                            }
                            temp.add(product_code);

                            if (item_name == null) {
                                item_name = "";
                            }
                            temp.add(item_name);
                            // Keys are the loop index, so they line up with positions in list. The
                            // click handler looks a row up by the clicked entry's index in list.
                            allAutocompleteData.put(i, temp);

                            if (product_brand == null) {
                                product_brand = "";
                            }
                            // A brand that is empty or the text "null" is dropped, so the label
                            // reads "Soap - " instead of "Soap - null".
                            if (product_brand.isEmpty() || "null".equals(product_brand)) {
                                product_brand = "";
                            }

                            // Labels are "item_name - brand". Two rows with the same label are
                            // both listed, and a click on either one resolves to the first.
                            list.add(item_name + " - " + product_brand);


                        }
                    } else {
                        list.add("No Result Found");
                    }

                    Log.e(VolleyLog.TAG, "FETCHED list: " + list);
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list) {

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
                    productname.setAdapter(adapter1);
                    productname.showDropDown();


                    // The click listener below keeps this list; clearing it after a click means a
                    // second pick from the same dropdown finds nothing until a new reply arrives.
                    final ArrayList<String> finalList = list;
                    if (arrayList != null) {
                        // A failed search shows its single "No Result Found" entry and closes it
                        // after 3000 ms.
                        if (!finalList.isEmpty() && finalList.get(0).equals("No Result Found")) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // Actions to do after 3 seconds
                                    productname.dismissDropDown();
                                }
                            }, 3000);
                        }
                    }


                    productname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Object item = parent.getItemIdAtPosition(position);
                            // The dropdown's text filter may hide entries, so the clicked
                            // position is turned into the entry's index in the full list.
                            position = finalList.indexOf(parent.getItemAtPosition(position));


                            // With list ["Soap - A", "Sugar - B", "Salt - C"] and "Sa" typed, the
                            // filtered dropdown shows "Salt - C" at position 0. indexOf turns this
                            // into 2, and row 2 of allAutocompleteData supplies the code and the
                            // name.
                            if (item != null && finalList.size() > 0 && finalList.get(position).equals("No Result Found") == false) {
                                item.toString();
                                pos_item_quantity_cal.requestFocus();
                                // The picked row is [product_code, item_name], in the order the
                                // response loop stored it.
                                dataToRecycler = allAutocompleteData.get(position);
                                Log.d(VolleyLog.TAG, "Value " + dataToRecycler);

                                if (dataToRecycler != null) {

                                    pos_item_quantity_cal.setText("1");
                                    productcode.setText(dataToRecycler.get(0) != null ? dataToRecycler.get(0) : "");
                                    // The picked name sends no search until the field has focus again.
                                    stopDbCall = true;
                                    // The completion has already written the full "name - brand"
                                    // label into the field; this replaces it with the bare name.
                                    // stopDbCall keeps the watcher from searching for it.
                                    productname.setText(dataToRecycler.get(1));
                                    pos_item_quantity_cal.setSelectAllOnFocus(true);
                                }
                            } else if (finalList.get(position).equals("No Result Found")) {
                                // Clicking "No Result Found" writes that label into the field, so
                                // the text the user typed is put back.
                                productname.setText(typed_text);
                            } else {
                                productname.setText(typed_text);
                            }
                            // Both stores are emptied after any click, so the next pick needs a
                            // fresh reply.
                            finalList.clear();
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
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("item_name", product_name);
                params.put("search_type", search_type);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                return params;
            }
        };
        /* Socket timeout 30 s, one retry, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        int DEFAULT_MAX_RETRIES = 1;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);


    }
    /* ----> To get product name using product code and show it in product name <---- */
    private void getProductName(final String product_code, final String search_type, final String shop_name_val, final String log_userid) {

        // Looks a product up by its exact code and fills the name. The reply must hold
        // "product_code", "productname" and "success"; an empty code or name counts as not found
        // and clears both fields.
        String url = userDetails.getDomain() +
                "api/purchase-stock-auto-sugg";
        // Showing progress dialog before making http request
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Result data -  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String fetch_product_code = jsonObject.getString("product_code");
                    String fetch_productname = jsonObject.getString("productname");
                    // throws when the response has no "success"
                    jsonObject.getString("success");

                    // Not found: both fields are emptied and focus returns to the code, so the
                    // user can type another code.
                    if (fetch_productname.isEmpty() || fetch_product_code.isEmpty()) {

                        Toast.makeText(getContext(), "Product does not exists in Shop", Toast.LENGTH_SHORT).show();
                        productname.setText("");
                        productcode.setText("");
                        productcode.requestFocus();

                    } else {
                        // Found: the server's name and code replace the typed ones, and focus
                        // moves on to the quantity.
                        productname.setText(fetch_productname);
                        productcode.setText(fetch_product_code);
                        pos_item_quantity_cal.requestFocus();
                    }


                } catch (JSONException e) {
                    mProgressBar.dismiss();
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    mProgressBar.dismiss();
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                }
                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                mProgressBar.dismiss();


                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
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
        /* Socket timeout 30 s, one retry, backoff multiplier 1 */

        int MY_SOCKET_TIMEOUT_MS = 30000;
        int DEFAULT_MAX_RETRIES = 1;
        float DEFAULT_BACKOFF_MULT = 1f;
        request.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
        //Adding request to the queue
        requestQueue.add(request);
    }
    /**
     * True only for text that parses as a number above zero: "2.5" gives true, while "0", "-1",
     * "abc" and "" give false, and so does "NaN", since NaN > 0 is false.
     */
    public boolean isPositive(String str) {
        double amt;
        try {
            amt = Double.parseDouble(str);
        } catch (Exception e) {
            return false;
        }
        if (amt > 0) {
            return true;
        }
        return false;
    }


    /**
     * Returns the adapter in use now, which is the one editStockdata created if a record was
     * loaded.
     */
    public RecyclerViewAdapter2 getAdapter() {
        return productdetails_adpter1;
    }

    /**
     * When the page becomes visible and the host's clear flag is set, the list, total and entry
     * fields are reset, then the flag is lowered so the reset happens once for each raise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (mListener2 != null) {
                if (mListener2.getClearAllData2()) {
                    productdetails_adpter1.clearAllData();
                    bill_total_text_view.setText("0.00");
                    productname.setText("");
                    pos_item_quantity_cal.setText("1");
                    pos_item_rate_cal.setText("0.00");
                    pos_item_amount_cal.setText("0.00");

                    mListener2.sendClearAllData2(false);
                }
            }
        }
    }

    /**
     * Throws for any host that does not implement InteractWithFragmentInterface, because rows,
     * totals and the clear flag all pass through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InteractWithFragmentInterface) {
            mListener2 = (InteractWithFragmentInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Dropping the reference after detach means the listener is null from here on, and the button
     * handlers that call it need it attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener2 = null;
    }

    /**
     * Stops the queue shared by all requests of this page, so its dispatchers take no further
     * requests once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    /**
     * Writes calendar's date as dd-MM-yyyy, with Locale.US fixing the digits whatever the device
     * language. It runs at startup for the current day and after each date pick.
     */
    private void currentdate(EditText date_picker) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        date_picker.setText(sdf.format(calendar.getTime()));

    }

    /**
     * Losing focus closes the product dropdown. Gaining focus lowers stopDbCall, so typing again
     * after a pick sends searches.
     */
    private View.OnFocusChangeListener mAutocompletefocuslose = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean gotFocus) {
            if (!gotFocus) {
                productname.dismissDropDown();
            } else {//on focus
                stopDbCall = false;
            }
        }
    };
    /**
     * Shows quantity times rate with two decimals, for example 3 × 12.5 = "37.50". An empty,
     * non-numeric, zero or negative value in either field shows "0.00".
     */
    private TextWatcher mCalulateAmount = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!pos_item_quantity_cal.getText().toString().matches("") && isPositive(pos_item_quantity_cal.getText().toString()) && !pos_item_rate_cal.getText().toString().matches("") && isPositive(pos_item_rate_cal.getText().toString())) {
                double quantity = Double.parseDouble(pos_item_quantity_cal.getText().toString());
                double rate = Double.parseDouble(pos_item_rate_cal.getText().toString());
                double amount = quantity * rate;
                pos_item_amount_cal.setText(String.format("%.2f", amount));
            } else {
                pos_item_amount_cal.setText("0.00");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Only the positive button clears the page; the negative button just closes the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                clearPage();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
        }

    };
    /**
     * The picked values go straight into calendar, whose month is zero-based like the dialog's:
     * month 2 is written as "03" by the MM pattern in currentdate.
     */
    DatePickerDialog.OnDateSetListener fromDatePickerCurrentDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            currentdate(date_picker);
        }

    };
}
