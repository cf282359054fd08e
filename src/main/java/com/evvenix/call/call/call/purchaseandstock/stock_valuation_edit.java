/*
 * Lets a user change how one product's stock is valued in one shop and send that valuation to the
 * server. onCreate fills the fields from the launching intent and the stored shop list, locks the
 * shop choice, and wires up the mode spinner, the unit-cost watcher and the buttons. The chosen
 * alter mode decides where the alter unit cost comes from: the average unit cost, the user's
 * typing, or a server lookup through refreshMode and getRefreshMode. Every change to the unit cost
 * recomputes the alter total cost through calculateCost, and saveStockRowValuation checks both
 * before saveStockValuation posts the row and returns to the valuation list.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class stock_valuation_edit extends AppCompatActivity {

    /**
     * Source of the user id, display tag, user type, server domain and stored shop list; it is
     * created in onCreate before any other use.
     */
    public SharedPreferencesUserDetails userDetails;

    public TextView top_user_id, top_user_id2;
    public Toolbar toolbar;

    public Spinner shop_name, alter_mode;
    public EditText product_name, close_balance, avg_unitcost, avg_totalcost, alter_unitcost, alter_totalcost;
    public Button cancel_btn, save_btn;
    public ImageButton refresh_btn;

    /**
     * Copies of the two spinner lists in display order, used only to turn a stored shop name or
     * mode text into a spinner position.
     */
    public String[] shopopt, altermodeopt;
    /**
     * Raw values read from the launching intent's extras in onCreate; an extra that is absent
     * leaves its field null.
     */
    public String shopname, productname, stockbalance, avgunitcost, avgtotalcost, alterunitcost, altertotalcost, altermode;
    private static String TAG = "Stock Valuation Edit";

    /**
     * Created anew by getRefreshMode and saveStockValuation and not cancellable by the user, so it
     * stays up until that request's response or error callback dismisses it.
     */
    ProgressDialog mProgressBar;
    // One queue for the screen's requests, stopped in onDestroy.
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_valuation_edit);
        requestQueue = Volley.newRequestQueue(this);

        // get user details
        userDetails = new SharedPreferencesUserDetails(stock_valuation_edit.this);

        // check login is valid or not
        checkLoginornot(userDetails);

        //screen mapping
        top_user_id = findViewById(R.id.top_user_id);
        top_user_id2 = findViewById(R.id.top_user_id2);

        shop_name = findViewById(R.id.shopName);
        alter_mode = findViewById(R.id.alterMode);

        product_name = findViewById(R.id.productName);
        close_balance = findViewById(R.id.closeBalance);

        avg_unitcost = findViewById(R.id.avgUnitCost);
        avg_totalcost = findViewById(R.id.avgTotalCost);

        alter_unitcost = findViewById(R.id.alterUnitCost);
        alter_totalcost = findViewById(R.id.alterTotalCost);

        refresh_btn = findViewById(R.id.refresh);

        cancel_btn = findViewById(R.id.cancel);
        save_btn = findViewById(R.id.save);

        // The header shows the stored user tag, with the user type in brackets beside it.
        top_user_id.setText(userDetails.getXtag());
        top_user_id2.setText("( " + userDetails.getU_type() + " )");

        // Action Bar back navigation
        toolbar = findViewById(R.id.toolbar_Layout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Spinner Alter Mode
        List<String> altermode_holder = new ArrayList<>();
        // Each add at index 0 pushes the earlier entries right, so the final order is Default (0),
        // Manual (1), Last Purchase Price (2). The mode listener depends on these positions, and
        // refreshMode depends on this exact text.
        altermode_holder.add(0, "Last Purchase Price");
        altermode_holder.add(0, "Manual");
        altermode_holder.add(0, "Default");

        // Both spinner adapters restyle every row to black text with fixed padding, for the closed
        // view and for the drop-down list.
        ArrayAdapter adapter1 = new ArrayAdapter(stock_valuation_edit.this, android.R.layout.simple_spinner_item,
                altermode_holder) {
            Typeface font;

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                v.setTypeface(font);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }
        };

        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alter_mode.setAdapter(adapter1);
        // Snapshot of the mode list in adapter order, so an index found in it matches the spinner
        // position.
        altermodeopt = altermode_holder.toArray(new String[0]);

        // Spinner Shop Name
        List<String> shopname_holder = new ArrayList<>();
        try {
            // Expects a JSON array of objects that each have a "shop_name" key. If parsing fails,
            // the shop spinner and shopopt hold only the names read before the failure.
            JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());
            // Shop names keep the stored array's order. An empty array leaves the spinner with no
            // item, so getSelectedItem later returns null.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String shop_name = jsonObject.getString("shop_name");
                shopname_holder.add(shop_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter2 = new ArrayAdapter(stock_valuation_edit.this,
                android.R.layout.simple_spinner_item, shopname_holder) {
            Typeface font;

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.BLACK);
                v.setPadding(15, 10, 15, 10);
                v.getTag(position);
                return v;
            }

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
        // Snapshot of the shop names in the same order as adapter2, so positions found in it match
        // the spinner.
        shopopt = shopname_holder.toArray(new String[0]);

        // get intent values
        Intent intent = getIntent();
        // Extras are read by these exact keys, and the launching screen must supply each one as a
        // string.
        shopname = intent.getStringExtra("shopname");
        productname = intent.getStringExtra("productname");
        stockbalance = intent.getStringExtra("stockbalance");

        avgunitcost = intent.getStringExtra("avgunitcost");
        avgtotalcost = intent.getStringExtra("avgtotalcost");

        alterunitcost = intent.getStringExtra("alterunitcost");
        altertotalcost = intent.getStringExtra("altertotalcost");

        altermode = intent.getStringExtra("altermode");

        // set values
        ArrayAdapter<String> myshopname = new ArrayAdapter<>(stock_valuation_edit.this, android.R.layout.simple_spinner_item, shopopt);

        // A separate adapter over the same array only finds the shop's index; getPosition gives -1
        // when the name is not in the stored list.
        shop_name.setSelection(myshopname.getPosition(shopname));

        // The shop is shown but cannot be changed on this screen.
        shop_name.setEnabled(false);
        shop_name.setClickable(false);

        ArrayAdapter<String> myaltermode = new ArrayAdapter<>(stock_valuation_edit.this, android.R.layout.simple_spinner_item, altermodeopt);
        // Selects the mode by its exact text; for example, an extra of "Manual" selects position
        // 1.
        alter_mode.setSelection(myaltermode.getPosition(altermode));

        product_name.setText(productname);
        close_balance.setText(stockbalance);
        avg_unitcost.setText(avgunitcost);
        avg_totalcost.setText(avgtotalcost);

        // The unit cost is set before any watcher is attached further down, so this text does not
        // trigger a recompute, and the shown total comes straight from the altertotalcost extra
        // instead.
        alter_unitcost.setText(alterunitcost);
        // Locale.US keeps the dot that the save check and the server expect.
        DecimalFormat df1 = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The altertotalcost extra must be numeric text, because parseDouble throws on null or on
        // non-numeric input and onCreate would fail. For example, "150" is shown as 150.00.
        Double newaltertotalcost = Double.parseDouble(altertotalcost);
        alter_totalcost.setText(df1.format(newaltertotalcost));

        // Spinner Event listener Function
        alter_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedspinnerloc = position;

                // Position 1 (Manual) is the only mode in which the user types the unit cost, so
                // only here is the field enabled and focused for input.
                if ((selectedspinnerloc != 0) && (selectedspinnerloc != 2)) {
                    alter_unitcost.setEnabled(true);
                    alter_unitcost.setClickable(true);
                    alter_unitcost.requestFocus();
                    alter_unitcost.addTextChangedListener(calculateCost);

                } else {

                    // Default and Last Purchase Price fill the unit cost from elsewhere, so typing
                    // is blocked for both.
                    alter_unitcost.setEnabled(false);
                    alter_unitcost.setClickable(false);

                    // Default copies the current average unit cost. Setting the text fires
                    // calculateCost, which rewrites the alter total from that cost.
                    if (selectedspinnerloc == 0) {
                        String avgunitcost = avg_unitcost.getText().toString();
                        alter_unitcost.setText(avgunitcost);
                        alter_unitcost.addTextChangedListener(calculateCost);
                        alter_unitcost.requestFocus();

                    } else {
                        // Last Purchase Price asks the server for the cost, and the field is only
                        // filled later, in getRefreshMode's response.
                        refreshMode();
                        alter_unitcost.requestFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> aV) {

            }
        });

        // calculateCost is an instance field set up when the activity is constructed, so it
        // already exists here even though it is declared below onCreate.
        alter_unitcost.addTextChangedListener(calculateCost);

        // The refresh button only reaches the server while Last Purchase Price is selected,
        // because refreshMode checks the mode text first.
        refresh_btn.setOnClickListener(view -> refreshMode());
        save_btn.setOnClickListener(view -> saveStockRowValuation());
        cancel_btn.setOnClickListener(view -> onBackPressed());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue made in onCreate when the screen goes away.
        requestQueue.stop();
    }

    /**
     * Collects the user id, shop, product and selected mode, and requests a new unit cost only
     * when the mode text is exactly "Last Purchase Price"; in any other mode it does nothing.
     */
    public void refreshMode() {
        String log_userid = userDetails.getUid();
        // getSelectedItem is null when the shop spinner has no items, and Objects.toString turns
        // that into an empty string instead of failing.
        String n_shop_name_val = Objects.toString(shop_name.getSelectedItem(), "").trim();
        String n_product_name = product_name.getText().toString().trim();
        String n_alter_mode = alter_mode.getSelectedItem().toString().trim();
        // Operation tag sent as the stktype form field, exactly as written here.
        String stktype = "chnageAlterMode";

        if (n_alter_mode.equals("Last Purchase Price")) {
            getRefreshMode(log_userid, n_shop_name_val, n_product_name, n_alter_mode, stktype);
        }
    }

    /**
     * Posts the shop, user id, product, mode and tag to the mode-change endpoint under the user's
     * domain, then writes the result into the alter unit cost field, so the watcher recomputes the
     * total. If success is "true", the cost comes from the data field. Any other success value
     * sets the cost to 0, which makes the total 0.00 and blocks saving until another cost is
     * entered.
     */
    public void getRefreshMode(String log_userid, String n_shop_name_val, String n_product_name, String n_alter_mode,
                               String stktype) {

        String url = userDetails.getDomain() + "api/modechange-stock-valuation";

        // The non-cancellable dialog keeps the user from changing fields while the lookup is in
        // flight.
        mProgressBar = new ProgressDialog(stock_valuation_edit.this, R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("success");
                        // data is read before success is checked, so a reply without a data key
                        // goes to the JSONException branch and leaves the field unchanged, even
                        // when success is "false".
                        String data = jsonObject.getString("data");
                        if (success.equals("true")) {

                            alter_unitcost.setText(data);
                            alter_unitcost.addTextChangedListener(calculateCost);
                            alter_unitcost.requestFocus();

                        } else {
                            alter_unitcost.setText("0");
                            alter_unitcost.addTextChangedListener(calculateCost);
                            alter_unitcost.requestFocus();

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
                },
                error -> {
                    // A network or server error only closes the dialog and shows a toast, and the
                    // unit cost keeps its previous text.
                    mProgressBar.dismiss();
                    Toast.makeText(stock_valuation_edit.this,
                            "Somethings went worng!!! ",
                            Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as a form-encoded POST body.
                Map<String, String> params = new HashMap<String, String>();

                params.put("shop_name", n_shop_name_val);
                params.put("loguserid", log_userid);
                params.put("productname", n_product_name);
                params.put("altermode", n_alter_mode);
                params.put("stktype", stktype);

                return params;
            }

        };
        requestQueue.add(postRequest);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Reads every field as trimmed text and checks the alter cost. Only when every check passes
     * does it hand all values to saveStockValuation.
     */
    private void saveStockRowValuation() {
        // Reset errors.
        alter_unitcost.setError(null);

        boolean cancel = false;
        View focusView = null;

        String log_userid = userDetails.getUid();
        String n_shop_name_val = Objects.toString(shop_name.getSelectedItem(), "").trim();
        String n_product_name = product_name.getText().toString().trim();
        String n_close_balance = close_balance.getText().toString().trim();
        String n_avg_unitcost = avg_unitcost.getText().toString().trim();
        String n_avg_totalcost = avg_totalcost.getText().toString().trim();

        String n_alter_unitcost = alter_unitcost.getText().toString().trim();
        String n_alter_totalcost = alter_totalcost.getText().toString().trim();

        String n_alter_mode = alter_mode.getSelectedItem().toString().trim();

        String stktype = "stockDetailsSave";


        // Check for a valid alter unit cost.
        if (TextUtils.isEmpty(n_alter_unitcost)) {
            alter_unitcost.setError(getString(R.string.error_field_required));
            focusView = alter_unitcost;
            cancel = true;
        }

        // The total is the watcher's two-decimal product, so "0.00" means the unit cost was zero,
        // empty or not a number, or the closing balance was zero. For example, balance 0 and cost
        // 5 give 0.00 and block saving. The error goes on the unit cost field because the total is
        // derived from it.
        if (n_alter_totalcost.equals("0.00")) {
            alter_unitcost.setError(getString(R.string.error_field_required));
            focusView = alter_unitcost;
            cancel = true;
        }

        // Both checks aim focus at the same field, so focusView is set whenever cancel is true.
        if (cancel) {
            focusView.requestFocus();
        } else {
            saveStockValuation(log_userid, n_shop_name_val, n_product_name, n_close_balance, n_avg_unitcost,
                    n_avg_totalcost, n_alter_unitcost, n_alter_totalcost, n_alter_mode, stktype);

        }
    }

    /**
     * Posts the whole row, both average and alter costs and the mode, to the save endpoint under
     * the user's domain behind a blocking progress dialog. It reports the outcome with a toast and
     * moves to the valuation list only on success.
     */
    public void saveStockValuation(String log_userid, String n_shop_name_val, String n_product_name,
                                   String n_close_balance, String n_avg_unitcost, String n_avg_totalcost, String n_alter_unitcost,
                                   String n_alter_totalcost, String n_alter_mode, String stktype) {

        String url = userDetails.getDomain() + "api/save-stock-valuation";

        mProgressBar = new ProgressDialog(stock_valuation_edit.this, R.style.AppCompatAlertDialogStyle);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.processing));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("success");
                        // Only the exact text "true" counts as success. Any other value shows the
                        // failure toast and leaves this screen open for another try.
                        if (success.equals("true")) {
                            Toast.makeText(stock_valuation_edit.this, "Save Stock Valuation of " + n_product_name,
                                    Toast.LENGTH_SHORT).show();

                            // redirect to stock_valuation page
                            Intent i = new Intent(stock_valuation_edit.this, stock_valuation.class);
                            // When a stock_valuation screen is already in the task, CLEAR_TOP
                            // closes the activities above it, this one included, so back does not
                            // return to the edit screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                        } else {
                            Toast.makeText(stock_valuation_edit.this, "Failed To Save Stock Valuation of " + n_product_name,
                                    Toast.LENGTH_SHORT).show();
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
                },
                error -> {
                    // A network or server error only closes the dialog and shows a toast, and
                    // nothing is saved or changed on screen.
                    mProgressBar.dismiss();
                    Toast.makeText(stock_valuation_edit.this,
                            "Somethings went worng!!! ",
                            Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("shop_name", n_shop_name_val);
                params.put("loguserid", log_userid);
                params.put("productname", n_product_name);
                params.put("closebalance", n_close_balance);
                params.put("avgunitcost", n_avg_unitcost);
                params.put("avgtotalcost", n_avg_totalcost);

                params.put("alterunitcost", n_alter_unitcost);
                // The total goes out under the key altertotalamount, unlike the altertotalcost
                // extra it was first read from.
                params.put("altertotalamount", n_alter_totalcost);

                params.put("altermode", n_alter_mode);
                params.put("stktype", stktype);

                return params;
            }

        };
        requestQueue.add(postRequest);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    // Calculate Cost Function
    private TextWatcher calculateCost = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        // Recomputes the alter total as closing balance times alter unit cost, rounded to two
        // decimals with a dot; for example, balance "12" and cost "2.5" give 30.00. It runs on
        // every change to the unit cost, whether typed by the user or set by code.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String closebalance = close_balance.getText().toString();
            String alterunitcost = alter_unitcost.getText().toString();
            String selectedaltermode = alter_mode.getSelectedItem().toString().trim();

            // An empty unit cost shows a total of 0.00 rather than trying to parse it.
            if (!alterunitcost.matches("")) {
                // A closing balance or typed cost that is not a number, for example a lone ".",
                // also shows 0.00 until the cost is complete.
                try {
                    Double c_balance = Double.parseDouble(closebalance);
                    Double altunitcost = Double.parseDouble(alterunitcost);
                    Double altertotalamount = (c_balance * altunitcost);
                    alter_totalcost.setText(String.format(Locale.US, "%.2f", altertotalamount));
                } catch (NumberFormatException e) {
                    alter_totalcost.setText("0.00");
                }

            } else {
                alter_totalcost.setText("0.00");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // check for login
    public void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        // With no stored user id, the login screen is opened and this one is finished. finish()
        // does not return from onCreate, so the rest of its setup still runs before the screen
        // closes.
        if (userDetails.getUid().isEmpty()) {
            startActivity(new Intent(stock_valuation_edit.this, LoginActivity.class));
            finish();
        }
    }
}
