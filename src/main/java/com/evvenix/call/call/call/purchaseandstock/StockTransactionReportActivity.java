/*
 * Shows a stock transaction report for a chosen date range and set of filters, fetched from a
 * server endpoint, and exports the shown rows to a spreadsheet file. onCreate binds the views,
 * fills the four dropdowns from fixed lists and the stored shop details, sets the dates to seven
 * days back through today, and fires the first request. callTransactionReportApi posts the
 * filters, and parseAndDisplay turns the reply into either a shop-wise summary list or a detail
 * table with a grand total, caching those rows in fields. Download reads only these cached fields,
 * and showNoData clears them. The shop spinner's tag holds shop ids parallel to its labels, and
 * both the report request and the shop-user suggestions read it.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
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

/**
 * All fields are read and written on the main thread. The export runs on a worker thread, but it
 * works from copies taken before that thread starts.
 */
public class StockTransactionReportActivity extends AppCompatActivity {

    // ── UI ──────────────────────────────────────────────────────────────────
    EditText et_from_date, et_to_date, et_search_resource;
    /**
     * The text of the selected report type ("Summary" or "Detail") is sent as the report_type
     * parameter and also picks the branch that parses the reply.
     */
    Spinner  sp_report_type, sp_stock_status, sp_order_status, sp_shop;
    Button   btn_search;
    RecyclerView recycler_report;
    LinearLayout layout_grand_total;
    TextView     tv_grand_total, tv_no_data;
    LinearLayout layout_table_header;

    // ── Helpers ──────────────────────────────────────────────────────────────
    SharedPreferencesUserDetails userDetails;
    /**
     * A new dialog is created for each report request. The success and error callbacks dismiss it
     * through this field.
     */
    ProgressDialog               mProgressBar;
    /**
     * The report requests and the shop-user suggestion requests share this queue. Only suggestion
     * requests carry the "shopUser" tag, so cancelling that tag leaves report requests alone.
     */
    private RequestQueue requestQueue;
    /**
     * Summary results appear in recycler_summary. Detail results show by making
     * layout_detail_scroll and recycler_report visible together, and the two modes hide each
     * other.
     */
    RecyclerView recycler_summary;
    AutoCompleteTextView et_shop_user;
    HorizontalScrollView  layout_detail_scroll;
    LinearLayout layout_filters;
    TextView     tv_toggle_filter;
    Button       tv_download;
    /**
     * Starts true because the filter panel is visible when the screen opens. The toggle handler
     * flips this flag together with the arrow label.
     */
    boolean isFilterVisible = true;

    // Calendar instance for date pickers
    Calendar calendar = Calendar.getInstance();

    // ── Cached data ─────────────────────────────────────────────────────────
    List<TransactionSummaryItem> currentSummaryList = new ArrayList<>();
    /**
     * The detail list is replaced only after every row of a reply has parsed, and showNoData
     * empties it. generateExcelFile exports from these cached lists, not from the adapters.
     */
    List<TransactionDetailItem>  currentDetailList  = new ArrayList<>();
    /**
     * Only a Detail reply sets this value. After a Summary reply it keeps the last Detail total,
     * but only the Detail export reads it.
     */
    String currentGrandTotal = "0.00";
    /**
     * Decides which cached list Download exports. It starts as "Summary", so a Download before any
     * successful reply finds an empty summary list and shows "No data to download".
     */
    String currentReportType = "Summary";

