/*
 * Shows the stock valuation screen for a logged-in user and checks two kinds of stock issues
 * before it allows a valuation. On open it sends two Volley POSTs. One goes to the
 * purchase-and-stock-history endpoint, and its row count labels the no-price button. The other
 * asks the valuation endpoint for negative close balances. Each reply saves its count in the
 * "UserDetails" preferences, and the screen opens the valuation panel only when both saved counts
 * are "0". The issue buttons save a "stkValueDifferentiator" choice and start the screen again,
 * and each response handler reads that choice to decide which table to fill.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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
 * Implements the navigation listener itself, so the side menu registered in onCreate sends its
 * taps to onNavigationItemSelected.
 */
public class stock_valuation extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used only by the logout task's messages; the Volley handlers log under the literal
     * "TAG" instead.
     */
    private static String TAG = "Stock Valuation Activity";
    public Toolbar toolbar;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle;


    /**
     * Single dialog reference. It is created by stockHistoy or by the proceed tap, and the other
     * request methods only dismiss whatever it holds. In onCreate, retriveingHistory runs before
     * getNegativeStockClosebalance and getAllStocksValuation, so a dialog already exists when
     * their handlers reach dismiss.
     */
    ProgressDialog mProgressBar;

    public Spinner shop_name1, stock_status;
    public EditText et_start_date1, et_end_date1, searchcommonname1;
    public Button stockwith_noprice_btn, stockwith_negativeclosebalance_btn, proceed_btn;
    public RecyclerView recyclerView1, recyclerView2, recyclerView3;
    /**
     * Each adapter is built again for every response over that response's own list: Adapter1 for
     * history rows, Adapter2 for negative balances and Adapter3 for valuation rows.
     */
    public Adapter1 stockadapter;
    public Adapter2 negativeBalanceAdapter;
    public Adapter3 valuationAdapter;
    public ImageButton clearbtn1, refresh, searchbtn1;


    /**
     * Every response handler points this field at a new list before parsing, then hands that list
     * to its adapter in the same callback. A later reply from another request therefore rebinds
     * the field but does not empty rows already on screen.
     */
    public List<Alldata> alldataList1;
    public TextView top_user_id, top_user_id2;

    /**
     * Toggled in two groups. The counts decide between the proceed panel and the two issue
     * buttons. The saved differentiator decides which of the three tables, plus search_filter, is
     * visible.
     */
    public LinearLayout stockwith_noprice, stockwith_negativeclosebalance, stockvaluation_proceed, search_filter, table_stockwithnoprice, table_stocknegativeclosebalance, stock_details_history, table_stockvaluation;

    // State Variable

    public SharedPreferences.Editor storeStockGlobalData;
    //db Variable
    public SharedPreferencesUserDetails userDetails;
    /**
     * Filled by the logout listener just before the preferences are cleared, so the toast after
     * logout can still name the user.
     */
    private String UserXtag = null;

    /**
     * The activity itself, used for the toast the logout task shows after finishAffinity.
     */
    Context context = this;

    /**
     * Shared by both date pickers and by updateLabletoDate. It holds today or the last picked end
     * date; a start-date pick only borrows it to format that date.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * Last size of the negative-balance data array, shown in that button's label. It keeps its
     * previous value, "0" at first, when a reply is not successful or fails before "data" is read.
     */
    public String negative_count = "0";
    /**
     * Same as negative_count, but for the history rows counted in the no-price button label.
     */
    public String count = "0";
    // One queue for the screen's requests, stopped in onDestroy.
    private RequestQueue requestQueue;

    /**
     * Order matters here. The views are bound first, then the spinners and date labels are filled,
     * and only after that does retriveingHistory read those values for the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_valuation);
        // Created before anything can queue a request, since every request method adds to this
        // queue.
        requestQueue = Volley.newRequestQueue(this);
        userDetails = new SharedPreferencesUserDetails(this);

        // With no uid stored this starts login and calls finish(), but finish() does not return
        // from onCreate, so the rest of the setup and both first requests still run.
        checkLoginornot(userDetails);

        top_user_id = findViewById(R.id.top_user_id);
        top_user_id2 = findViewById(R.id.top_user_id2);

        shop_name1 = findViewById(R.id.shops1);
        et_start_date1 = findViewById(R.id.from_date1);
        et_end_date1 = findViewById(R.id.to_date1);
        searchcommonname1 = findViewById(R.id.search_common_name1);
        stock_status = findViewById(R.id.stockstatus);


        clearbtn1 = findViewById(R.id.clear1);
        refresh = findViewById(R.id.refresh);
        searchbtn1 = findViewById(R.id.search1);

        stockwith_noprice_btn = findViewById(R.id.stockwith_noprice_btn);
        stockwith_negativeclosebalance_btn = findViewById(R.id.stockwith_negativeclosebalance_btn);

        proceed_btn = findViewById(R.id.proceed_btn);

        recyclerView1 = findViewById(R.id.mainlist1);
        recyclerView2 = findViewById(R.id.mainlist2);
        recyclerView3 = findViewById(R.id.mainlist3);

        stockwith_noprice = findViewById(R.id.stockwith_noprice);
        stockwith_negativeclosebalance = findViewById(R.id.stockwith_negativeclosebalance);
        stockvaluation_proceed = findViewById(R.id.stockvaluation_proceed);
        search_filter = findViewById(R.id.search_filter);

        table_stockwithnoprice = findViewById(R.id.table_stockwithnoprice);
        table_stocknegativeclosebalance = findViewById(R.id.table_stocknegativeclosebalance);
        table_stockvaluation = findViewById(R.id.table_stockvaluation);

        // Sidenav Menu
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.side_navigation_menu);
        toolbar = findViewById(R.id.toolbar_Layout);

        setSupportActionBar(toolbar);
        // Raises the menu above its siblings in the drawer layout so its items receive the taps.
        navigationView.bringToFront();
        // The toggle puts the drawer icon on the toolbar. syncState follows addDrawerListener so
        // the icon matches the drawer's current state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home_page);

        MenuItem stock_valuation_menu = navigationView.getMenu().findItem(R.id.stock_valuation_menu);

        // Shown only when the stored type equals "Seller" exactly; the comparison is
        // case-sensitive.
        if (userDetails.getU_type().equals("Seller")) stock_valuation_menu.setVisible(true);
        else stock_valuation_menu.setVisible(false);


        top_user_id.setText(userDetails.getXtag());
        top_user_id2.setText("( " + userDetails.getU_type() + " )");

        //Stock status options
        List<String> stockstatus = new ArrayList<>();

        // Each add at index 0 pushes earlier items right, so the final order is All, Add, Reduce.
        // The spinner's default index 0 is therefore "All".
        stockstatus.add(0, "Reduce");
        stockstatus.add(0, "Add");
        stockstatus.add(0, "All");

        // Both overrides only restyle the TextView the base adapter returns: black text with 15 px
        // horizontal and 10 px vertical padding, in the closed spinner and in each dropdown row.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stockstatus) {
            Typeface font;

            @Override
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);

                v.setTypeface(font);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }
        };

        // Dropdown rows use the platform dropdown layout, while the closed spinner keeps
        // simple_spinner_item.
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stock_status.setAdapter(adapter1);

        //Parsing JSON Shop Details
        List<String> shopname = new ArrayList<>();
        JSONArray jsonArray;
        try {
            // The stored shop details must parse as a JSON array of objects. With exactly one shop
            // the spinner lists only that shop. With zero or several shops "All" comes first, so
            // an empty array gives just ["All"] and three shops give four entries.
            jsonArray = new JSONArray(userDetails.getShopDetails());
            if (jsonArray.length() == 1) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must carry "shop_name". A missing key or malformed JSON jumps
                    // to the catch, and the shop spinner gets only the names read before it.
                    String shop_name = jsonArray.getJSONObject(i).getString("shop_name");

                    shopname.add(shop_name);
                }
            } else {
                shopname.add(0, "All");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String shop_name = jsonArray.getJSONObject(i).getString("shop_name");

                    shopname.add(shop_name);

                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed. The spinner is still built from what was collected,
            // which is an empty list when the text is not a JSON array at all.
            e.printStackTrace();
        }

        //Shop names
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shopname) {
            Typeface font;

            @Override
            public View getView(int position, @Nullable View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);

                v.setTypeface(font);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }
        };
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shop_name1.setAdapter(adapter2);

        // Date Picker
        updateLablefromDateprev7(et_start_date1);
        updateLabletoDate(et_end_date1);

        et_end_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the shared calendar's date. fromDatePickertoDate then writes the chosen
                // day back into that calendar.
                new DatePickerDialog(stock_valuation.this, fromDatePickertoDate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        et_start_date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens seven days before the shared calendar's day, mirroring the
                // default start. After an end-date pick, the shared calendar holds that date
                // instead of today.
                new DatePickerDialog(stock_valuation.this, fromDatePickerfromDate, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 7).show();
            }
        });
        // Both requests go out together and may answer in either order. Each handler redraws the
        // panels from the saved counts and differentiator, so whichever reply arrives last decides
        // the final layout.
        String type = "all_stock_history", stkDifferentiator = "Stocks Valuation";
        retriveingHistory(type, stkDifferentiator);
        String stktype = "stockNegativeClosebalance";
        getNegativeStockClosebalance(stktype);

        //When Click Stock With no Price
        stockwith_noprice_btn.setOnClickListener(view -> {
            // Sends the same history query as onCreate's first request, with the filter values
            // currently on screen.
            String type1 = "all_stock_history", stkDifferentiator1 = "Stocks Valuation";
            SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
            storeStockGlobalData = sharedPreferences.edit();
            storeStockGlobalData.putString("stkValueDifferentiator", "StockWithNoPrice");
            // commit() writes synchronously, so the choice is on disk before startActivity below
            // runs.
            storeStockGlobalData.commit();
            storeStockGlobalData.apply();

            // Starts this screen again with CLEAR_TOP. The history request after it still runs on
            // the current instance.
            Intent intent = new Intent(stock_valuation.this, stock_valuation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            retriveingHistory(type1, stkDifferentiator1);
        });

        // When CLick Stock With Negative CloseBalance
        stockwith_negativeclosebalance_btn.setOnClickListener(view -> {
            // "StockClosebalance" is the choice that makes displayNegativeStockBalance fill the
            // negative-balance table.
            String stktype1 = "stockNegativeClosebalance";
            SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
            storeStockGlobalData = sharedPreferences.edit();
            storeStockGlobalData.putString("stkValueDifferentiator", "StockClosebalance");
            storeStockGlobalData.commit();
            storeStockGlobalData.apply();

            Intent intent = new Intent(stock_valuation.this, stock_valuation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getNegativeStockClosebalance(stktype1);
        });

        //Search Button
        searchbtn1.setOnClickListener(view -> {
            // Sends type "stock_search_filter" together with the shop, status, name and date
            // values on screen, which retriveingHistory reads at tap time.
            String type1 = "stock_search_filter", stkDifferentiator1 = "Stocks Valuation";
            SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
            storeStockGlobalData = sharedPreferences.edit();
            storeStockGlobalData.putString("stkValueDifferentiator", "StockWithNoPrice");

            Intent intent = new Intent(stock_valuation.this, stock_valuation.class);
            // SINGLE_TOP keeps this instance, so the filtered results below land on the screen shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            retriveingHistory(type1, stkDifferentiator1);
        });

        //Clear Button
        clearbtn1.setOnClickListener(view -> {
            // The end label is formatted from the shared calendar, so after an end-date pick it
            // shows that date, not today.
            updateLablefromDateprev7(et_start_date1);
            updateLabletoDate(et_end_date1);
            searchcommonname1.setText("");

            // Index 0 with animate set. For status that is "All". For shop it is "All" when there
            // are zero or several shops, and the only shop when there is one.
            shop_name1.setSelection(0, true);
            stock_status.setSelection(0, true);
        });
        refresh.setOnClickListener(view -> {
            // Starts this screen again with CLEAR_TOP; a new instance runs onCreate's requests
            // again with the default dates and filters.
            Intent intent = new Intent(stock_valuation.this, stock_valuation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        //Stock Valuation Prceed Btn
        if (userDetails.getStockDetailsCount().equals("0") && userDetails.getNegativeStockBalance().equals("0")) {
            SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
            storeStockGlobalData = sharedPreferences.edit();
            storeStockGlobalData.putString("stkValueDifferentiator", "");

            stockvaluation_proceed.setVisibility(View.VISIBLE);
            stockwith_negativeclosebalance.setVisibility(View.GONE);
            stockwith_noprice.setVisibility(View.GONE);
            search_filter.setVisibility(View.GONE);
            table_stockwithnoprice.setVisibility(View.GONE);
            table_stocknegativeclosebalance.setVisibility(View.GONE);
            table_stockvaluation.setVisibility(View.VISIBLE);

            String stk_type = "stockdetails";
            String log_userid = userDetails.getUid();
            getAllStocksValuation(log_userid, stk_type);
        } else {
            stockvaluation_proceed.setVisibility(View.GONE);
            stockwith_negativeclosebalance.setVisibility(View.VISIBLE);
            stockwith_noprice.setVisibility(View.VISIBLE);
        }

        proceed_btn.setOnClickListener(view -> {
            // Checked again at tap time, when the saved counts may already include this screen's
            // own replies. The dialog opened on the passing path is the one getAllStocksValuation
            // dismisses.
            if (userDetails.getStockDetailsCount().equals("0") && userDetails.getNegativeStockBalance().equals("0")) {
                // Show ProgressBar before Button Click
                mProgressBar = new ProgressDialog(stock_valuation.this, R.style.AppCompatAlertDialogStyle);
                mProgressBar.setCancelable(true);
                mProgressBar.setMessage(getResources().getString(R.string.processing));
                mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressBar.show();
                SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
                storeStockGlobalData = sharedPreferences.edit();
                storeStockGlobalData.putString("stkValueDifferentiator", "");

                stockvaluation_proceed.setVisibility(View.VISIBLE);
                stockwith_negativeclosebalance.setVisibility(View.GONE);
                stockwith_noprice.setVisibility(View.GONE);
                search_filter.setVisibility(View.GONE);
                table_stockwithnoprice.setVisibility(View.GONE);
                table_stocknegativeclosebalance.setVisibility(View.GONE);
                table_stockvaluation.setVisibility(View.VISIBLE);

                String stk_type = "stockdetails";
                String log_userid = userDetails.getUid();
                getAllStocksValuation(log_userid, stk_type);
            } else {
                // Any non-"0" count keeps the proceed panel hidden and shows the two issue
                // buttons, so the user resolves those first.
                stockvaluation_proceed.setVisibility(View.GONE);
                stockwith_negativeclosebalance.setVisibility(View.VISIBLE);
                stockwith_noprice.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting are not processed once the
        // screen is gone.
        requestQueue.stop();
    }

    /**
     * Posts loguserid and stktype to api/allhistory-stock-valuation and shows the reply in the
     * valuation table. It creates no progress dialog but dismisses mProgressBar on every path, so
     * a dialog must already exist, made by the proceed tap or by stockHistoy.
     */
    public void getAllStocksValuation(String log_userid, String stk_type) {
        String url = userDetails.getDomain() + "api/allhistory-stock-valuation";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                alldataList1 = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString turns a JSON boolean into text, so both true and "true" pass. Any
                    // other value shows a toast and leaves the table empty.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each row is a positional array read as text. Index 0 is the
                                // serial, 1 the shop, 2 the product, 3 the stock balance, 4 and 5
                                // the average unit and total cost, 6 the alter mode, and 7 and 8
                                // the alter unit and total cost. A row with fewer than nine
                                // entries throws and ends the loop.
                                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                                Alldata alldata = new Alldata();
                                alldata.setSlno(jsonArray1.getString(0).trim());
                                alldata.setShopsname(jsonArray1.getString(1).trim());
                                alldata.setProductnames(jsonArray1.getString(2).trim());
                                alldata.setStockbalance(jsonArray1.getString(3).trim());
                                alldata.setAvgunitcost(jsonArray1.getString(4).trim());
                                alldata.setAvgtotalcost(jsonArray1.getString(5).trim());
                                alldata.setAltermode(jsonArray1.getString(6).trim());
                                alldata.setAlterunitcost(jsonArray1.getString(7).trim());
                                alldata.setAltertotalcost(jsonArray1.getString(8).trim());
                                alldataList1.add(alldata);

                            }

                        } else Toast.makeText(stock_valuation.this, "No Record Found", 2000).show();
                    } else
                        Toast.makeText(stock_valuation.this, "No Record Founds", 2000).show();
                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                    mProgressBar.dismiss();
                }
                // Rebuilt after the try, even after a parse error, so the table shows every row
                // read before the failure.
                recyclerView3.setHasFixedSize(true);
                recyclerView3.setLayoutManager(new LinearLayoutManager(stock_valuation.this));
                valuationAdapter = new Adapter3(stock_valuation.this, alldataList1);
                recyclerView3.setAdapter(valuationAdapter);
                valuationAdapter.notifyDataSetChanged();

                // Same count test as onCreate. A reply that arrives after the counts changed
                // switches the screen back to the issue buttons.
                if (userDetails.getStockDetailsCount().equals("0") && userDetails.getNegativeStockBalance().equals("0")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
                    storeStockGlobalData = sharedPreferences.edit();
                    storeStockGlobalData.putString("stkValueDifferentiator", "");

                    search_filter.setVisibility(View.GONE);
                    table_stockwithnoprice.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);
                } else {
                    stockwith_negativeclosebalance.setVisibility(View.VISIBLE);
                    stockwith_noprice.setVisibility(View.VISIBLE);
                    stockvaluation_proceed.setVisibility(View.GONE);
                }
                mProgressBar.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(stock_valuation.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override  //Parameters where we send Form Fields
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("loguserid", log_userid);
                params.put("stktype", stk_type);
                return params;
            }
        };
        requestQueue.add(request);
        // A timeout of 0 ms is handed to the HTTP connection, where zero means no time limit. The
        // retry count and backoff keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Reads the logged-in uid and delegates. Both call sites pass "stockNegativeClosebalance".
     */
    public void getNegativeStockClosebalance(String stktype) {
        String log_userid = userDetails.getUid();
        displayNegativeStockBalance(log_userid, stktype);
    }

    /**
     * Same endpoint as getAllStocksValuation with a different stktype. The reply's size is saved
     * as "negativeStockBalance", and its rows fill the negative-balance table only when the saved
     * differentiator is "StockClosebalance".
     */
    public void displayNegativeStockBalance(String log_userid, String stktype) {

        SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
        // The editor is taken when the request is built but filled and written in the response, so
        // the count reaches "UserDetails" only after the reply arrives.
        storeStockGlobalData = sharedPreferences.edit();

        String url = userDetails.getDomain() + "api/allhistory-stock-valuation";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                alldataList1 = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        negative_count = String.valueOf(jsonArray.length());
                        if (jsonArray.length() > 0) {
                            // Saved as the array length in text, so three rows save "3". An empty
                            // array saves "0", and together with a "0" history count that lets the
                            // screen show the valuation panel.
                            storeStockGlobalData.putString("negativeStockBalance", String.valueOf(jsonArray.length()));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                                Alldata alldata = new Alldata();
                                // Only the first four positions are read here: serial, shop,
                                // product and stock balance.
                                alldata.setSlno(jsonArray1.getString(0).trim());
                                alldata.setShopsname(jsonArray1.getString(1).trim());
                                alldata.setProductnames(jsonArray1.getString(2).trim());
                                alldata.setStockbalance(jsonArray1.getString(3).trim());

                                alldataList1.add(alldata);

                            }

                        } else
                            storeStockGlobalData.putString("negativeStockBalance", "0");
                    } else
                        Toast.makeText(stock_valuation.this, "No Record Founds", 2000).show();
                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                    mProgressBar.dismiss();
                }
                // Runs even after a parse error. The count was put before the rows were read, so a
                // bad row leaves the full count saved while the table shows fewer rows.
                storeStockGlobalData.commit();
                storeStockGlobalData.apply();
                // Uses negative_count, so three rows give "Items with -ve stock balance (3)".
                stockwith_negativeclosebalance_btn.setText("Items with -ve stock balance (" + negative_count + ")");

                // Branches on the saved differentiator that the buttons write before restarting
                // the screen. The no-price branch only shows its table here, because stockHistoy
                // is the one that fills it.
                if (userDetails.getStkValueDifferentiator().equals("StockWithNoPrice")) {
                    search_filter.setVisibility(View.VISIBLE);
                    table_stockwithnoprice.setVisibility(View.VISIBLE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);
                } else if (userDetails.getStkValueDifferentiator().equals("StockClosebalance")) {
                    table_stockwithnoprice.setVisibility(View.GONE);
                    search_filter.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.VISIBLE);

                    recyclerView2.setHasFixedSize(true);
                    recyclerView2.setLayoutManager(new LinearLayoutManager(stock_valuation.this));
                    negativeBalanceAdapter = new Adapter2(stock_valuation.this, alldataList1);
                    recyclerView2.setAdapter(negativeBalanceAdapter);
                    negativeBalanceAdapter.notifyDataSetChanged();
                } else {
                    table_stockwithnoprice.setVisibility(View.GONE);
                    search_filter.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);
                }
                // Runs after the differentiator branch and can override it: when both saved counts
                // are "0", the filter and all three tables are hidden whatever was chosen.
                if (userDetails.getStockDetailsCount().equals("0") && userDetails.getNegativeStockBalance().equals("0")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
                    storeStockGlobalData = sharedPreferences.edit();
                    storeStockGlobalData.putString("stkValueDifferentiator", "");

                    search_filter.setVisibility(View.GONE);
                    table_stockwithnoprice.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);
                } else {
                    stockvaluation_proceed.setVisibility(View.GONE);
                    stockwith_negativeclosebalance.setVisibility(View.VISIBLE);
                    stockwith_noprice.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the table and the button label keep their previous
                // contents.
                mProgressBar.dismiss();
                Toast.makeText(stock_valuation.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override  //Parameters where we send Form Fields
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("loguserid", log_userid);
                params.put("stktype", stktype);
                return params;
            }
        };
        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Reads the current filter values. Spinner text such as "All" is sent as-is; an empty shop
     * spinner sends an empty shop name.
     */
    public void retriveingHistory(String searchtype, String stkDifferentiator) {
        // The status spinner always has three items, so its selection is never null here. The shop
        // spinner can be empty, hence Objects.toString for it.
        String log_userid = userDetails.getUid(),
                shop_name_val = Objects.toString(shop_name1.getSelectedItem(), "").trim(),
                search_stock_status = stock_status.getSelectedItem().toString().trim(),
                from_date_val = et_start_date1.getText().toString().trim(),
                to_date_val = et_end_date1.getText().toString().trim(),
                search_common_name = searchcommonname1.getText().toString().trim();
        stockHistoy(shop_name_val, search_stock_status, search_common_name, from_date_val, to_date_val, log_userid, searchtype, stkDifferentiator);
    }

    /**
     * Opens a cancelable progress dialog and posts the eight fields to
     * api/purchase-and-stock-history. It saves the reply's row count as "stockDetailsCount" and
     * fills the history table when the saved differentiator is "StockWithNoPrice". The dialog it
     * stores in mProgressBar is also the one the other two request methods dismiss.
     */
    public void stockHistoy(String shop_name_val, String search_stock_status, String search_common_name, String from_date_val, String to_date_val, String log_userid, String type, String stkDifferentiator) {

        // Show progress dialog while loading
        mProgressBar = new ProgressDialog(stock_valuation.this, R.style.AppCompatAlertDialogStyle);
        // Back can close the dialog while the request keeps running; the response still calls
        // dismiss later, which has no effect on a closed dialog.
        mProgressBar.setCancelable(true);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
        storeStockGlobalData = sharedPreferences.edit();

        String url = userDetails.getDomain() + "api/purchase-and-stock-history";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                alldataList1 = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        count = String.valueOf(jsonArray.length());
                        if (jsonArray.length() > 0) {
                            // Put before the rows are parsed, so the full count is still saved
                            // when a later row is malformed.
                            storeStockGlobalData.putString("stockDetailsCount", String.valueOf(jsonArray.length()));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Rows here are objects keyed by name. All fourteen keys must be
                                // present, since getString throws on a missing key and parsing
                                // stops at that row.
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Alldata alldata = new Alldata();

                                alldata.setStockcode(jsonObject1.getString("stock_code").trim());
                                alldata.setStockpurchasecode(jsonObject1.getString("purchasecode").trim());
                                alldata.setStockreference(jsonObject1.getString("billnumber").trim());
                                alldata.setResourcename(jsonObject1.getString("productdescription").trim());
                                alldata.setProductcode(jsonObject1.getString("product_code").trim());
                                alldata.setProductname(jsonObject1.getString("item_name").trim());
                                alldata.setQuantity(jsonObject1.getString("qty").trim());
                                alldata.setPrice(jsonObject1.getString("price").trim());
                                alldata.setStock_totalamt(jsonObject1.getString("stk_total_amount").trim());
                                alldata.setStockstatus(jsonObject1.getString("stock_status").trim());
                                alldata.setStorageLocation(jsonObject1.getString("storage_location").trim());
                                alldata.setStockdate(jsonObject1.getString("stock_update_datetime").trim());
                                alldata.setShopname1(jsonObject1.getString("title").trim());
                                alldata.setStockby(jsonObject1.getString("name").trim());

                                alldataList1.add(alldata);
                            }
                        } else storeStockGlobalData.putString("stockDetailsCount", "0");

                    } else
                        Toast.makeText(stock_valuation.this, "No Record Founds", 2000).show();
                    // Dismissed here and again after the table update; the second dismiss has no
                    // effect once the dialog is closed.
                    mProgressBar.dismiss();

                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    mProgressBar.dismiss();
                } catch (NullPointerException e) {
                    Log.e("TAG", "NullPointerException: " + e.getMessage());
                    mProgressBar.dismiss();
                }

                storeStockGlobalData.commit();
                storeStockGlobalData.apply();
                // A reply with 12 rows gives the label "Items with no price information (12)".
                stockwith_noprice_btn.setText("Items with no price information (" + count + ")");

                if (userDetails.getStkValueDifferentiator().equals("StockWithNoPrice")) {
                    search_filter.setVisibility(View.VISIBLE);
                    table_stockwithnoprice.setVisibility(View.VISIBLE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);

                    // Only this branch builds Adapter1, so history rows appear only after the
                    // no-price button has saved its choice.
                    recyclerView1.setHasFixedSize(true);
                    recyclerView1.setLayoutManager(new LinearLayoutManager(stock_valuation.this));
                    stockadapter = new Adapter1(stock_valuation.this, alldataList1);
                    recyclerView1.setAdapter(stockadapter);
                    stockadapter.notifyDataSetChanged();
                } else if (userDetails.getStkValueDifferentiator().equals("StockClosebalance")) {
                    table_stockwithnoprice.setVisibility(View.GONE);
                    search_filter.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.VISIBLE);
                } else {
                    table_stockwithnoprice.setVisibility(View.GONE);
                    search_filter.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);
                }
                // Can override the branch above: when both saved counts are "0", the filter and
                // all tables are hidden.
                if (userDetails.getStockDetailsCount().equals("0") && userDetails.getNegativeStockBalance().equals("0")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("UserDetails", MODE_PRIVATE);
                    storeStockGlobalData = sharedPreferences.edit();
                    storeStockGlobalData.putString("stkValueDifferentiator", "");

                    search_filter.setVisibility(View.GONE);
                    table_stockwithnoprice.setVisibility(View.GONE);
                    table_stocknegativeclosebalance.setVisibility(View.GONE);
                } else {
                    stockvaluation_proceed.setVisibility(View.GONE);
                    stockwith_negativeclosebalance.setVisibility(View.VISIBLE);
                    stockwith_noprice.setVisibility(View.VISIBLE);
                }

                mProgressBar.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.dismiss();
                Toast.makeText(stock_valuation.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();

            }
        }) {
            // Dates are sent exactly as the labels show them, as dd-MM-yyyy, and the spinner texts
            // are sent as shown, including "All".
            @Override  //Parameters where we send Form Fields
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("from_date", from_date_val);
                params.put("to_date", to_date_val);
                params.put("shop_name", shop_name_val);
                params.put("loguserid", log_userid);
                params.put("stk_status", search_stock_status);
                params.put("stk_search_common_name", search_common_name);
                params.put("type", type);
                params.put("stkDifferentiator", stkDifferentiator);
                return params;
            }
        };
        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    //Calender

    DatePickerDialog.OnDateSetListener fromDatePickerfromDate = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Writes the picked date into the shared calendar to format it, then puts back the
            // end-date seed, so clear and the end-date picker are not moved to the start date.
            Calendar end = (Calendar) calendar.clone();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLablefromDate(et_start_date1);
            calendar = end;
        }
    };
    /**
     * Keeps the picked end date in the shared calendar, so it also seeds the next end-date dialog
     * and the label the clear button writes.
     */
    DatePickerDialog.OnDateSetListener fromDatePickertoDate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabletoDate(et_end_date1);
        }
    };

    /**
     * Formats the shared calendar, which the start listener has just set to the picked day before
     * restoring it.
     */
    private void updateLablefromDate(EditText et_start_date) {
        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits and separators fixed whatever the device locale, so the
        // request always carries dd-MM-yyyy.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        et_start_date.setText(sdf.format(calendar.getTime()));

    }

    /**
     * Uses its own Calendar, which shadows the field, so the shared end-date calendar stays where
     * it is. Subtracting seven days rolls across month and year ends: day 3 of a month becomes day
     * 27 when the month before has 31 days.
     */
    private void updateLablefromDateprev7(EditText et_start_date) {

        String myFormat = "dd-MM-yyyy";
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        String last7date = sdf.format(calendar.getTime());
        et_start_date.setText(last7date);

    }

    /**
     * Writes whatever the shared calendar holds: today at start, or later the last picked end
     * date.
     */
    private void updateLabletoDate(EditText et_end_date) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        et_end_date.setText(sdf.format(calendar.getTime()));
    }


    /**
     * Only an empty uid counts as logged out; any stored non-empty uid lets the screen load.
     */
    public void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        // If User Not Logged In
        if (userDetails.getUid().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Back first closes an open drawer; only with the drawer shut does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each menu entry opens its screen with NEW_TASK and CLEAR_TOP, then closes the drawer. This
     * screen's own entry only closes the drawer. Logout asks for confirmation, which
     * dialogClickListener handles. Unknown ids return true without closing the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.home_page: {
                Intent intent = new Intent(stock_valuation.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.stock_taking_menu: {
                Intent intent = new Intent(stock_valuation.this, stock_taking.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.stock_valuation_menu:
                break;
            case R.id.stock_report_menu: {
                Intent intent = new Intent(stock_valuation.this, StockReportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.profile_page: {
                Intent intent = new Intent(stock_valuation.this, ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.history_page: {
                Intent intent = new Intent(stock_valuation.this, purchase_History.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case R.id.logout:
                drawerLayout.closeDrawers();
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to Logout?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;
            default:
                return true;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private AlertDialog.Builder builder;
    /**
     * On Yes it reads xtag and uid before clearing, because the uid goes into the logout URL and
     * the xtag into the toast afterwards. clear() empties the whole "UserDetails" file, including
     * the saved counts and differentiator, and the autocomplete file is emptied as well.
     */
    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SharedPreferences settings = getSharedPreferences("UserDetails", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                //  Update Logged in user details
                UserXtag = settings.getString("xtag", "").toString();
                String uid = settings.getString("uid", "").toString();
                editor.putString("xtag", null);
                editor.putString("uid", null);
                editor.remove("xtag");
                editor.remove("uid");
                editor.clear();
                editor.commit();
                // Data List
                SharedPreferences autoCompleteDataList = getSharedPreferences("autoCompleteDataList", MODE_PRIVATE);
                autoCompleteDataList.getString("autoCompleteData", "0");
                SharedPreferences.Editor editorData = autoCompleteDataList.edit();
                editorData.remove("autoCompleteData");
                editorData.clear();
                editorData.commit();
                // Only the network path opens login, through the task's onPostExecute. Offline,
                // only a toast appears, while the stored session is already gone.
                if (isNetworkAvailable()) {
                    // The URL is the domain, then "/api/session-logout-authentication/", then the
                    // uid read above, so uid 42 ends the path in
                    // "session-logout-authentication/42".
                    new updateLoggedInUserDetails().execute(userDetails.getDomain() + "/api/session-logout-authentication/" + uid);
                } else
                    Toast.makeText(stock_valuation.this, "Internet Not Connected, Please Check Your Connection", Toast.LENGTH_SHORT).show();

                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    };

    /**
     * Calls the logout URL with a plain GET, then opens login whatever the reply.
     * doInBackground always returns false. onPostExecute ignores that value and logs jsonString,
     * which stays null on any connection or read failure.
     */
    public class updateLoggedInUserDetails extends AsyncTask<String, Void, Boolean> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs on the
         * main thread after doInBackground returns.
         */
        String jsonString;

        @Override
        protected Boolean doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(params[0]);
                // openConnection makes a GET by default. getInputStream throws IOException for
                // HTTP error statuses, and jsonString then stays null.
                httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String jsonResponse;
                while ((jsonResponse = bufferedReader.readLine()) != null) {
                    // Lines are joined with newline characters, and the trim below drops the final
                    // one.
                    stringBuilder.append(jsonResponse + "\n");
                }
                jsonString = stringBuilder.toString().trim();
                // Waits two seconds after a successful read before onPostExecute can run.
                Thread.sleep(2000);
            } catch (MalformedURLException e) {
                Log.d(TAG, "doInBackground: MalformedURLException " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "doInBackground: IOException " + e.getMessage());
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG, "doInBackground: InterruptedException " + e.getMessage());
            } finally {
                // Runs after a failed read too. Closing the reader also closes the stream under it.
                try {
                    if (bufferedReader != null) bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (jsonString != null) {
                try {
                    // The reply must carry "success" and an object under "data". If either is
                    // missing, the code goes to the catch, and login still opens below.
                    JSONObject jsonRootObject = new JSONObject(jsonString);
                    String responseStatus = jsonRootObject.getString("success");
                    JSONObject getDataList = jsonRootObject.getJSONObject("data");

                    Log.d(TAG, "succees " + responseStatus + " data" + jsonRootObject);
                    Log.d(TAG, "data " + getDataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: JSONException " + e.getMessage());
                }
            }
            // The stored session was cleared before the call, so login opens whether it failed or not.
            //Opening Login Activity
            Intent home = new Intent(stock_valuation.this, LoginActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
            // Closes this activity and those below it in the task that share its affinity, so back
            // cannot return to screens of the logged-out user.
            ActivityCompat.finishAffinity(stock_valuation.this);
            // UserXtag was set by the dialog listener before the task started. When no xtag was
            // stored it is an empty string, so the toast starts with ", Has been logged Out".
            Toast.makeText(context, UserXtag + ", Has been logged Out", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
