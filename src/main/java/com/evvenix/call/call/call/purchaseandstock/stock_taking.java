/*
 * Runs the stock-taking screen, where the user picks a shop, builds a list of counted products and
 * posts that list to the server. Rows come from three places: picking a suggestion for a typed
 * name, a code lookup when the code field loses focus, or a camera barcode scan that fetches the
 * product and adds a row with quantity 1. Rows are held by RecyclerViewAdapter3, which is given
 * this activity as its InteractWithPhysicalStockInterface listener. Save reads the rows back
 * through receiveData3, checks them in validatePage and posts them with the shop and remarks.
 * Several requests share the Volley queue, the progress-dialog field and the suggestion state
 * (allAutocompleteData, dataToRecycler). A side drawer handles navigation, and logout wipes the
 * stored session, calls a logout endpoint and returns to login.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.evvenix.call.call.call.purchaseandstock.Interface.InteractWithPhysicalStockInterface;
import com.evvenix.call.call.call.purchaseandstock.Utils.FetchData;
import com.evvenix.call.call.call.purchaseandstock.Utils.RecyclerViewAdapter3;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener and the physical-stock interface, so the activity can
 * serve as its own mListener3, the object through which row data and the clear-all flag are passed
 * between it and the adapter.
 */
public class stock_taking extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InteractWithPhysicalStockInterface {
    /**
     * Log tag used by most log calls in this class; some calls log under the literal "TAG"
     * instead.
     */
    private static String TAG = "Stock Taking Activity";
    public Button clear_button, save_button, pos_add_item2;
    public TextView top_user_id, top_user_id2;
    public RecyclerView multiple_productdetails2;
    /**
     * Holds the product rows shown in multiple_productdetails2. Rows are added by the add button
     * and by barcode lookups, and clearPage empties them.
     */
    RecyclerViewAdapter3 productdetails_adpter2;
    /**
     * Set to this activity in onCreate and passed to the adapter, so calls through it reach
     * sendData3, receiveData3 and the clear-flag methods defined below.
     */
    public InteractWithPhysicalStockInterface mListener3;
    /**
     * Wraps the stored login details: uid, xtag, user type, the shop-details JSON and the server
     * domain. Every request URL in this class starts with its domain.
     */
    public SharedPreferencesUserDetails userDetails;
    String s;
    HashMap<String, String> shop_details;
    /**
     * Written through sendClearAllData3 (set to true by clearPage) and read through
     * getClearAllData3.
     */
    boolean clearAllData = false, clearCus = false;
    /**
     * Filled by the logout dialog from preferences just before they are cleared, so the logged-out
     * toast in onPostExecute can still show the name.
     */
    private String UserXtag = null;
    /**
     * Activity reference, used for the logged-out toast.
     */
    Context context = this;
    public Spinner shop_name1;
    public EditText remarks;
    /**
     * Typing more than three characters sends a suggestion request. Picking a suggestion fills
     * both this field and the code field.
     */
    public AutoCompleteTextView productname;
    /**
     * When this field loses focus holding at least four characters, the code is looked up. A
     * scanned product barcode also writes its value here.
     */
    public EditText productcode;
    public EditText storageadres;
    /**
     * Only checked for null before a "No Result Found" dropdown is auto-closed; onCreate creates
     * it empty.
     */
    ArrayList<String> arrayList;
    public Button barcode_scan_button;
    /**
     * Maps each suggestion's index in the dropdown list to [product_code, item_name]. It is
     * rebuilt on each successful suggestion reply and cleared after a pick.
     */
    HashMap<Integer, ArrayList<String>> allAutocompleteData;
    // SurfaceView of Barcode Scanner
    SurfaceView surfaceView;
    /**
     * Set to true once a suggestion has been picked.
     */
    boolean stopDbCall = false;
    /**
     * Each scan creates a new detector and camera source in initialiseDetectorsAndSources. The
     * camera is released when a product barcode is handled or when the scanner is closed.
     */
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    // Set by the first product barcode of a scan, so later frames of the same scan are ignored.
    boolean barcodeHandled = false;
    // Barcode Scanner & Close
    RelativeLayout surface_view_container;
    // For Alert Dialog
    private android.app.AlertDialog.Builder builder;
    // References For Side Navigation
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle actionBarDrawerToggle;
    public NavigationView navigationView;
    // End Side Navigation
    public EditText pos_item_quantity_cal;
    /**
     * The form area. It is hidden while the camera panel is shown and made visible again when the
     * panel closes.
     */
    LinearLayout pos_billing_linear_layout1;

