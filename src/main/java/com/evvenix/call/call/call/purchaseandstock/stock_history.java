/*
 * Shows stock history rows fetched from the server in a fragment. onCreateView wires the filter
 * views, fills the shop and status spinners, sets the date range to the last seven days and loads
 * with type "all_stock_history". The search button sends the same form with type
 * "stock_search_filter". Each answer builds a new alldataList and a new Adapter1. downloadReport
 * exports the current list to an .xls file on a background thread and offers it to a viewer. One
 * RequestQueue per fragment is created in onCreate and stopped in onDestroy.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The "Stock History" tab: stock lines filtered by shop, stock status, dates and a name, listed
 * through Adapter1 (whose edit button opens the entry on the stock page), and downloadable as .xls.
 */
public class stock_history extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public Spinner shop_name, stock_status;
    public EditText et_start_date, et_end_date, searchcommonname;
    public ImageButton btn_download_xl, clearbtn, searchbtn;
    public RecyclerView recyclerView;
    public List<Alldata> alldataList;
    public SharedPreferencesUserDetails userDetails;
    ProgressDialog mProgressBar;
    private RequestQueue requestQueue;

    /**
     * Puts both strings into the arguments bundle, which the system keeps when it recreates the
     * fragment.
     */
    public static stock_history newInstance(String param1, String param2) {
        stock_history fragment = new stock_history();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without newInstance has no arguments, so both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created before onCreateView runs, so the first load there already has a queue.
        requestQueue = Volley.newRequestQueue(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so no further queued request is sent once the
        // fragment is gone.
        requestQueue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stock_history, container, false);
        // Read from here on by retriveHistory for the user id and domain, and below for the stored
        // shops.
        userDetails = new SharedPreferencesUserDetails(getActivity());

        shop_name = rootView.findViewById(R.id.stk_shops);
        stock_status = rootView.findViewById(R.id.stk_status);
        et_start_date = rootView.findViewById(R.id.stk_from_date);
        et_end_date = rootView.findViewById(R.id.stk_to_date);
        searchcommonname = rootView.findViewById(R.id.stk_search_common_name);
        clearbtn = rootView.findViewById(R.id.stk_clear);
        searchbtn = rootView.findViewById(R.id.stk_search);
        recyclerView = rootView.findViewById(R.id.stk_mainlist);
        btn_download_xl = rootView.findViewById(R.id.stk_btn_download_xl);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The chosen value goes to the server as stk_status; "All" sits first, so clear's
        // setSelection(0) puts it back to All.
        stock_status.setAdapter(spinnerAdapter(Arrays.asList("All", "Add", "Reduce")));

        // "All" comes first unless there is exactly one shop, as on the purchase history tab.
        List<String> shopname = new ArrayList<>();
        try {
            // getShopDetails is expected to hold a JSON array of objects with a shop_name key; if
            // it does not parse, the exception is printed and the spinner stays empty.
            JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());
            // Example: two stored shops give All, first, second; one shop gives only that shop, so
            // it is preselected; an empty array gives just All.
            if (jsonArray.length() != 1) {
                shopname.add("All");
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                shopname.add(jsonArray.getJSONObject(i).getString("shop_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shop_name.setAdapter(spinnerAdapter(shopname));

        // Set before the first load because retriveHistory reads both date fields.
        setDefaultDates();
        et_start_date.setOnClickListener(view -> pickDate(et_start_date));
        et_end_date.setOnClickListener(view -> pickDate(et_end_date));

        // Runs at once, so the list fills without a tap, using the default week and each spinner's
        // first item.
        retriveHistory("all_stock_history");
        searchbtn.setOnClickListener(view -> retriveHistory("stock_search_filter"));
        // Clear resets the filters only; the list keeps its rows until the next search.
        clearbtn.setOnClickListener(view -> {
            setDefaultDates();
            searchcommonname.setText("");
            // Position 0 is the single shop when exactly one is stored, and All otherwise.
            shop_name.setSelection(0, true);
            stock_status.setSelection(0, true);
        });
        btn_download_xl.setOnClickListener(view -> downloadReport());
        return rootView;
    }

    /**
     * Builds the adapter for both spinners with the platform's spinner item and dropdown layouts.
     */
    private ArrayAdapter<String> spinnerAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    // From a week ago to today, in the dd-MM-yyyy form the server reads.
    private void setDefaultDates() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        et_end_date.setText(sdf.format(calendar.getTime()));
        // Calendar.add rolls across month and year ends, so seven days back from the 3rd lands in
        // the previous month.
        calendar.add(Calendar.DATE, -7);
        et_start_date.setText(sdf.format(calendar.getTime()));
    }

    private void pickDate(EditText field) {
        // The dialog always opens on today, not on the date already in the field.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            // The picker's month is zero-based, as Calendar.set expects, so it passes straight
            // through.
            calendar.set(year, month, day);
            field.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Builds the POST form from the current filter views, shows a progress dialog and queues the
     * request; type is the only value that differs between the first load and a search.
     */
    private void retriveHistory(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("from_date", et_start_date.getText().toString().trim());
        params.put("to_date", et_end_date.getText().toString().trim());
        // With no stored shops the spinner is empty and "" is sent.
        params.put("shop_name", Objects.toString(shop_name.getSelectedItem(), "").trim());
        params.put("loguserid", userDetails.getUid());
        // Never null, as the status spinner always has three items.
        params.put("stk_status", stock_status.getSelectedItem().toString().trim());
        params.put("stk_search_common_name", searchcommonname.getText().toString().trim());
        params.put("type", type);
        // A fixed marker sent with every request of this tab.
        params.put("stkDifferentiator", "Stock History");

        // A new dialog on each call; mProgressBar then points at the latest one.
        mProgressBar = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(true);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();
        // Each request's answer closes its own dialog, not a newer search's.
        ProgressDialog progressBar = mProgressBar;

        // The path is appended directly, so the stored domain must end in a slash.
        String url = userDetails.getDomain() + "api/purchase-and-stock-history";
        // Volley delivers this listener on the main thread, so views and the list are touched
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // Replaced rather than cleared, so the previous answer's adapter keeps its own rows.
            alldataList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any success value other than "true" is treated as no rows and gives the same
                // toast as an empty result.
                JSONArray jsonArray = jsonObject.getString("success").equals("true")
                        ? jsonObject.getJSONArray("data") : new JSONArray();
                if (jsonArray.length() == 0) {
                    Toast.makeText(getContext(), "No Record Found", Toast.LENGTH_SHORT).show();
                }
                // Each row needs every key read below; a missing one throws JSONException, which
                // ends the loop with the rows parsed so far.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = jsonArray.getJSONObject(i);
                    Alldata alldata = new Alldata();
                    alldata.setStockcode(row.getString("stock_code").trim());
                    alldata.setStockpurchasecode(row.getString("purchasecode").trim());
                    alldata.setStockreference(row.getString("billnumber").trim());
                    alldata.setResourcename(row.getString("productdescription").trim());
                    alldata.setProductcode(row.getString("product_code").trim());
                    alldata.setProductname(row.getString("item_name").trim());
                    alldata.setQuantity(row.getString("qty").trim());
                    alldata.setPrice(row.getString("price").trim());
                    alldata.setStock_totalamt(row.getString("stk_total_amount").trim());
                    alldata.setStockstatus(row.getString("stock_status").trim());
                    alldata.setStorageLocation(row.getString("storage_location").trim());
                    alldata.setStockdate(row.getString("stock_update_datetime").trim());
                    alldata.setShopname1(row.getString("title").trim());
                    alldata.setStockby(row.getString("name").trim());
                    alldataList.add(alldata);
                }
            } catch (JSONException e) {
                Log.e("TAG", "JSONException: " + e.getMessage());
            }
            // Runs even after a parse error, so the list shows whatever was parsed and the dialog
            // still closes.
            recyclerView.setAdapter(new Adapter1(getContext(), alldataList));
            progressBar.dismiss();
        }, error -> {
            // On a network or HTTP error the old list and adapter stay as they were.
            progressBar.dismiss();
            Toast.makeText(getContext(), "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
        }) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 30 s timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void downloadReport() {
        // The list is null before the first answer and empty after a search with no rows; both
        // stop here.
        if (alldataList == null || alldataList.isEmpty()) {
            Toast.makeText(getContext(), "No data to download", Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy and both dates are taken on the main thread, so a search finishing during the
        // export cannot change what is written.
        List<Alldata> listCopy = new ArrayList<>(alldataList);
        String fromDate = et_start_date.getText().toString().trim();
        String toDate = et_end_date.getText().toString().trim();
        // Writing the workbook runs off the main thread; results come back through runOnUiThread.
        new Thread(() -> {
            try {
                File file = ExcelExportUtil.exportStockHistory(getContext(), listCopy, fromDate, toDate);
                // getActivity is null once the fragment is detached, and then nothing is shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "Saved: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        // The authority must match the app's FileProvider; the content URI, with
                        // the read grant added below, lets the viewer read the file.
                        Uri uri = FileProvider.getUriForFile(getContext(),
                                "com.evvenix.call.call.call.purchaseandstock.fileprovider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.ms-excel");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The chooser lets the user pick any app that handles the .xls type.
                        startActivity(Intent.createChooser(intent, "Open with"));
                    });
                }
            } catch (final Throwable t) {
                // Throwable is caught, so any error from the export reaches the user as a toast
                // instead of ending the thread unseen.
                Log.e("EXCEL_ERROR", "Error: " + t.getMessage());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(),
                            "Download failed: " + t.getMessage(), Toast.LENGTH_LONG).show());
                }
            }
        }).start();
    }
}
