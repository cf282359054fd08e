/*
 * Shows a stock balance report screen: a filter form builds a POST to the
 * purchase-and-stock-report endpoint through a Volley queue, and the JSON reply becomes rows in a
 * RecyclerView. The shop-user field sends its own autoSuggest requests to the same endpoint and
 * fills a dropdown with the returned names. The shop spinner keeps a parallel list of shop ids in
 * its tag, which both request builders read by selected position, so loadShopDropdown must run
 * before either of them. currentBalanceList is the state shared by the search and the export:
 * parseAndDisplay fills it for Summary results, showNoData clears it, and generateExcelFile copies
 * it to write a spreadsheet that is then offered to a viewer app.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockBalanceReportActivity extends AppCompatActivity {
    EditText et_from_date, et_to_date, et_search_resource;
    Spinner sp_report_type, sp_stock_status, sp_order_status, sp_shop;
    AutoCompleteTextView et_shop_user;
    SharedPreferencesUserDetails userDetails;
    Button btn_search, tv_download;

    RecyclerView recycler_report;
    TextView tv_no_data;

    ProgressDialog mProgressBar;
    private RequestQueue requestQueue;

    TextView tv_toggle_filter;
    LinearLayout layout_filters;

    /**
     * Starts true to match the filter panel being shown at launch; only the toggle click changes
     * it.
     */
    boolean isFilterVisible = true;


    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so that callback
     * acts only on this storage request.
     */
    private static final int STORAGE_PERMISSION_CODE = 101;

    /**
     * Rows of the last Summary result on screen; generateExcelFile copies this list before handing
     * it to its worker thread.
     */
    List<BalanceSummaryItem> currentBalanceList = new ArrayList<>();
    /**
     * Both assignments set "Summary", and generateExcelFile only logs it.
     */
    String currentReportType = "Summary";

    /**
     * Order matters here: userDetails and requestQueue are created before the dropdown loaders and
     * the first search, which both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_balance_report);
        userDetails = new SharedPreferencesUserDetails(StockBalanceReportActivity.this);
        requestQueue = Volley.newRequestQueue(this);

        et_from_date = findViewById(R.id.et_from_date);
        et_to_date = findViewById(R.id.et_to_date);
        sp_report_type = findViewById(R.id.sp_report_type);
        sp_stock_status = findViewById(R.id.sp_stock_status);
        sp_order_status = findViewById(R.id.sp_order_status);
        et_shop_user = findViewById(R.id.et_shop_user);
        sp_shop = findViewById(R.id.sp_shop);
        et_search_resource = findViewById(R.id.et_search_resource);
        btn_search = findViewById(R.id.btn_search);

        recycler_report = findViewById(R.id.recycler_report);
        tv_no_data = findViewById(R.id.tv_no_data);
        recycler_report.setLayoutManager(new LinearLayoutManager(this));

        layout_filters = findViewById(R.id.layout_filters);
        tv_toggle_filter = findViewById(R.id.tv_toggle_filter);

        // Each click flips the panel between GONE and VISIBLE and changes the arrow in the label
        // to match.
        tv_toggle_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFilterVisible) {
                    layout_filters.setVisibility(View.GONE);
                    tv_toggle_filter.setText("▶ Filters");
                    isFilterVisible = false;
                } else {
                    layout_filters.setVisibility(View.VISIBLE);
                    tv_toggle_filter.setText("▼ Filters");
                    isFilterVisible = true;
                }
            }
        });


        // Filling every spinner first means getSelectedItem in callBalanceReportApi returns a
        // value on the first search, and sp_shop has its id tag.
        loadReportTypeDropdown();
        loadStockStatusDropdown();
        loadOrderStatusDropdown();
        loadShopDropdown();
        setupShopUserAutoSuggest();

        // default to the last 7 days
        updateLablefromDateprev7(et_from_date);


        // The shared calendar still holds the time it was created, so the to-date field shows
        // today.
        updateLabletoDate(et_to_date);

        // Both pickers open at the shared calendar's value, which is the last date picked in
        // either dialog or today, not the date already in the clicked field.
        et_from_date.setOnClickListener(view -> {
            new DatePickerDialog(StockBalanceReportActivity.this, fromDatePicker,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        et_to_date.setOnClickListener(view -> {
            new DatePickerDialog(StockBalanceReportActivity.this, toDatePicker,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });


        tv_download = findViewById(R.id.tv_download);
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadReport();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBalanceReportApi();
            }
        });

        // The first search runs with the defaults: last seven days to today, "Summary", both
        // statuses "All", and "All Shops" with id "0".
        callBalanceReportApi();
    }

    /**
     * With this single entry the report_type sent is always "Summary", which selects the Summary
     * branch of parseAndDisplay.
     */
    private void loadReportTypeDropdown() {
        List<String> reportTypes = new ArrayList<>();
        reportTypes.add("Summary");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reportTypes);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_report_type.setAdapter(adapter);
    }

    /**
     * The chosen label is sent unchanged as stock_status, so "Add" goes out as the string "Add".
     */
    private void loadStockStatusDropdown() {
        List<String> statuses = new ArrayList<>();
        statuses.add("All");
        statuses.add("Add");
        statuses.add("Reduce");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statuses);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_stock_status.setAdapter(adapter);
    }

    /**
     * The chosen label is sent unchanged as order_status, so "POS Order" goes out as that exact
     * text.
     */
    private void loadOrderStatusDropdown() {
        List<String> orderTypes = new ArrayList<>();
        orderTypes.add("All");
        orderTypes.add("Web Order");
        orderTypes.add("POS Order");
        orderTypes.add("Phone Order");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, orderTypes);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_order_status.setAdapter(adapter);
    }

    /**
     * Builds names for display and ids by the same index, so spinner position i maps to
     * shopIds.get(i). Index 0 is "All Shops" with id "0". If the stored shop details fail to
     * parse, only that entry is left, and a shop missing "shopid" also gets "0".
     */
    private void loadShopDropdown() {
        ArrayList<String> shopNames = new ArrayList<>();
        ArrayList<String> shopIds = new ArrayList<>();
        shopNames.add("All Shops");
        shopIds.add("0");
        try {
            JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject shop = jsonArray.getJSONObject(i);
                shopNames.add(shop.optString("shop_name", ""));
                shopIds.add(shop.optString("shopid", "0"));
            }
        } catch (Exception e) {
            Log.e("SHOP_ERROR", e.getMessage());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, shopNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_shop.setAdapter(adapter);
        // The id list rides on the spinner as its tag; callers cast it back and index it by the
        // selected position.
        sp_shop.setTag(shopIds);
    }

    /**
     * Adds a TextWatcher that turns the typed shop-user text into autoSuggest requests and shows
     * the names the server returns as a dropdown under the field.
     */
    private void setupShopUserAutoSuggest() {
        et_shop_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than 3 characters sends no request. Beyond that, every keystroke sends a
                // new suggestion request and cancels the one still pending for the older text.
                if (s.length() < 3) return;
                // The length check above counts untrimmed text, so "ab " passes as three
                // characters and is sent as "ab".
                String shopUser = s.toString().trim();

                // Suggestions are scoped to the shop selected now; with no tag the id falls back
                // to "0", the same value as "All Shops".
                ArrayList<String> shopIds = (ArrayList<String>) sp_shop.getTag();
                String shopId = shopIds != null
                        ? shopIds.get(sp_shop.getSelectedItemPosition()) : "0";

                String url = userDetails.getDomain() + "api/purchase-and-stock-report";

                StringRequest request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Expects "data" to be a JSON array of plain name strings; any
                                    // parse failure leaves the previous suggestions in place.
                                    JSONObject root = new JSONObject(response);
                                    JSONArray dataArray = root.getJSONArray("data");

                                    Log.e("SHOP_USER_RESPONSE", response);
                                    Log.e("SHOP_USER_COUNT", String.valueOf(dataArray.length()));

                                    ArrayList<String> names = new ArrayList<>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        names.add(dataArray.getString(i)); // handles string array
                                    }
                                    // A new adapter replaces the old suggestion list on each
                                    // reply, and showDropDown opens the list even though the
                                    // field's text has not changed.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                            StockBalanceReportActivity.this,
                                            R.layout.autocomplete_item,
                                            names);
                                    et_shop_user.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    et_shop_user.showDropDown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("SHOP_USER_SUGGEST", error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("seller_id", userDetails.getUid());
                        params.put("report_name", "autoSuggest");
                        params.put("report_type", "shopUser");
                        params.put("shop_user", shopUser);
                        params.put("shop_id", shopId);
                        // The dates are sent empty because suggestions do not depend on the
                        // report's date range.
                        params.put("from_date", "");
                        params.put("to_date", "");
                        return params;
                    }
                };

                // cancelAll must come before add; if it ran after, it would also cancel the new
                // request, which carries the same tag. Volley does not deliver cancelled requests,
                // so a reply for older text cannot overwrite newer suggestions.
                request.setTag("shopUser");
                requestQueue.cancelAll("shopUser");
                requestQueue.add(request);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Shared by both date listeners and both picker dialogs; it starts at creation time, so
     * picking a from date also moves where the to-date picker opens.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Writes the picked day into the shared calendar, then formats it into the from field.
     */
    DatePickerDialog.OnDateSetListener fromDatePicker = (view, year, monthOfYear, dayOfMonth) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLablefromDate(et_from_date);
    };

    DatePickerDialog.OnDateSetListener toDatePicker = (view, year, monthOfYear, dayOfMonth) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabletoDate(et_to_date);
    };

    /**
     * The dd-MM-yyyy text set here is the from_date value that callBalanceReportApi sends.
     * Locale.US keeps ASCII digits whatever the device locale.
     */
    private void updateLablefromDate(EditText et_from_date) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        et_from_date.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Uses its own Calendar so the shared one stays at today for the to-date label and the
     * pickers. Calendar.add carries across month and year boundaries, so seven days before the 3rd
     * lands in the previous month.
     */
    private void updateLablefromDateprev7(EditText et_from_date) {
        // Get today's date
        Calendar c = Calendar.getInstance();
        // Subtract 7 days
        c.add(Calendar.DAY_OF_MONTH, -7);
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        et_from_date.setText(dateFormat.format(c.getTime()));
    }

    /**
     * Same format as the from date, read from the shared calendar, so it shows today until a date
     * is picked.
     */
    private void updateLabletoDate(EditText et_to_date) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        et_to_date.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Every filter is read into locals now, and getParams captures those locals, so edits made
     * after tapping Search do not change the request already queued.
     */
    private void callBalanceReportApi() {
        String fromDate = et_from_date.getText().toString().trim();
        String toDate = et_to_date.getText().toString().trim();
        String reportType = sp_report_type.getSelectedItem().toString().trim();
        String stockStatus = sp_stock_status.getSelectedItem().toString().trim();
        String orderStatus = sp_order_status.getSelectedItem().toString().trim();
        String commonName = et_search_resource.getText().toString().trim();
        String shopUser = et_shop_user.getText().toString().trim();
        ArrayList<String> shopIds = (ArrayList<String>) sp_shop.getTag();
        // Position 0, "All Shops", yields "0"; other positions yield the shop's id from the stored
        // details.
        String shopId = shopIds.get(sp_shop.getSelectedItemPosition());

        // The check comes before any UI change, so a rejected search leaves the current results on
        // screen.
        if (fromDate.isEmpty() || toDate.isEmpty()) {
            Toast.makeText(this, "Please select From and To dates", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new dialog is made per call; being cancelable, the user can dismiss it while the
        // request continues and still delivers.
        mProgressBar = new ProgressDialog(StockBalanceReportActivity.this);
        mProgressBar.setCancelable(true);
        mProgressBar.setMessage("Please wait...");
        mProgressBar.show();
        // Both views are hidden while waiting; parseAndDisplay or showNoData shows exactly one of
        // them again.
        recycler_report.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);

        String url = userDetails.getDomain() + "api/purchase-and-stock-report";
        Log.e("BALANCE_URL", url);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressBar.dismiss();
                        // Only the first 500 characters are logged; Math.min keeps substring in
                        // range for shorter replies.
                        Log.e("BALANCE_RESPONSE", response.substring(0, Math.min(response.length(), 500)));
                        // Passes the report type captured when the request was built, not the
                        // spinner's current value.
                        parseAndDisplay(response, reportType);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(StockBalanceReportActivity.this,
                        "Network error. Please try again.", Toast.LENGTH_LONG).show();
                showNoData("Network error. Please try again.");
                Log.e("BALANCE_ERROR", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("seller_id", userDetails.getUid());
                params.put("report_name", "StockBalance");
                params.put("report_type", reportType);
                params.put("from_date", fromDate);
                params.put("to_date", toDate);
                params.put("stock_status", stockStatus);
                params.put("order_status", orderStatus);
                params.put("common_name", commonName);
                params.put("shop_user", shopUser);
                params.put("shop_id", shopId);
                // product_name is always sent empty from this screen.
                params.put("product_name", "");
                return params;
            }
        };

        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(
                0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Expects a boolean "success"; false shows the server's "msg". For Summary, "data" is an array
     * of rows; for other types, "data" is an object holding a "rows" array. Any JSON error,
     * including a missing "success", ends in "Failed to parse response.".
     */
    private void parseAndDisplay(String response, String reportType) {
        try {
            JSONObject root = new JSONObject(response);
            boolean success = root.getBoolean("success");
            if (!success) {
                showNoData(root.optString("msg", "Something went wrong."));
                return;
            }
            if ("Summary".equals(reportType)) {
                JSONArray dataArray = root.getJSONArray("data");
                // An empty array goes through showNoData, which also clears currentBalanceList so
                // an earlier summary cannot be downloaded.
                if (dataArray.length() == 0) { showNoData("No records found."); return; }
                List<BalanceSummaryItem> list = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject row = dataArray.getJSONObject(i);
                    BalanceSummaryItem item = new BalanceSummaryItem();
                    item.product_name = row.optString("product_name", "");
                    // Balances are kept as the server's strings, with "0" for any missing field,
                    // so nothing here parses or rounds numbers.
                    item.open_balance = row.optString("open_balance", "0");
                    item.received_from = row.optString("received_from", "0");
                    item.issued_to = row.optString("issued_to", "0");
                    item.close_balance = row.optString("close_balance", "0");
                    list.add(item);
                }
                // Only the Summary branch fills currentBalanceList. showNoData empties it, so after
                // a search that fails or comes back empty Download has nothing to export.
                currentBalanceList = list;
                currentReportType = "Summary";
                // A fresh adapter replaces whatever list the recycler showed before.
                BalanceSummaryAdapter adapter = new BalanceSummaryAdapter(list);
                recycler_report.setAdapter(adapter);
                recycler_report.setVisibility(View.VISIBLE);
            } else {
                JSONObject data = root.getJSONObject("data");
                JSONArray rows = data.getJSONArray("rows");
                if (rows.length() == 0) { showNoData("No records found."); return; }
                List<TransactionDetailItem> list = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    TransactionDetailItem item = new TransactionDetailItem();
                    item.shop_name = row.optString("shop_name", "");
                    item.updated_by = row.optString("updated_by", "");
                    item.resource = row.optString("resource", "");
                    item.reference = row.optString("reference", "");
                    item.stock_status = row.optString("stock_status", "");
                    item.order_id = row.optString("order_id", "");
                    item.product_code = row.optString("product_code", "");
                    item.item_name = row.optString("item_name", "");
                    // optInt turns a numeric string such as "5" into 5 and anything missing or
                    // non-numeric into 0; price and total stay strings, with "0.00" when missing.
                    item.qty = row.optInt("qty", 0);
                    item.price = row.optString("price", "0.00");
                    item.total_amount = row.optString("total_amount", "0.00");
                    item.stock_updated_date = row.optString("stock_updated_date", "");
                    list.add(item);
                }
                TransactionDetailAdapter adapter = new TransactionDetailAdapter(list);
                recycler_report.setAdapter(adapter);
                recycler_report.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showNoData("Failed to parse response.");
        }
    }


    /**
     * From API 29 (Q) onward the export runs without asking for storage permission. Below that, it
     * asks for WRITE_EXTERNAL_STORAGE first, and the export resumes in onRequestPermissionsResult
     * once the user grants it.
     */
    private void downloadReport() {
        Log.e("downloadReport", "called");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generateExcelFile();
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            } else {
                generateExcelFile();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only one permission is requested, so the first result decides; an empty array is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generateExcelFile();
            } else {
                Toast.makeText(this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dates and a copy of the list are taken on the main thread before the worker starts:
     * views are read from the main thread, and a later search may replace currentBalanceList. The
     * copy is a new list holding the same item objects.
     */
    private void generateExcelFile() {
        Log.e("EXCEL_DEBUG", "generateExcelFile called, type = " + currentReportType);
        String fromDate = et_from_date.getText().toString().trim();
        String toDate = et_to_date.getText().toString().trim();
        List<BalanceSummaryItem> balanceListCopy = new ArrayList<>(currentBalanceList);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("EXCEL_DEBUG", "Thread started");
                try {
                    // Empty means no summary is on screen. The toast has to go through
                    // runOnUiThread because this runs on the worker thread.
                    if (balanceListCopy.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(StockBalanceReportActivity.this,
                                        "No data to download", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // Blocking file work runs here on the worker thread; the returned File is used
                    // below both for the path toast and the content URI.
                    File file = ExcelExportUtil.exportBalanceSummary(
                            StockBalanceReportActivity.this, balanceListCopy, fromDate, toDate);

                    Log.e("EXCEL_DEBUG", "File saved: " + file.getAbsolutePath());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StockBalanceReportActivity.this,
                                    "Saved: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // FileProvider.getUriForFile requires a provider with this authority
                            // whose configured paths cover the file, and throws
                            // IllegalArgumentException otherwise.
                            Uri uri = FileProvider.getUriForFile(
                                    StockBalanceReportActivity.this,
                                    "com.evvenix.call.call.call.purchaseandstock.fileprovider",
                                    file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/vnd.ms-excel");
                            // The read grant lets the chosen app open the content URI without any
                            // storage permission of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, "Open with"));
                        }
                    });

                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("EXCEL_ERROR", "Error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StockBalanceReportActivity.this,
                                    "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so no further queued requests are
        // processed after the activity is gone.
        requestQueue.stop();
    }


    /**
     * Used for a server failure flag, an empty result, a parse failure and a network error; each
     * shows the message in place of the list.
     */
    private void showNoData(String msg) {
        // No rows are on screen, so none are left for Download either.
        currentBalanceList = new ArrayList<>();
        tv_no_data.setText(msg);
        tv_no_data.setVisibility(View.VISIBLE);
        recycler_report.setVisibility(View.GONE);
    }
}