    //Validation
    boolean isAllFieldsChecked = false;
    /**
     * Each tap adds a new SurfaceView to the container and builds a new detector and camera
     * source. The close listener and a handled product barcode release and remove what the
     * previous tap created.
     */
    private View.OnClickListener mBarCodeScan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initialiseDetectorsAndSources();
        }
    };
    // Closing Barcode Scanner Pannel
    View.OnClickListener close_barcode_scanner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            surface_view_container.setVisibility(View.GONE);
            pos_billing_linear_layout1.setVisibility(View.VISIBLE);
            // Frees the camera for the next scan, as a handled barcode does.
            cameraSource.release();

            // Child 1 is removed only when it is a SurfaceView, so a container whose second child
            // is some other view is left unchanged.
            if (surface_view_container.getChildAt(1) instanceof SurfaceView) {
                surface_view_container.removeView(surface_view_container.getChildAt(1));
            }
        }
    };
    public SharedPreferences.Editor storeStockGlobalData;
    // One queue for the screen's requests, stopped in onDestroy.
    private RequestQueue requestQueue;


    /**
     * Wires the whole screen in order: login check, view lookups, drawer, shop spinner, name and
     * code listeners, row list, then the add, save, clear and scan buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_taking);
        // Created before any listener can send a request, since all three Volley requests go
        // through this queue. onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);

        // The activity acts as its own listener. mListener3 is handed to the adapter further down.
        mListener3 = stock_taking.this;

        userDetails = new SharedPreferencesUserDetails(stock_taking.this);
        //Check For Login or Not
        checkLoginornot(userDetails);

        top_user_id = findViewById(R.id.top_user_id);
        top_user_id2 = findViewById(R.id.top_user_id2);

        //shop_name
        shop_name1 = findViewById(R.id.shopName);

        productname = findViewById(R.id.productName);

        productcode = findViewById(R.id.productCode);

        storageadres = findViewById(R.id.storageaddress);

        remarks = findViewById(R.id.remarks);

        pos_item_quantity_cal = findViewById(R.id.pos_item_quantity);

        pos_add_item2 = findViewById(R.id.pos_add_item2);
        save_button = findViewById(R.id.save);
        clear_button = findViewById(R.id.clear);
        barcode_scan_button = findViewById(R.id.barcode_scan);

        pos_billing_linear_layout1 = findViewById(R.id.pos_billing_linear_layout1);
        surface_view_container = findViewById(R.id.surface_view_container);

        //Side Navigation
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.side_navigation_menu);
        toolbar = findViewById(R.id.toolbar_Layout);

        setSupportActionBar(toolbar);
        // Raises the navigation panel above the content views so it receives touches when open.
        navigationView.bringToFront();
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home_page);
        // END -  Side Navigation

        // Set Top User Name (XTag)
        top_user_id.setText(userDetails.getXtag());
        // Set Top User Type
        top_user_id2.setText("( " + userDetails.getU_type() + " )");

        // Populate Shopname Data
        List<String> shopname = new ArrayList<String>();
        // Shop details are stored as a JSON array of objects with a shop_name field. Any parse
        // failure, even at one entry, jumps past setAdapter and leaves the spinner without rows.
        try {
            JSONArray jsonArray = new JSONArray(userDetails.getShopDetails());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String shop_name = jsonObject.getString("shop_name");
                Log.d("TAG", "Shop Name - " + shop_name);

                shopname.add(shop_name);

            }


            // Renders spinner rows as black text with padding. validatePage treats a selected row
            // whose whole text is "Select shop" as no shop chosen, so that entry has to be in the
            // stored list for the check to fire.
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shopname) {
                private Typeface font;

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
                    // Drop-down rows use the drop-down resource set below.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // END - Populate Shopname Data

        allAutocompleteData = new HashMap<>();
        arrayList = new ArrayList<>();
        // WATCH FOR CHANGES
        productname.setThreshold(3);


        TextWatcher fieldValidatorTextWatcher_productname = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // There are two gates. filterLongEnough needs at least three characters after
                // trimming, and the next check needs more than three raw characters. For example,
                // "abc" passes the first and fails the second, so nothing is sent, while "abcd"
                // sends a request.
                if (filterLongEnough()) {
                    String product_name = productname.getText().toString();
                    String search_type = "search_product_name";
                    // Requires the shop spinner to have rows: with no adapter, getSelectedItem
                    // returns null and toString throws.
                    String shop_name_val = shop_name1.getSelectedItem().toString().trim();
                    String log_userid = userDetails.getUid();

                    if (product_name.length() > 3) {
                        // Each qualifying keystroke sends its own request. Each reply installs a
                        // new dropdown adapter and a new item-click listener.
                        productNameAutoSuggestion(product_name, search_type, shop_name_val, log_userid);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private boolean filterLongEnough() {
                return productname.getText().toString().trim().length() >= 3;
            }
        };

        productname.addTextChangedListener(fieldValidatorTextWatcher_productname);


        // Runs both when focus is gained and when it is lost, but only a loss of focus with at
        // least four characters looks the code up. For example, typing "1234" and moving away
        // calls getProductName, while "123" does nothing.
        productcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {


                String product_code = productcode.getText().toString();
                String search_type = "search_product_code";
                String shop_name_val = shop_name1.getSelectedItem().toString().trim();
                String log_userid = userDetails.getUid();

                if (!hasFocus) {
                    if (product_code.length() >= 4) {
                        getProductName(product_code, search_type, shop_name_val, log_userid);
                    }

                }
            }
        });

// End - WATCH FOR CHANGES

        multiple_productdetails2 = findViewById(R.id.recycle_view);
        // set up the RecyclerView
        multiple_productdetails2.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built with the strings "1" to "12". Rows added later go through
        // addDataToRecycler.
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
        productdetails_adpter2 = new RecyclerViewAdapter3(this, animalNames, mListener3);
        multiple_productdetails2.setAdapter(productdetails_adpter2);

        // Builds one row as [name, quantity, location, code], the same order the barcode path
        // uses. An empty quantity is stored as "0", so a blank field and a typed 0 give the same
        // row.
        pos_add_item2.setOnClickListener(v -> {
            ArrayList<String> single_item = new ArrayList<String>();
            String quantity1;
            // matches("") is true only for an empty string, so a name made only of spaces still
            // adds a row.
            if (!productname.getText().toString().matches("")) {


                String product_name = productname.getText().toString();
                String quantity = pos_item_quantity_cal.getText().toString();
                String location = storageadres.getText().toString();
                if (quantity.equals("")) {
                    quantity1 = "0";
                } else {
                    quantity1 = quantity;
                }
                String productcode1 = productcode.getText().toString();
                single_item.add(product_name);
                single_item.add(quantity1);
                single_item.add(location);
                single_item.add(productcode1);
                // dataToRecycler is the list object stored in allAutocompleteData for the last
                // pick, so clearing it empties that shared entry as well once its values are in
                // the row.
                if (dataToRecycler != null) {
                    dataToRecycler.clear();
                }
                productdetails_adpter2.addDataToRecycler(single_item);
                productcode.getText().clear();
                productname.getText().clear();
                storageadres.getText().clear();
                // Reset to "0" rather than to empty, so the next row gets quantity "0" unless the
                // user changes it.
                pos_item_quantity_cal.setText("0");
                productname.requestFocus();
            } else {
                productname.requestFocus();
                Toast.makeText(stock_taking.this, "Enter A Valid Product", Toast.LENGTH_LONG).show();

            }


        });

        // Reads the rows first, then validates. validatePage reads them again through the same
        // interface, so both calls see the same list.
        save_button.setOnClickListener(view -> {

            ArrayList<ArrayList<String>> product_details_data = mListener3.receiveData3();

            isAllFieldsChecked = validatePage();
            if (isAllFieldsChecked) {
                String log_userid = userDetails.getUid();
                String n_shop_name_val = shop_name1.getSelectedItem().toString().trim();
                String n_remarks = remarks.getText().toString().trim();
                String phy_stk_type = "save_physical_stock";
                // Runs only after validation passes. The type field tells the endpoint which
                // action to perform.
                savePhysicalStock(log_userid, n_shop_name_val, n_remarks, product_details_data, phy_stk_type);
            }
        });

        // Asks for confirmation first. Both buttons share clearDialogClickListener, and only the
        // positive one clears the page.
        clear_button.setOnClickListener(view -> new AlertDialog.Builder(stock_taking.this)
                .setMessage("Are you sure you want to Cancel this?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Yes", clearDialogClickListener)

                .setNegativeButton("No", clearDialogClickListener)
                .show());

        barcode_scan_button.setOnClickListener(mBarCodeScan);
    } // END - OnCreate

    /**
     * Stops the dispatcher threads of the queue created in onCreate when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on request code 0 with RESULT_OK. The intent is read only in the OK case.
        if (requestCode == 0) {
            // The scan result is only shown as a toast.
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                Toast.makeText(this, "Working: " + contents, Toast.LENGTH_LONG).show();
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            }
        }
    }

    /**
     * Shows the camera panel over the form and wires up detection. The first product barcode fills
     * the code field, closes the panel, releases the camera and fetches the product, which is then
     * added as a row with quantity 1.
     */
    private void initialiseDetectorsAndSources() {

        // Reset for every new scan, so the first product barcode of this scan is handled even if
        // an earlier scan set the flag.
        barcodeHandled = false;
        surfaceView = new SurfaceView(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The 40 is in pixels, not dp, so the gap on screen changes with display density.
        params.topMargin = 40;
        surfaceView.setLayoutParams(params);
        surface_view_container.addView(surfaceView);
        Button surfaceView_close_button = findViewById(R.id.surfaceView_close_button);
        surfaceView_close_button.setOnClickListener(close_barcode_scanner);

        surface_view_container.setVisibility(View.VISIBLE);
        pos_billing_linear_layout1.setVisibility(View.GONE);

        // The same view as productcode, looked up again as a local so the detector callback can
        // post to it.
        EditText barcodeText = findViewById(R.id.productCode);


        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // Asks for a 1920x1080 preview. The camera source picks the supported size closest to
        // that.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();


        // The camera can start only once the surface exists. Without CAMERA permission, it
        // requests the permission with code 201 instead of starting.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {
                    if (ActivityCompat.checkSelfPermission(stock_taking.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(stock_taking.this, new
                                String[]{Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // Repeats the same permission check and start as surfaceCreated whenever the surface
            // changes size.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                try {
                    if (ActivityCompat.checkSelfPermission(stock_taking.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(stock_taking.this, new
                                String[]{Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                Log.e(TAG, "Executing n times");
                // This fires for every frame that holds a barcode; only the first product barcode
                // of a scan is handled. Email barcodes keep the scanner open for the next one.
                if (barcodes.size() != 0 && !barcodeHandled) {
                    barcodeHandled = barcodes.valueAt(0).email == null;

                    // Detections arrive on the detector's worker thread, so all view changes are
                    // posted to the UI thread through barcodeText.
                    barcodeText.post(new Runnable() {
                        String barcodeData;

                        @Override
                        public void run() {

                            // Clears name and location and sets quantity to 1 before anything is
                            // fetched. The row itself is added later by the fetch callback with
                            // its own quantity "1".
                            productname.setText("");

                            storageadres.setText("");
                            pos_item_quantity_cal.setText("1");

                            if (barcodes.valueAt(0).email != null) {
                                barcodeText.removeCallbacks(null);
                                barcodeData = barcodes.valueAt(0).email.address;
                                barcodeText.setText(barcodeData);
                            } else {
                                // A non-email barcode uses its displayValue as the product code.
                                barcodeData = barcodes.valueAt(0).displayValue;
                                barcodeText.setText("");
                                barcodeText.setText(barcodeData);

                                surface_view_container.setVisibility(View.GONE);
                                pos_billing_linear_layout1.setVisibility(View.VISIBLE);

                                Log.d(TAG, "barcode adta - " + barcodeData);


                                //Fetching Data
                                if (barcodeData != null) {
                                    try {

                                        // Releasing the camera and removing the view here ends the
                                        // scan, the same as the close button does.
                                        cameraSource.release();
                                        surface_view_container.removeView(surfaceView);

                                        Log.d(TAG, "before calling  barcode scanner - ");


                                        // The lookup path is domain +
                                        // api/purchase-stock-auto-sugg/{shop}/{barcode}/search_product_bar_code/{uid},
                                        // with the shop and barcode inserted as they are. For
                                        // example, shop "Main" and barcode "890123" give
                                        // .../Main/890123/search_product_bar_code/{uid}.
                                        FetchData fetchData = new FetchData(userDetails.getDomain() + "api/purchase-stock-auto-sugg/" + shop_name1.getSelectedItem().toString().trim() + "/" +
                                                barcodeData + "/" + "search_product_bar_code"
                                                + "/" + userDetails.getUid(), new FetchData.FetchDataCallbackInterface() {

                                            @Override
                                            public void fetchDataCallback(String result) {

                                                ArrayList<String> single_item = new ArrayList<String>();


                                                Log.d(TAG, "after calling  barcode scanner - " + result);

                                                try {
                                                    JSONObject jRootObj = new JSONObject(result);

                                                    Log.d(TAG, "acces barcode scanner  ");

                                                    // A reply without a failure key is treated as a
                                                    // found product and must hold product_name and
                                                    // shop_product_code; if either is missing, only the
                                                    // JSONException is logged. A reply with the key only
                                                    // shows a toast.
                                                    if (!jRootObj.has("failure")) {


                                                        String product_name = jRootObj.getString("product_name");
                                                        // A scanned row always starts with quantity "1" and
                                                        // an empty location, in the same [name, quantity,
                                                        // location, code] order as the add button.
                                                        String quantity1 = "1";
                                                        String location = "";
                                                        String productcode1 = jRootObj.getString("shop_product_code");
                                                        single_item.add(product_name);
                                                        single_item.add(quantity1);
                                                        single_item.add(location);
                                                        single_item.add(productcode1);

                                                        productdetails_adpter2.addDataToRecycler(single_item);


                                                        // The same beep plays for found and not-found
                                                        // replies. Each player releases itself when playback
                                                        // completes.
                                                        MediaPlayer mediaPlayer = MediaPlayer.create(stock_taking.this, R.raw.beep3);
                                                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                                        mediaPlayer.start();

                                                    } else {

                                                        Toast.makeText(stock_taking.this, "Product does not exists in Shop", Toast.LENGTH_SHORT).show();

                                                        MediaPlayer mediaPlayer = MediaPlayer.create(stock_taking.this, R.raw.beep3);
                                                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                                        mediaPlayer.start();


                                                    }

                                                    // The code field is cleared in both cases, leaving
                                                    // the form ready for the next scan or entry.
                                                    productcode.setText("");


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        });

                                        fetchData.useLoading(stock_taking.this, true);
                                        fetchData.execute();

                                    } catch (Exception e) {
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


    /**
     * Returns true only when the selected shop row is not "Select shop" and receiveData3 gives a
     * non-empty list. On failure it sets an error on the field at fault and moves focus there.
     */
    private boolean validatePage() {
        boolean isAllFieldsChecked;

        // getSelectedView is null when the spinner has no rows, so this relies on the shop list
        // having loaded.
        TextView selectedView = (TextView) shop_name1.getSelectedView();
        // Clears any error left from an earlier failed save before checking again.
        selectedView.setError(null);
        isAllFieldsChecked = true;

        // Compared against the whole text and case-sensitively.
        if (selectedView.getText().equals("Select shop")) {
            isAllFieldsChecked = false;
            selectedView.setError(getString(R.string.select_shop_validate));
            shop_name1.requestFocus();

            Toast.makeText(this, "Please Select a Shop", Toast.LENGTH_SHORT).show();

            return isAllFieldsChecked;

        } else if ((mListener3.receiveData3() == null) || (mListener3.receiveData3().isEmpty())) {
            isAllFieldsChecked = false;
            productname.setError("Add Atleast One Product");
            productname.requestFocus();
            return isAllFieldsChecked;
        } else {
            isAllFieldsChecked = true;
            return isAllFieldsChecked;
        }

    }

    /**
     * Posts the counted rows as one form field holding a JSON array of arrays. For example, two
     * rows give [["Soap","2","A1","P01"],["Tea","1","",""]].
     */
    private void savePhysicalStock(String log_userid, String n_shop_name_val, String n_remarks, ArrayList<ArrayList<String>> product_details_data,
                                   String phy_stk_type) {


        JSONArray product_details_json = new JSONArray(product_details_data);
        String url = userDetails.getDomain() + "api/physical-stock-taking";
        // mProgressBar is a field shared with getProductName. Each reply handler dismisses
        // whichever dialog the field holds at the moment it runs.
        mProgressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so back or an outside tap cannot close it; only the reply or error
        // handler does.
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


                    // getString turns a JSON boolean true into the text "true" as well, so either
                    // form of success passes the comparison below.
                    String get_success = jsonObject.getString("success");


                    // Only a successful save clears the page; after a failed one the rows and
                    // remarks stay so the user can save them again.
                    if (get_success.equals("true")) {

                        Toast.makeText(stock_taking.this, "Physical Stock Successfully Save", Toast.LENGTH_LONG).show();

                        //Refresh page
                        clearPage();
                    } else {

                        Toast.makeText(stock_taking.this, "Failed to Save Physical Stock", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("TAG", "JSONException: " + e.getMessage());
                    e.printStackTrace();
                    // The dialog is dismissed here and again after the try; dismissing a dialog
                    // that is already closed has no further effect.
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
                Toast.makeText(stock_taking.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it builds the request body and sends these five fields
            // form-encoded.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shop_name", n_shop_name_val);
                params.put("phy_remarks", n_remarks);
                params.put("product_details", String.valueOf(product_details_json));
                params.put("loguserid", log_userid);
                params.put("type", phy_stk_type);
                return params;
            }
        };

        requestQueue.add(request);
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier. The
        // policy is attached right after the request is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //End Save
    }

    // Start - Recycler view Data
    public RecyclerViewAdapter3 getAdapter() {
        // Gives outside callers the adapter that holds this screen's rows.
        return productdetails_adpter2;
    }

    /**
     * The row data last handed over through sendData3; null until the first call.
     */
    ArrayList<ArrayList<String>> arr2;

    public void sendData3(ArrayList<ArrayList<String>> mData3) {
        // Keeps the reference it is given, so receiveData3 later returns that same list object.
        arr2 = mData3;
    }

    public ArrayList<ArrayList<String>> receiveData3() {
        return arr2;
    }
    // End  Recycler view Data

    public void sendClearAllData3(boolean clearAllData) {
        // clearPage calls this with true before it tells the adapter to clear its rows.
        this.clearAllData = clearAllData;
    }

    public boolean getClearAllData3() {
        return clearAllData;
    }


    /**
     * Empties the code, name, location and remarks fields, sets the clear flag, empties the
     * adapter's rows, resets quantity to "0" and selects the first shop. Called after a successful
     * save and after the user confirms clear.
     */
    private void clearPage() {
        storageadres.setText("");
        remarks.setText("");
        productcode.setText("");
        productname.setText("");
        productname.requestFocus();
        mListener3.sendClearAllData3(true);
        productdetails_adpter2.clearAllData();
        pos_item_quantity_cal.setText("0");
        // The second argument animates the jump back to the first shop entry.
        shop_name1.setSelection(0, true);
    }

    /**
     * POSTs the typed name and fills the dropdown with "name - brand" lines. allAutocompleteData
     * keeps the code and name for each line under the same index, so a pick can fill both fields.
     */
    private void productNameAutoSuggestion(String product_name, String search_type,
                                           String shop_name_val, String log_userid) {
        // Text at request time, written back into the field when the user picks "No Result Found"
        // or an entry that cannot be used.
        String s = productname.getText().toString();
        String url = userDetails.getDomain() + "api/purchase-stock-auto-sugg";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<String> list = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String get_success = jsonObject.getString("success");

                    if (get_success.equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared only on a success reply. After a failure reply, the previous
                        // index entries remain while the dropdown shows only "No Result Found".
                        allAutocompleteData.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);


                            String item_name = jsonObject2.getString("item_name");
                            String product_code = jsonObject2.getString("product_code");
                            String product_brand = jsonObject2.getString("product_brand");
                            ArrayList<String> temp = new ArrayList<String>();


                            // A JSON null read with getString comes back as the text "null", which
                            // the brand check below turns into an empty brand. For example, item
                            // Tea with a null brand shows as "Tea - ".
                            temp.add(product_code != null ? product_code : "");
                            temp.add(item_name != null ? item_name : "");

                            // Key i equals the item's position in list, which is what the click
                            // handler looks up.
                            allAutocompleteData.put(i, temp);


                            list.add((item_name != null ? item_name : "") + " - " +
                                    (product_brand != null && !product_brand.isEmpty() && !product_brand.equals("null") ? product_brand : ""));

                        }


                    } else {
                        list.add("No Result Found");
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(stock_taking.this, android.R.layout.simple_spinner_item, list) {
                        private Typeface font;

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
                    // Shows the dropdown straight away instead of waiting for the next keystroke
                    // to filter.
                    productname.showDropDown();

                    if (arrayList != null) {
                        // A "No Result Found" dropdown closes itself after 3000 ms.
                        if (list.get(0).equals("No Result Found")) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    productname.dismissDropDown();
                                }
                            }, 3000);
                        }
                    }


                    // Replaced on every reply, and each listener refers to its own reply's list
                    // and to the shared allAutocompleteData map.
                    productname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Typing can narrow the dropdown to some of the entries, so the
                            // picked entry's index is taken from the full list.
                            position = list.indexOf(parent.getItemAtPosition(position));
                            Object itemId = parent.getItemIdAtPosition(position);
                            if ((itemId != null) && (list.size() > 0) && (!list.get(position).equals("No Result Found"))) {
                                String message = itemId.toString();
                                storageadres.requestFocus();
                                // The entry is [code, name]. For example, picking the line at
                                // index 2 writes entry 0 of allAutocompleteData[2] into the code
                                // field and entry 1 into the name field.
                                dataToRecycler = allAutocompleteData.get(position);
                                Log.d(TAG, "Value " + dataToRecycler);

                                if (dataToRecycler != null) {
                                    pos_item_quantity_cal.setText("0");
                                    productcode.setText(dataToRecycler.get(0) != null ? dataToRecycler.get(0) : "");
                                    productname.setText(dataToRecycler.get(1));
                                    // Quantity is set to "0" and will be fully selected when the
                                    // field is focused, so typing a count replaces it.
                                    pos_item_quantity_cal.setSelectAllOnFocus(true);
                                }

                            } else if (list.get(position).equals("No Result Found")) {
                                // Puts back the text the user had typed when this request was
                                // sent.
                                productname.setText(s);

                            } else {
                                productname.setText(s);

                            }
                            // Drops this reply's suggestions and their index map once a pick has
                            // been handled.
                            list.clear();
                            allAutocompleteData.clear();
                            stopDbCall = true;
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
                // Network or server errors only show a toast; the dropdown keeps whatever it
                // showed before.
                Toast.makeText(stock_taking.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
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

        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * The [code, name] entry last picked from the suggestions. The add button clears it after the
     * fields have been copied into a row.
     */
    ArrayList<String> dataToRecycler;
    /**
     * Shared by savePhysicalStock and getProductName; each call replaces the dialog it holds.
     */
    ProgressDialog mProgressBar;

    /**
     * Looks up a typed code. If the reply has a non-empty productname and product_code, it fills
     * both fields and moves to the location field; otherwise it shows a toast, clears both fields
     * and refocuses the code field.
     */
    private void getProductName(String product_code, String search_type, String shop_name_val, String log_userid) {
        String url = userDetails.getDomain() + "api/purchase-stock-auto-sugg";
        mProgressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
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


                    // All three keys must be present, or a JSONException is thrown, which only
                    // logs and dismisses the dialog and leaves the fields as typed. The branch
                    // below decides only by the two fetched values.
                    String fetch_product_code = jsonObject.getString("product_code");
                    String fetch_productname = jsonObject.getString("productname");
                    String get_success = jsonObject.getString("success");

                    if ((!fetch_productname.isEmpty()) && (!fetch_product_code.isEmpty())) {
                        productname.setText(fetch_productname);
                        productcode.setText(fetch_product_code);
                        storageadres.requestFocus();
                    } else {

                        Toast.makeText(stock_taking.this, "Product does not exists in Shop", Toast.LENGTH_SHORT).show();
                        productname.setText("");
                        productcode.setText("");
                        // Focus goes back to the code field, so the user can correct the code.
                        productcode.requestFocus();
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
                Toast.makeText(stock_taking.this, "Somethings went worng!!! ", Toast.LENGTH_SHORT).show();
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

        requestQueue.add(request);
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Only BUTTON_POSITIVE clears the page; No and any other button just close the dialog.
     */
    DialogInterface.OnClickListener clearDialogClickListener = (dialog, which) -> {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                clearPage();
                break;

            default:
                break;
        }
    };
    /**
     * On Yes, wipes the UserDetails and autoCompleteDataList preference files. If online, it then
     * calls the logout endpoint, whose reply handler opens login. If offline, only a toast shows
     * and the screen stays open with the stored session already gone.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    SharedPreferences settings = getSharedPreferences("UserDetails", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    // xtag and uid are read before clear removes them. The name is kept for the
                    // toast, and UserId goes into the logout URL.
                    UserXtag = settings.getString("xtag", "").toString();
                    String UserId = settings.getString("uid", "").toString();
                    editor.putString("xtag", null);
                    editor.putString("uid", null);
                    editor.remove("xtag");
                    editor.remove("uid");
                    editor.clear();
                    // commit writes synchronously, so the wiped values are stored before the
                    // logout request starts.
                    editor.commit();


                    SharedPreferences autoCompleteDataListData = getSharedPreferences("autoCompleteDataList", MODE_PRIVATE);

                    String autoCompleteData = autoCompleteDataListData.getString("autoCompleteData", "0");
                    SharedPreferences.Editor editorData = autoCompleteDataListData.edit();
                    editorData.remove("autoCompleteData");
                    editorData.clear();
                    editorData.commit();


                    if (isNetworkAvailable()) {
                        // The logout URL is domain + "/api/session-logout-authentication/" + the
                        // uid read above.
                        new updateLoggedInUserDetails().execute(userDetails.getDomain() + "/api/session-logout-authentication/" + UserId);
                    } else {
                        Toast.makeText(stock_taking.this, "Internet Not Connected, Please Check Your Connection", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * An empty stored uid counts as not logged in. Login is opened and this activity finishes.
     */
    public void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        if (userDetails.getUid().isEmpty()) {
            Intent home = new Intent(this, LoginActivity.class);
            startActivity(home);
            finish();
        }
    }

    //Menu Navigation Start
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every handled entry closes the drawer after acting, and the stock-taking entry only closes
     * it. An unknown id returns true without closing the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.home_page: {
                Intent intent = new Intent(stock_taking.this, MainActivity.class);
                // CLEAR_TOP brings an existing home screen forward and finishes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.profile_page:
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(profileIntent);
                break;

            case R.id.logout:
                // Closes the drawer first, so the confirmation dialog is shown over the content.
                drawerLayout.closeDrawers();
                new AlertDialog.Builder(stock_taking.this)
                        .setMessage("Are you sure you want to Logout?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton("Yes", dialogClickListener)

                        .setNegativeButton("No", dialogClickListener)
                        .show();
                break;
            case R.id.stock_report_menu:
                Intent reportIntent = new Intent(this, StockReportActivity.class);
                reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(reportIntent);
                break;

            case R.id.stock_taking_menu:

                break;


            case R.id.stock_valuation_menu:

                Intent valuationIntent = new Intent(this, stock_valuation.class);
                startActivity(valuationIntent);
                break;

            case R.id.history_page:
                Intent historyIntent = new Intent(this, purchase_History.class);
                historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(historyIntent);
                break;

            default:
                return true;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * True only when there is an active network that reports itself connected; this says nothing
     * about whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends a GET to the logout URL on a background thread and keeps the response body. Then, on
     * the UI thread, it logs the reply and always moves to login.
     */
    public class updateLoggedInUserDetails extends AsyncTask<String, Void, Boolean> {
        String jsonString;

        @Override
        protected Boolean doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            BufferedReader bufferedReader = null;
            try {
                // params[0] is the single URL passed to execute.
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String jsonResponse;

                // Joins the lines with "\n" and trims the end, so a one-line reply is kept as it
                // is.
                while ((jsonResponse = bufferedReader.readLine()) != null) {
                    stringBuilder.append(jsonResponse + "\n");
                }

                jsonString = stringBuilder.toString().trim();

                // Waits two more seconds after reading before onPostExecute runs.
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
            // onPostExecute ignores this value. jsonString stays null after any network error, and
            // then the reply is not logged.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (jsonString != null) {
                try {
                    // Expects a success value and a data object. A reply without them only logs
                    // the JSONException before moving to login.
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
            Intent home = new Intent(stock_taking.this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so login becomes its only activity.
            // finishAffinity then finishes this activity and the ones below it with the same
            // affinity.
            home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            ActivityCompat.finishAffinity(stock_taking.this);

            // UserXtag holds the name read before the preferences were cleared; it is null if this
            // runs without the logout dialog having set it.
            Toast.makeText(context, UserXtag + ", Has been logged Out", Toast.LENGTH_LONG).show();
        }
    }
//Menu Navigation End
}
