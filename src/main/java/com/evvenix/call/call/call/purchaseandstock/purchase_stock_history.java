/*
 * Shows a purchase and stock history list fetched from a server, filtered by shop, payment mode,
 * payment status, free text and a date range, and exports the shown rows to a spreadsheet.
 * onCreate builds a Volley queue that onDestroy stops, and onCreateView fills the filter spinners
 * from JSON kept in user details, sets a default seven-day range and loads all history at once.
 * The search button runs retriveHistory, which reads the filters and passes them to
 * purchaseHistoy, which POSTs them and replaces alldataList and the RecyclerView adapter with the
 * parsed rows. Both date pickers share the calendar field, and downloadReport snapshots
 * alldataList for an export on a background thread, then opens the file through a FileProvider
 * URI.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are public and assigned in onCreateView, so retriveHistory, the clear listener
 * and downloadReport only work once the layout has been inflated.
 */
public class purchase_stock_history extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate, and left null when the fragment was built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    View rootView = null;

    public Spinner shop_name, payment_mode, payment_status;

    public EditText et_end_date, et_start_date, searchcommonname;

    /**
     * One calendar is shared by both date pickers and the end-date label; it starts at the time
     * the fragment object was created and clear resets it to now.
     */
    public Calendar calendar = Calendar.getInstance();

    public ImageButton btn_download_xl, clearbtn, searchbtn;

    /**
     * Replaced by a new dialog on every request, so it always refers to the most recent one.
     */
    ProgressDialog mProgressBar;

    public SharedPreferencesUserDetails userDetails;

    public RecyclerView recyclerView;

    /**
     * Null until the first response arrives, then replaced by a new list at the start of every
     * response; downloadReport exports whatever it holds.
     */
    public List<Alldata> alldataList;
    public Adapter purchaseadapter;

    /**
     * Created in onCreate and stopped in onDestroy, so every request from this fragment goes
     * through this one queue.
     */
    private RequestQueue requestQueue;

    /**
     * Putting both strings in the arguments bundle lets Android restore them when it recreates the
     * fragment.
     */
    public static purchase_stock_history newInstance(String param1, String param2) {
        purchase_stock_history fragment = new purchase_stock_history();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The queue starts its dispatch threads here, before any view exists to send a request
        // from.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatch threads so no queued request is sent once the
        // fragment is destroyed.
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_purchase_stock_history, container, false);

        // Supplies the user id, server domain and the stored payment mode and shop JSON, so it
        // must exist before the spinners are filled below.
        userDetails = new SharedPreferencesUserDetails(getActivity());

        shop_name = rootView.findViewById(R.id.shops);
        et_start_date = rootView.findViewById(R.id.from_date);
        et_end_date = rootView.findViewById(R.id.to_date);
        searchcommonname = rootView.findViewById(R.id.search_common_name);
        payment_status = rootView.findViewById(R.id.paymentstatus);
        payment_mode = rootView.findViewById(R.id.payment_mode);
        clearbtn = rootView.findViewById(R.id.clear);
        searchbtn = rootView.findViewById(R.id.search);
        recyclerView = rootView.findViewById(R.id.mainlist);

        btn_download_xl = rootView.findViewById(R.id.btn_download_xl);
        btn_download_xl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadReport();
            }
        });

        //payment status
        List<String> paymentstatus = new ArrayList<String>();
        // Each add at index 0 pushes the earlier entries down, so the final order is All, Paid,
        // Partly Paid, Credit, and position 0 (which clear selects) is All.
        paymentstatus.add(0, "Credit");
        paymentstatus.add(0, "Partly Paid");
        paymentstatus.add(0, "Paid");
        paymentstatus.add(0, "All");
        // Both overrides force black text and 15/10 padding on the closed spinner and on its
        // dropdown rows.
        ArrayAdapter<String> paymentStatusAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, paymentstatus) {
            Typeface font;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);

                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                Object item = v.getTag(position);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setTypeface(font);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                Object item = v.getTag(position);
                return v;
            }
        };

        paymentStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        payment_status.setAdapter(paymentStatusAdapter);


        // payment mode
        List<String> paymentmode = new ArrayList<String>();
        try {
            // This expects a JSON array of objects that each have a "paymentmode" key. On a parse
            // error, this spinner gets a plain adapter over the modes read so far (possibly none).
            JSONArray jsonArray = new JSONArray(userDetails.getPaymentMode());

            // All is added only after the stored string parses as an array, so it is at index 0
            // and each "paymentmode" value follows in array order.
            paymentmode.add("All");
            for (int i = 0; i < jsonArray.length(); ++i) {
                paymentmode.add(jsonArray.getJSONObject(i).getString("paymentmode"));
            }

            ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, paymentmode) {
                Typeface font;

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);

                    v.setTextColor(Color.BLACK);
                    v.setPadding(15, 10, 15, 10);
                    Object item = v.getTag(position);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setTypeface(font);
                    v.setTextColor(Color.BLACK);
                    v.setPadding(15, 10, 15, 10);
                    Object item = v.getTag(position);
                    return v;
                }
            };

            paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            payment_mode.setAdapter(paymentModeAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            payment_mode.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, paymentmode));
        }

        //shop name
        List<String> shopname = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());

            // With exactly one shop no All entry is added, so that shop is the only and default
            // choice; two shops A and B give All, A, B, and an empty array gives just All.
            if (jsonArray.length() == 1) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    shopname.add(jsonArray.getJSONObject(i).getString("shop_name"));
                }
            } else {
                shopname.add(0, "All");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    shopname.add(jsonArray.getJSONObject(i).getString("shop_name"));
                }
            }

            ArrayAdapter<String> shopAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopname) {
                Typeface font;

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);

                    v.setTextColor(Color.BLACK);
                    v.setPadding(15, 10, 15, 10);
                    Object item = v.getTag(position);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setTypeface(font);
                    v.setTextColor(Color.BLACK);
                    v.setPadding(15, 10, 15, 10);
                    Object item = v.getTag(position);
                    return v;
                }
            };

            shopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            shop_name.setAdapter(shopAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            // The fallback adapter lists whatever names were added before the parse failed, which
            // may be none.
            shop_name.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, shopname));
        }

        // The default range runs from seven days ago to the date held by calendar, which at this
        // point is the moment the fragment was created.
        updateLablefromDateprev7(et_start_date);
        updateLabletoDate(et_end_date);

        et_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The end-date picker opens on the calendar's date, which is the last date picked
                // in either picker.
                new DatePickerDialog(getContext(), fromDatePickertoDate, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        et_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start-date picker opens on the calendar's day minus 7, so with the calendar
                // on the 20th it opens on the 13th of that month.
                new DatePickerDialog(getContext(), fromDatePickerfromDate, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH) - 7).show();
            }
        });

        // The first load uses the default filters with type all_purchase_stock_history; search
        // sends the same parameters with type search_purchase_stock_history.
        retriveHistory("all_purchase_stock_history");

        searchbtn.setOnClickListener(view -> {
            retriveHistory("search_purchase_stock_history");
        });

        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The start date goes back to 7 days before today, and the end date to today.
                updateLablefromDateprev7(et_start_date);
                // Resetting the calendar before updateLabletoDate makes the end label show today
                // rather than the last picked date; updateLablefromDateprev7 uses its own
                // calendar, so its place in this order does not matter.
                calendar = Calendar.getInstance();
                updateLabletoDate(et_end_date);

                searchcommonname.setText("");

                // Position 0 is All for status, All for mode when its JSON parsed, and All for
                // shop unless there is exactly one shop; clear does not run a new search, so the
                // list keeps its rows.
                shop_name.setSelection(0, true);
                payment_mode.setSelection(0, true);
                payment_status.setSelection(0, true);
            }
        });

        return rootView;
    }

    /**
     * Reads every filter on the UI thread at the moment of the call and forwards searchtype
     * unchanged as the "type" parameter.
     */
    private void retriveHistory(String searchtype) {
        String log_userid = userDetails.getUid();

        // A spinner whose JSON failed to parse in onCreateView may be empty, and then its
        // getSelectedItem() is null and "" is sent.
        String shop_name_val = Objects.toString(shop_name.getSelectedItem(), "").trim();
        String search_paymode = Objects.toString(payment_mode.getSelectedItem(), "").trim();
        // The status list always has four entries, so a selection exists and no null fallback is
        // used here.
        String search_payment_status = payment_status.getSelectedItem().toString().trim();
        // Dates are sent exactly as shown in the fields, in dd-MM-yyyy form.
        String from_date_val = et_start_date.getText().toString().trim();
        String to_date_val = et_end_date.getText().toString().trim();
        String search_common_name = searchcommonname.getText().toString().trim();

        purchaseHistoy(shop_name_val, search_paymode, search_payment_status, search_common_name, from_date_val, to_date_val, log_userid, searchtype);
    }

    /**
     * Sends one POST with all filters and rebuilds the list from the reply; the progress dialog
     * shows until the reply or the error arrives.
     */
    private void purchaseHistoy(final String shop_name, final String search_paymode,
                                final String search_payment_status, final String search_common_name,
                                final String from_date_val, final String to_date_val, final String log_userid,
                                final String type) {

        // The dialog can be cancelled with back, which only hides it; the request still runs and
        // its reply still rebuilds the list.
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(true);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        // Each request's answer closes its own dialog, not a newer search's.
        final ProgressDialog progressBar = mProgressBar;

        // The path is appended directly to the stored domain, so the domain must already end with
        // a slash.
        String url = userDetails.getDomain() + "api/purchase-and-stock-history";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Starting from a new empty list means any failure below leaves the screen
                        // cleared and downloadReport with nothing to export.
                        alldataList = new ArrayList<>();
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "success" value whose text is exactly "true" counts; any
                            // other value shows No Record Found and an empty list.
                            String statusresponse = jsonObject.getString("success");
                            if (statusresponse.equals("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                if (jsonArray.length() > 0) {
                                    // Each row needs all thirteen keys; a missing key throws
                                    // JSONException, which ends the loop but keeps the rows
                                    // already added, so those are still shown.
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        Alldata alldata = new Alldata();

                                        alldata.setPurchasecode(jsonObject1.getString("purchase_code").trim());
                                        alldata.setVendorname(jsonObject1.getString("vendor_name").trim());
                                        alldata.setBillno(jsonObject1.getString("bill_number").trim());
                                        alldata.setPaystatus(jsonObject1.getString("pay_status").trim());
                                        alldata.setModeofpayment(jsonObject1.getString("pay_mode").trim());
                                        alldata.setPaymentreference(jsonObject1.getString("pay_reference").trim());
                                        alldata.setTxndetails(jsonObject1.getString("product_description").trim());
                                        alldata.setTotaltransaction(jsonObject1.getString("total_transaction").trim());
                                        // The purchase date shown is the row's modified_datetime
                                        // value.
                                        alldata.setPurchasedate(jsonObject1.getString("modified_datetime").trim());
                                        alldata.setPaymentamount(jsonObject1.getString("pay_amount").trim());
                                        alldata.setPurchaseby(jsonObject1.getString("name").trim());
                                        alldata.setShopname(jsonObject1.getString("title").trim());
                                        alldata.setStockupdatestatus(jsonObject1.getString("stock_update_status").trim());

                                        alldataList.add(alldata);

                                    }
                                } else {
                                    Toast.makeText(getContext(), "No Record Found", 2000).show();
                                }
                            } else {
                                Toast.makeText(getContext(), "No Record Found", 2000).show();
                            }
                        } catch (JSONException e) {
                            Log.e("TAG", "JSONException: " + e.getMessage());
                            e.printStackTrace();
                            progressBar.dismiss();
                        } catch (NullPointerException e) {
                            Log.e("TAG", "NullPointerException: " + e.getMessage());
                            progressBar.dismiss();
                        }

                        // Runs after success and after either caught exception, building a new
                        // adapter over the current list on every reply.
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        purchaseadapter = new Adapter(getContext(), alldataList);
                        recyclerView.setAdapter(purchaseadapter);
                        purchaseadapter.notifyDataSetChanged();
                        // On the exception paths the dialog was already dismissed above;
                        // dismissing a closed dialog again has no further effect.
                        progressBar.dismiss();

                    }
                }
                , new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout the list and adapter are left as they were, so the
                // previous results stay on screen.
                progressBar.dismiss();
                Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs form-encoded in the POST body; blank filters are sent
                // as empty strings rather than left out.
                Map<String, String> params = new HashMap<String, String>();
                params.put("from_date", from_date_val);
                params.put("to_date", to_date_val);
                params.put("shop_name", shop_name);
                params.put("loguserid", log_userid);
                params.put("search_paymode", search_paymode);
                params.put("search_payment_status", search_payment_status);
                params.put("search_common_name", search_common_name);
                params.put("type", type);

                return params;
            }
        };
        // Initial timeout 30 s, at most 1 retry, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request on its own threads and delivers onResponse or onErrorResponse on
        // the main thread, where the views are updated.
        requestQueue.add(stringRequest);
    }

    /**
     * Both date listeners write into the one shared calendar, so whichever date was picked last is
     * what updateLabletoDate formats.
     */
    DatePickerDialog.OnDateSetListener fromDatePickerfromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only the date fields change; the time of day already in the calendar is kept.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLablefromDate(et_start_date);
        }

    };

    /**
     * Writes the picked end date into the shared calendar and shows it in the end-date field.
     */
    DatePickerDialog.OnDateSetListener fromDatePickertoDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabletoDate(et_end_date);
        }

    };

    /**
     * Formats the shared calendar as dd-MM-yyyy; Calendar months are 0-based, so monthOfYear 2
     * with day 5 prints 05-03 followed by the year, and Locale.US keeps the digits ASCII on any
     * device locale.
     */
    private void updateLablefromDate(EditText et_start_date) {

        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        et_start_date.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Uses its own Calendar so the shared calendar is untouched; subtracting 7 days rolls across
     * months, so from the 3rd with a 31-day previous month it gives the 27th.
     */
    private void updateLablefromDateprev7(EditText et_start_date) {

        String dateFormat = "dd-MM-yyyy";
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        currentCal.add(Calendar.DATE, -7);
        String fromDate = sdf.format(currentCal.getTime());
        et_start_date.setText(fromDate);
    }

    /**
     * The parameter shadows the field of the same name, but the date printed always comes from the
     * shared calendar.
     */
    private void updateLabletoDate(EditText et_end_date) {

        String dateFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        et_end_date.setText(sdf.format(calendar.getTime()));
    }

    // download xl report //
    private void downloadReport() {
        // The list is null before the first reply and empty after a reply with no rows or a failed
        // parse.
        if (alldataList == null || alldataList.isEmpty()) {
            Toast.makeText(getContext(), "No data to download", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copy the list so the background thread works on a stable snapshot
        List<Alldata> listCopy = new ArrayList<>(alldataList);

        // Get date filters
        String fromDate = et_start_date.getText().toString().trim();
        String toDate = et_end_date.getText().toString().trim();

        // The thread is not tied to the fragment's lifecycle, so the UI callbacks below check
        // getActivity before touching the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Build the Excel file from the copied list and date range
                    java.io.File file = ExcelExportUtil.exportPurchaseHistory(
                            getContext(),
                            listCopy,
                            fromDate,
                            toDate);

                    // Log the saved file path
                    android.util.Log.e("EXCEL_DEBUG", "File saved: " + file.getAbsolutePath());

                    // If the fragment has been detached by the time the file is written, no toast
                    // or viewer is shown, though the file stays saved.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Show Toast
                                Toast.makeText(getContext(),
                                        "Saved: " + file.getAbsolutePath(),
                                        Toast.LENGTH_LONG).show();

                                // Extract URI using FileProvider
                                android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(
                                        getContext(),
                                        "com.evvenix.call.call.call.purchaseandstock.fileprovider",
                                        file);

                                // Open Intent
                                android.content.Intent intent = new android.content.Intent(
                                        android.content.Intent.ACTION_VIEW);
                                // The MIME type limits the chooser to apps that accept
                                // spreadsheets, and the read grant lets the chosen app open the
                                // content URI.
                                intent.setDataAndType(uri, "application/vnd.ms-excel");
                                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // A chooser is shown every time, so the user picks the viewing app
                                // on each export.
                                startActivity(android.content.Intent.createChooser(intent, "Open with"));
                            }
                        });
                    }
                } catch (final Throwable t) {
                    // Catches errors as well as exceptions
                    t.printStackTrace();
                    // The message can be null, in which case the log and the toast both show the
                    // word null.
                    android.util.Log.e("EXCEL_ERROR", "Error: " + t.getMessage());

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),
                                        "Download failed: " + t.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }).start();
    }

}