    // ── Storage permission request code ──────────────────────────────────────
    private static final int STORAGE_PERMISSION_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transaction_report);

        // Supplies the server domain, the seller id and the stored shop JSON that every request
        // and the shop dropdown depend on.
        userDetails = new SharedPreferencesUserDetails(this);
        // One queue serves the whole screen. It is created here and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        // ── Bind views ───────────────────────────────────────────────────────
        et_from_date     = findViewById(R.id.et_from_date);
        et_to_date       = findViewById(R.id.et_to_date);
        sp_report_type   = findViewById(R.id.sp_report_type);
        sp_stock_status  = findViewById(R.id.sp_stock_status);
        sp_order_status  = findViewById(R.id.sp_order_status);
        sp_shop          = findViewById(R.id.sp_shop);
        et_search_resource = findViewById(R.id.et_search_resource);
        btn_search       = findViewById(R.id.btn_search);
        recycler_report  = findViewById(R.id.recycler_report);
        layout_grand_total = findViewById(R.id.layout_grand_total);
        tv_grand_total   = findViewById(R.id.tv_grand_total);
        tv_no_data       = findViewById(R.id.tv_no_data);
        layout_table_header = findViewById(R.id.layout_table_header);

        recycler_summary      = findViewById(R.id.recycler_summary);
        layout_detail_scroll  = findViewById(R.id.layout_detail_scroll);
        et_shop_user          = findViewById(R.id.et_shop_user);

        // Both lists need a layout manager before an adapter set later can lay out any rows.
        recycler_summary.setLayoutManager(
                new LinearLayoutManager(this));
        recycler_report.setLayoutManager(
                new LinearLayoutManager(this));

        // ── Collapsible filter toggle ────────────────────────────────────────
        layout_filters  = findViewById(R.id.layout_filters);
        tv_toggle_filter = findViewById(R.id.tv_toggle_filter);
        // Hiding uses GONE rather than INVISIBLE, so the results area moves up into the space the
        // filters used.
        tv_toggle_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Declared as a Button even though its name suggests a TextView. The click only starts
        // downloadReport, which checks permission before writing anything.
        tv_download = findViewById(R.id.tv_download);
        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadReport();
            }
        });

        // ── Setup dropdowns ──────────────────────────────────────────────────
        loadReportTypeDropdown();
        loadStockStatusDropdown();
        loadOrderStatusDropdown();
        // This must run before setupShopUserAutoSuggest and the first callTransactionReportApi,
        // because both read the id list stored as sp_shop's tag.
        loadShopDropdown();
        setupShopUserAutoSuggest();

        // ── Default dates: today-7 to today ─────────────────────────────────
        updateLablefromDateprev7(et_from_date);
        // The shared calendar still holds the current moment here, so the To date shows today. The
        // From date was built from a separate calendar, which leaves this one unmoved.
        updateLabletoDate(et_to_date);

        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the shared calendar's date. After any pick in either field,
                // that is the last date chosen, not necessarily the date shown in this field.
                new DatePickerDialog(StockTransactionReportActivity.this,
                        fromDatePicker,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(StockTransactionReportActivity.this,
                        toDatePicker,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every search re-reads all filter widgets at click time. Nothing is remembered
                // from the previous request.
                callTransactionReportApi();
            }
        });
        // Auto-load on open
        callTransactionReportApi();
    }

    // ── Date pickers ────────────────────────────────────────────────────────
    DatePickerDialog.OnDateSetListener fromDatePicker = (view, year, month, dayOfMonth) -> {
        // Writes the picked date into the calendar that both pickers share, then formats that
        // calendar into the From field.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLablefromDate(et_from_date);
    };

    /**
     * Same as fromDatePicker but for the To field. Both listeners write one calendar, so the date
     * last picked in either field is the one the next dialog opens on.
     */
    DatePickerDialog.OnDateSetListener toDatePicker = (view, year, month, dayOfMonth) -> {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabletoDate(et_to_date);
    };

    // ── Dropdown loaders ─────────────────────────────────────────────────────

    private void loadReportTypeDropdown() {
        // Position 0, "Summary", is selected by default. The exact strings matter because
        // parseAndDisplay compares the sent value against "Summary".
        ArrayList<String> list = new ArrayList<>();
        list.add("Summary");
        list.add("Detail");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_report_type.setAdapter(adapter);
    }

    private void loadShopDropdown() {
        // The two lists are kept index-aligned, so the spinner position of a name is also the
        // index of its id.
        ArrayList<String> shopNames = new ArrayList<>();
        ArrayList<String> shopIds   = new ArrayList<>();

        // Add "All Shops" as default option
        shopNames.add("All Shops");
        // The id "0" stands for all shops. A shop entry with no "shopid" key also falls back to
        // "0" and so behaves the same way.
        shopIds.add("0");

        try {
            // Expects a JSON array of objects with shop_name and shopid. If parsing fails, the
            // lists keep only the "All Shops" entry and the spinner still works.
            JSONArray arr = new JSONArray(userDetails.getShopDetails());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject shop = arr.getJSONObject(i);
                shopNames.add(shop.optString("shop_name", ""));
                shopIds.add(shop.optString("shopid", "0"));
            }
        } catch (Exception e) {
            Log.e("SHOP_ERROR", e.getMessage());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, shopNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);

        sp_shop.setAdapter(adapter);
        sp_shop.setAdapter(adapter);

        // Store IDs as tag so we can pick correct one on submit
        sp_shop.setTag(shopIds);
    }

    private void setupShopUserAutoSuggest() {
        et_shop_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer than 3 characters sends nothing. From 3 characters on, every text change
                // sends its own request and cancels the one still pending for the older text.
                if (s.length() < 3) return;
                // The length check runs before trimming. For example, " ab" has 3 characters and
                // passes the check, but the text sent is "ab".
                String shopUser = s.toString().trim();
                ArrayList<String> shopIds = (ArrayList<String>) sp_shop.getTag();
                // The selected position indexes the parallel id list. Without a tag, the
                // suggestions search all shops with "0".
                String shopId = shopIds != null ? shopIds.get(sp_shop.getSelectedItemPosition()) : "0";

                // This is the same endpoint as the report. The report_name "autoSuggest" and
                // report_type "shopUser" parameters select the suggestion reply.
                String suggestUrl = userDetails.getDomain() + "api/purchase-and-stock-report";
                StringRequest suggestReq = new StringRequest(Request.Method.POST, suggestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject root = new JSONObject(response);
                                    // The reply's "data" must be an array of plain strings. A
                                    // missing key or a non-array value throws, and the only result
                                    // is a logged stack trace.
                                    JSONArray arr  = root.getJSONArray("data");
                                    Log.e("SHOP_USER_RESPONSE", response);
                                    Log.e("SHOP_USER_COUNT", String.valueOf(arr.length()));
                                    ArrayList<String> names = new ArrayList<>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        names.add(arr.getString(i));
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                            StockTransactionReportActivity.this,
                                            R.layout.autocomplete_item, names);
                                    // Each reply swaps in a new adapter that holds only the latest
                                    // names, and showDropDown opens the list without waiting for
                                    // more typing.
                                    et_shop_user.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    et_shop_user.showDropDown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("SHOP_USER_SUGGEST", error.toString());
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("seller_id",   userDetails.getUid());
                        params.put("report_name", "autoSuggest");
                        params.put("report_type", "shopUser");
                        params.put("shop_user",   shopUser);
                        params.put("shop_id",     shopId);
                        // The dates are empty because suggestions do not depend on the report's
                        // date range.
                        params.put("from_date",   "");
                        params.put("to_date",     "");
                        return params;
                    }
                };
                // The tag is set before cancelAll and add. The cancel therefore removes only the
                // older suggestion still in flight, and this newest one is queued after it.
                suggestReq.setTag("shopUser");
                requestQueue.cancelAll("shopUser");
                requestQueue.add(suggestReq);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private void loadStockStatusDropdown() {
        // These labels are sent verbatim as stock_status, so the server must accept "All", "Add"
        // and "Reduce" as written.
        ArrayList<String> list = new ArrayList<>();
        list.add("All");
        list.add("Add");
        list.add("Reduce");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_stock_status.setAdapter(adapter);
    }

    private void loadOrderStatusDropdown() {
        // These labels are sent verbatim as order_status, with "All" at position 0 as the default.
        ArrayList<String> list = new ArrayList<>();
        list.add("All");
        list.add("Web Order");
        list.add("POS Order");
        list.add("Phone Order");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_compact);
        sp_order_status.setAdapter(adapter);
    }

    // ── Date helpers ─────────────────────────────────────────────────────────

    private void updateLablefromDate(EditText et) {
        // This is also the format in which the server receives from_date and to_date, because the
        // request sends the field text. Locale.US keeps the digits in ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        et.setText(sdf.format(calendar.getTime()));
    }

    private void updateLablefromDateprev7(EditText et) {
        // Uses its own Calendar so that the shared picker calendar stays on today.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        et.setText(sdf.format(c.getTime()));
    }

    private void updateLabletoDate(EditText et) {
        // This is identical to updateLablefromDate. Which field it fills depends only on the
        // EditText passed in.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        et.setText(sdf.format(calendar.getTime()));
    }

    // ── API call ─────────────────────────────────────────────────────────────

    private void callTransactionReportApi() {

        // The dates are sent exactly as the dd-MM-yyyy text shown in the fields.
        String from_date     = et_from_date.getText().toString().trim();
        String to_date       = et_to_date.getText().toString().trim();
        // getSelectedItem is non-null here because onCreate fills every spinner before the first
        // call.
        String report_type   = sp_report_type.getSelectedItem().toString().trim();
        String stock_status  = sp_stock_status.getSelectedItem().toString().trim();
        String order_status  = sp_order_status.getSelectedItem().toString().trim();
        String common_name   = et_search_resource.getText().toString().trim();
        String shop_user     = et_shop_user.getText().toString().trim();
        ArrayList<String> shopIds = (ArrayList<String>) sp_shop.getTag();
        // The selected spinner position indexes the parallel id list, so "All Shops" at position 0
        // sends shop_id "0".
        String shop_id = shopIds.get(sp_shop.getSelectedItemPosition());

        if (from_date.isEmpty() || to_date.isEmpty()) {
            Toast.makeText(this, "Please select From and To dates",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Show progress
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(true);
        mProgressBar.setMessage("Please wait...");
        mProgressBar.show();

        // Hide previous results
        recycler_report.setVisibility(View.GONE);
        layout_grand_total.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);

        String url = userDetails.getDomain() + "api/purchase-and-stock-report";
        Log.e("REPORT_URL", url);

        // The type is captured at send time. A reply is parsed by the type it was requested with,
        // even if the spinner changes before the reply arrives.
        final String finalReportType = report_type;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressBar.dismiss();
                        // Logs at most the first 500 characters. Math.min keeps substring in range
                        // for shorter replies.
                        Log.e("LINKU_RESPONSE", response.substring(0, Math.min(response.length(), 500)));
                        parseAndDisplay(response, finalReportType);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error, showNoData also clears the cached rows, so a
                        // following Download reports that there is no data.
                        mProgressBar.dismiss();
                        Toast.makeText(StockTransactionReportActivity.this,
                                "Network error. Please try again.",
                                Toast.LENGTH_LONG).show();
                        showNoData("Network error. Please try again.");
                        Log.e("REPORT_ERROR", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as a form-encoded POST body. For example, choosing "All
                // Shops", "All" and "All" sends shop_id=0, stock_status=All and order_status=All.
                Map<String, String> params = new HashMap<>();
                params.put("seller_id",    userDetails.getUid());
                params.put("report_name",  "StockTransaction");
                params.put("report_type",  finalReportType);
                params.put("from_date",    from_date);
                params.put("to_date",      to_date);
                params.put("stock_status", stock_status);
                params.put("order_status", order_status);
                params.put("common_name",  common_name);
                params.put("shop_user",    shop_user);
                params.put("shop_id",      shop_id);
                return params;
            }
        };

        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    // ── Response parser ───────────────────────────────────────────────────────

    private void parseAndDisplay(String response, String report_type) {
        try {
            JSONObject root = new JSONObject(response);
            // getBoolean throws if "success" is missing or not a boolean. The catch below then
            // shows "Failed to parse response."
            boolean success = root.getBoolean("success");

            if (!success) {
                // The server's "msg" is shown when success is false, with a generic text if there
                // is none.
                showNoData(root.optString("msg", "Something went wrong."));
                return;
            }

            // Any type other than "Summary" goes to the Detail branch.
            if ("Summary".equals(report_type)) {

                // ── Summary format (shop-wise) ────────────────────────────
                JSONArray dataArr = root.getJSONArray("data");
                // showNoData empties the cached lists, so a later download finds nothing to export.
                if (dataArr.length() == 0) { showNoData("No records found."); return; }

                List<TransactionSummaryItem> summaryList = new ArrayList<>();
                for (int i = 0; i < dataArr.length(); i++) {
                    // A non-object element throws, and the whole reply ends in showNoData instead
                    // of showing a partial list.
                    JSONObject row = dataArr.getJSONObject(i);
                    TransactionSummaryItem item = new TransactionSummaryItem();
                    item.shop_name          = row.optString("shop_name", "");
                    item.from_date          = row.optString("from_date", "");
                    item.to_date            = row.optString("to_date", "");
                    // optInt turns missing or non-numeric counts into 0 instead of failing the
                    // row.
                    item.no_of_items        = row.optInt("no_of_items", 0);
                    item.total_transactions = row.optInt("total_transactions", 0);
                    summaryList.add(item);
                }

                // The caches are replaced only after the loop finishes. A failure midway goes
                // through showNoData, which clears them.
                currentSummaryList = summaryList;
                currentReportType  = "Summary";

                // Each reply gets a new adapter, so the rows of the previous search are dropped
                // entirely.
                TransactionSummaryAdapter adapter = new TransactionSummaryAdapter(summaryList);
                recycler_summary.setAdapter(adapter);
                recycler_summary.setVisibility(View.VISIBLE);
                layout_detail_scroll.setVisibility(View.GONE);
                // Summary replies have no grand total, so its bar stays hidden.
                layout_grand_total.setVisibility(View.GONE);

            } else {

                // ── Detail format ─────────────────────────────────────────
                JSONObject data        = root.getJSONObject("data");
                // Here "data" must be an object that holds "rows", whereas the Summary branch
                // needs an array. A mismatch throws and shows the parse-failure message.
                JSONArray  rows        = data.getJSONArray("rows");
                // The grand total stays as the server's text, for example "1250.50", and is shown
                // and exported as received without any arithmetic.
                String grandTotal      = data.optString("grand_total", "0.00");

                // This is the same as the Summary branch: showNoData empties the cached lists when
                // no rows come back.
                if (rows.length() == 0) { showNoData("No records found."); return; }

                List<TransactionDetailItem> detailList = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    TransactionDetailItem item = new TransactionDetailItem();
                    item.shop_name          = row.optString("shop_name", "");
                    item.updated_by         = row.optString("updated_by", "");
                    item.resource           = row.optString("resource", "");
                    item.reference          = row.optString("reference", "");
                    item.stock_status       = row.optString("stock_status", "");
                    item.order_id           = row.optString("order_id", "");
                    item.product_code       = row.optString("product_code", "");
                    item.item_name          = row.optString("item_name", "");
                    // Quantity is parsed as an int. Price and total stay as text, with "0.00" when
                    // they are missing.
                    item.qty                = row.optInt("qty", 0);
                    item.price              = row.optString("price", "0.00");
                    item.total_amount       = row.optString("total_amount", "0.00");
                    item.stock_updated_date = row.optString("stock_updated_date", "");
                    detailList.add(item);
                }

                // The detail rows, the total and the type are cached together, so a later export
                // labels and totals the same reply.
                currentDetailList = detailList;
                currentGrandTotal = grandTotal;
                currentReportType = "Detail";

                TransactionDetailAdapter adapter = new TransactionDetailAdapter(detailList);
                recycler_report.setAdapter(adapter);
                recycler_report.setVisibility(View.VISIBLE);
                // The summary list is hidden so that only one result mode is visible at a time.
                recycler_summary.setVisibility(View.GONE);
                layout_detail_scroll.setVisibility(View.VISIBLE);

                // Prefixes the server's total with the rupee sign, for example "Grand Total:  ₹
                // 1250.50".
                tv_grand_total.setText("Grand Total:  ₹ " + grandTotal);
                layout_grand_total.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception, including a missing key or wrong type, ends here. It also
            // clears the cached rows.
            showNoData("Failed to parse response.");
        }
    }

    /**
     * Empty, failed and unsuccessful responses all share this state. The message shows, and the
     * summary list, detail table and grand total are hidden. The cached lists are emptied too, so
     * Download exports no rows the screen does not show.
     */
    private void showNoData(String msg) {
        currentSummaryList = new ArrayList<>();
        currentDetailList  = new ArrayList<>();
        tv_no_data.setText(msg);
        tv_no_data.setVisibility(View.VISIBLE);
        recycler_summary.setVisibility(View.GONE);
        layout_detail_scroll.setVisibility(View.GONE);
        layout_grand_total.setVisibility(View.GONE);
    }

    // ── Storage permission handler ───────────────────────────────────────────

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                            String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request made by downloadReport uses code 101. Other codes go no further
        // than the superclass.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // grantResults can be empty when the permission dialog is dismissed, so its length is
            // checked before index 0 is read.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The export resumes here once permission is granted, because downloadReport
                // returned without exporting while the request was pending.
                generateExcelFile();
            } else {
                Toast.makeText(this, "Storage permission denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ── Generate Excel ──────────────────────────────────────────────────────

    private void generateExcelFile() {
        Log.e("EXCEL_DEBUG", "generateExcelFile called, type = " + currentReportType);

        // The dates are read on the main thread before the worker starts, because views must not
        // be touched from another thread.
        String from_date = et_from_date.getText().toString().trim();
        String to_date   = et_to_date.getText().toString().trim();

        // Copy to final vars before thread
        final List<TransactionSummaryItem> summaryListCopy = new ArrayList<>(currentSummaryList);
        // The lists are copied so that a reply arriving during the export, which replaces the
        // fields, cannot change the rows being written.
        final List<TransactionDetailItem>  detailListCopy  = new ArrayList<>(currentDetailList);
        final String grandTotalCopy = currentGrandTotal;
        final String reportTypeCopy = currentReportType;

        // The file is written off the main thread. Every toast and intent goes back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("EXCEL_DEBUG", "Thread started");
                try {
                    File file;

                    if ("Summary".equals(reportTypeCopy)) {
                        Log.e("EXCEL_DEBUG", "About to call exportTransactionSummary, size = " + summaryListCopy.size());
                        // An empty cache means the last search showed no rows, so nothing is
                        // written and the user is told instead.
                        if (summaryListCopy.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(StockTransactionReportActivity.this,
                                            "No data to download", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // The summary file is built from the copied rows and labelled with the
                        // From and To text read before the thread started.
                        file = ExcelExportUtil.exportTransactionSummary(
                                StockTransactionReportActivity.this,
                                summaryListCopy,
                                from_date,
                                to_date);

                    } else {
                        Log.e("EXCEL_DEBUG", "About to call exportTransactionDetail, size = " + detailListCopy.size());
                        if (detailListCopy.isEmpty()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(StockTransactionReportActivity.this,
                                            "No data to download", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // The detail export also receives the cached grand total that belongs to
                        // these rows.
                        file = ExcelExportUtil.exportTransactionDetail(
                                StockTransactionReportActivity.this,
                                detailListCopy,
                                grandTotalCopy,
                                from_date,
                                to_date);
                    }

                    Log.e("EXCEL_DEBUG", "File saved: " + file.getAbsolutePath());
                    final File savedFile = file;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StockTransactionReportActivity.this,
                                    "Saved: " + savedFile.getAbsolutePath(),
                                    Toast.LENGTH_LONG).show();
                            // The authority must match a FileProvider declared for this app, and
                            // the file must lie under one of its configured paths, or no content
                            // URI can be made.
                            Uri fileUri = FileProvider.getUriForFile(
                                    StockTransactionReportActivity.this,
                                    "com.evvenix.call.call.call.purchaseandstock.fileprovider",
                                    savedFile);
                            // Other apps cannot read this app's files directly. The read grant on
                            // the content URI lets the app chosen in the chooser open the file.
                            Intent openIntent = new Intent(Intent.ACTION_VIEW);
                            openIntent.setDataAndType(fileUri,
                                    "application/vnd.ms-excel");
                            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(openIntent, "Open with"));
                        }
                    });

                } catch (final Throwable e) {
                    // Throwable is caught, not just Exception, so that errors raised while
                    // building the file also produce a failure toast instead of silently ending
                    // the thread.
                    e.printStackTrace();
                    Log.e("EXCEL_ERROR", "Error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StockTransactionReportActivity.this,
                                    "Download failed: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatchers, so queued requests are no longer processed once
        // the activity is gone.
        requestQueue.stop();
    }

    private void downloadReport() {
        Log.e("downloadReport", "called");
        // From API 29 on, generateExcelFile runs without any storage permission check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // API 29+ — no permission needed
            generateExcelFile();
        } else {
            // On older versions, the export runs immediately only if write permission is already
            // held.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The user's answer arrives in onRequestPermissionsResult with code 101, and that
                // method starts the export on a grant.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            } else {
                generateExcelFile();
            }
        }
    }

}
