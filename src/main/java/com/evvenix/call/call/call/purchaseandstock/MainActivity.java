/*
 * Hosts the signed-in home screen: a drawer menu, a toolbar showing the stored user tag and type,
 * and a two-tab pager holding the purchase and stock fragments. On creation it sends users with no
 * stored uid to login, then copies intent extras into two text views, codeval and codeval1. Later,
 * getMyData and getMyData1 read those views to pick which tab to show. Fragments call the
 * InteractWithFragmentInterface methods to leave strings, row lists and clear flags in fields
 * here, so data passes between the tabs through this activity. Logout wipes two preference files,
 * calls a server endpoint on a background task, then restarts at the login screen.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvenix.call.call.call.purchaseandstock.Interface.InteractWithFragmentInterface;
import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InteractWithFragmentInterface {

    Context context = this;
    private SharedPreferencesUserDetails userDetails;
    /**
     * Filled during logout, before the preferences are wiped, so the final toast can still name
     * the user.
     */
    private String UserXtag = null;
    public boolean isMembersVisible = false;


    private AlertDialog.Builder builder;
    private static String TAG = "Home Activity";
    public TextView codeval;
    public TextView codeval1;
    /**
     * Set from intent extras in onCreate; each is null when its extra was not supplied.
     */
    public String purcode, stkcode, shop_name, product_name;
    public TextView hold_page_type, hold_product_name, hold_shop_name;
    /**
     * getMyData1 returns one of these, depending on which of the two code views hold text.
     */
    public String pagetype1, pagetype2, pagetype3;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public stock_valuation stockvaluation;
    public ActionBarDrawerToggle actionBarDrawerToggle;
    Activity activity = this;
    AlertDialog DialogMessage;
    HashMap<String, String> shop_details;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before every findViewById below, or those lookups find no views.
        setContentView(R.layout.activity_main);

        userDetails = new SharedPreferencesUserDetails(this);

        TextView header_text_toolbar = findViewById(R.id.header_text_toolbar);
        TextView header_text_toolbar2 = findViewById(R.id.header_text_toolbar_2);

        codeval = findViewById(R.id.codeval);
        codeval1 = findViewById(R.id.codeval1);
        hold_page_type = findViewById(R.id.pageType);
        header_text_toolbar.setText(userDetails.getXtag());
        // With a stored type of "Seller" this shows "( Seller )".
        header_text_toolbar2.setText("( " + userDetails.getU_type() + " )");


        // When the uid is empty this starts login and finishes the activity, but onCreate still
        // runs to the end, so the code below still executes.
        checkLoginornot(userDetails);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.side_navigation_menu);
        toolbar = findViewById(R.id.pos_toolbar);
        navigationView.bringToFront();

        // Links the toolbar's drawer icon to the drawer; syncState then matches the icon to the
        // drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home_page);

        Menu nav_Menu = navigationView.getMenu();
        MenuItem stock_valuation_menu = nav_Menu.findItem(R.id.stock_valuation_menu);
        // Only an exact, case-sensitive "Seller" type shows the stock valuation entry.
        if (userDetails.getU_type().equals("Seller")) {
            stock_valuation_menu.setVisible(true);
        } else {
            stock_valuation_menu.setVisible(false);
        }

        ViewPager viewPager = findViewById(R.id.pos_view_pager);
        FragmentPagerAdapter posPageAdapter = new PosPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(posPageAdapter);
        viewPager.setOffscreenPageLimit(5); // Number of pages kept in memory on each side of the current one

        TabLayout tabLayout = findViewById(R.id.pos_sliding_tabs);
        // Builds one tab per pager page from getPageTitle, so tab indexes 0 and 1 used below match
        // pager positions 0 and 1.
        tabLayout.setupWithViewPager(viewPager);

        Intent newintent = getIntent();
        purcode = newintent.getStringExtra("code");
        pagetype1 = newintent.getStringExtra("pagetype1");
        stkcode = newintent.getStringExtra("stkcode");
        pagetype2 = newintent.getStringExtra("pagetype2");
        shop_name = newintent.getStringExtra("shopname");
        pagetype3 = newintent.getStringExtra("pagetype3");
        product_name = newintent.getStringExtra("productname");

        // pagetype3 alone decides which pair of extras fills the code views; a null extra is shown
        // as empty text.
        hold_page_type.setText(pagetype3);


        String cval = codeval.getText().toString().trim();
        String cval1 = codeval1.getText().toString().trim();

        String c_pt = hold_page_type.getText().toString().trim();

        // Example: launched with code "P1", stkcode "S1" and no pagetype3, c_pt is "" and the
        // views get "P1" and "S1"; with pagetype3 present they get shopname and productname
        // instead.
        if (c_pt.equals("")) {
            codeval.setText(purcode);
            codeval1.setText(stkcode);
        } else {
            codeval.setText(shop_name);
            codeval1.setText(product_name);
        }
    }

    /**
     * Builds the map the fragments read from the trimmed texts of the two code views, and as a
     * side effect switches the visible tab. Both keys are present in every result, with "" for an
     * empty view. Example: codeval "P1" and codeval1 "" give codevalue=P1, codevalue1="" and
     * select tab 0.
     */
    public Map<String, String> getMyData() {

        Map<String, String> data = new HashMap<>();

        String cval = codeval.getText().toString().trim();
        String cval1 = codeval1.getText().toString().trim();

        TabLayout tabhost = findViewById(R.id.pos_sliding_tabs);

        // The four branches cover every empty/filled combination; tab 1 is selected whenever
        // codeval1 has text, and tab 0 otherwise.
        if (cval.isEmpty() && cval1.isEmpty()) {
            data.put("codevalue", "");
            data.put("codevalue1", "");
            tabhost.getTabAt(0).select();
        } else {
            if (!cval.isEmpty() && !cval1.isEmpty()) {
                data.put("codevalue", cval);
                data.put("codevalue1", cval1);
                tabhost.getTabAt(1).select();
            } else {
                if (!cval.isEmpty() && cval1.isEmpty()) {
                    data.put("codevalue", cval);
                    data.put("codevalue1", "");
                    tabhost.getTabAt(0).select();
                } else {
                    data.put("codevalue", "");
                    data.put("codevalue1", cval1);
                    tabhost.getTabAt(1).select();
                }
            }
        }

        return data;
    }

    /**
     * Uses the same four-way test and tab choice as getMyData, but returns a page type: "" when
     * both views are empty, pagetype3 when both are filled, pagetype1 when only codeval has text,
     * and pagetype2 when only codeval1 does. The result is null if the chosen extra was absent.
     */
    public String getMyData1() {

        String cval = codeval.getText().toString().trim();
        String cval1 = codeval1.getText().toString().trim();
        String page = "";

        TabLayout tabhost = findViewById(R.id.pos_sliding_tabs);

        if (cval.isEmpty() && cval1.isEmpty()) {
            page = "";
            tabhost.getTabAt(0).select();
        } else {
            if (!cval.isEmpty() && !cval1.isEmpty()) {
                page = pagetype3;
                tabhost.getTabAt(1).select();
            } else {
                if (!cval.isEmpty() && cval1.isEmpty()) {
                    page = pagetype1;
                    tabhost.getTabAt(0).select();
                } else {
                    page = pagetype2;
                    tabhost.getTabAt(1).select();
                }
            }
        }

        return page;
    }


    private void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        if (userDetails.getUid().isEmpty()) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            // Finishing right after starting login takes this screen off the back stack, so
            // pressing back from login does not return here.
            startActivity(intent);
            finish();
        }
    }


    /**
     * Mailbox fields for the fragments: each send overwrites the previous value, and each stays
     * null until some fragment sends one.
     */
    String fragmentData;
    String fragmentData1;
    String fragmentData2;

    @Override
    public void sendFragmentData(String fragment_data) {
        this.fragmentData = fragment_data;
    }

    @Override
    public void sendFragmentData1(String fragment_data1) {
        this.fragmentData1 = fragment_data1;
    }

    @Override
    public void sendFragmentData2(String fragment_data2) {
        this.fragmentData2 = fragment_data2;
    }

    @Override
    public String getFragmentData() {
        return fragmentData;
    }

    // Declare data of ArrayList<ArrayList<String>> data
    ArrayList<ArrayList<String>> data;

    @Override
    public void sendData(ArrayList<ArrayList<String>> data) {
        this.data = data;
    }


    // Declare data of ArrayList<ArrayList<String>> data1
    ArrayList<ArrayList<String>> data1;

    @Override
    public void sendData1(ArrayList<ArrayList<String>> data1) {
        this.data1 = data1;
    }


    // Declare data of ArrayList<ArrayList<String>> data2
    ArrayList<ArrayList<String>> data2;

    @Override
    public void sendData2(ArrayList<ArrayList<String>> data2) {
        this.data2 = data2;
    }

    @Override
    public ArrayList<ArrayList<String>> receiveData() {
        return data;
    }

    @Override
    public ArrayList<ArrayList<String>> receiveData1() {
        return data1;
    }

    @Override
    public ArrayList<ArrayList<String>> receiveData2() {
        return data2;
    }


    /**
     * Each starts false and changes only when a fragment sends a new value; reading a flag does
     * not reset it.
     */
    boolean clearAllData = false;
    boolean clearAllData1 = false;
    boolean clearAllData2 = false;
    boolean clearCus = false;

    @Override
    public void sendClearAllData(boolean clearall) {
        this.clearAllData = clearall;
    }

    @Override
    public void sendClearAllData1(boolean clearall1) {
        this.clearAllData1 = clearall1;
    }

    @Override
    public void sendClearAllData2(boolean clearall2) {
        this.clearAllData2 = clearall2;
    }

    @Override
    public boolean getClearAllData() {
        return clearAllData;
    }

    @Override
    public boolean getClearAllData1() {
        return clearAllData1;
    }

    @Override
    public boolean getClearAllData2() {
        return clearAllData2;
    }


    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; the activity's normal back handling runs only
        // when the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Already on this screen, so the only effect is the drawer closing after the switch.
            case R.id.home_page: {
                break;
            }
            case R.id.history_page: {

                Intent historyIntent = new Intent(this, purchase_History.class);
                // Every screen opened from the drawer uses the same CLEAR_TOP and NEW_TASK flags.
                historyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(historyIntent);
                break;
            }
            case R.id.stock_valuation_menu: {

                Intent valuationIntent = new Intent(this, stock_valuation.class);
                valuationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(valuationIntent);
                break;

            }
            case R.id.logout: {

                // The drawer closes before the confirm dialog appears; the logout itself runs from
                // dialogClickListener.
                drawerLayout.closeDrawers();
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to Logout?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();

                break;
            }
            case R.id.profile_page: {

                Intent profileIntent = new Intent(this, ProfileActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(profileIntent);
                break;
            }
            case R.id.stock_taking_menu: {
                Intent stockTakingIntent = new Intent(this, stock_taking.class);
                stockTakingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stockTakingIntent);
                break;
            }
            case R.id.stock_report_menu: {
                Intent stockReportIntent = new Intent(this, StockReportActivity.class);
                stockReportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stockReportIntent);
                break;
            }
            default:
                // Unrecognised item ids return here, so the drawer stays open for them.
                return true;
        }

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Acts only on the Yes button; No just lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    SharedPreferences userPrefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor userPrefsEditor = userPrefs.edit();

                    // Tag and id are read before the wipe because the toast and the logout URL
                    // still need them.
                    UserXtag = userPrefs.getString("xtag", "");
                    String UserId = userPrefs.getString("uid", "");

                    userPrefsEditor.putString("xtag", null);
                    userPrefsEditor.putString("uid", null);
                    userPrefsEditor.remove("xtag");
                    userPrefsEditor.remove("uid");
                    // clear() empties the whole UserDetails file, not just these two keys; commit
                    // writes to storage synchronously, before the network call starts.
                    userPrefsEditor.clear();
                    userPrefsEditor.commit();


                    SharedPreferences autoCompletePrefs = getSharedPreferences("autoCompleteDataList", Context.MODE_PRIVATE);

                    String autoComp_data = autoCompletePrefs.getString("autoCompleteData", "0");
                    final SharedPreferences.Editor autoCompleteEditor = autoCompletePrefs.edit();

                    autoCompleteEditor.remove("autoCompleteData");
                    autoCompleteEditor.clear();
                    autoCompleteEditor.commit();

                    // When offline the stored details are already gone, but only a toast appears
                    // and the activity stays on screen.
                    if (isNetworkAvailable()) {
                        // The uid is appended to the path; for example, a uid of "42" ends the URL
                        // with "/api/session-logout-authentication/42".
                        new updateLoggedInUserDetails().execute(userDetails.getDomain() + "/api/session-logout-authentication/" + UserId);
                    } else {
                        Toast.makeText(MainActivity.this, "Internet Not Connected, Please Check Your Connection", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as
     * unavailable here.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a cancellable message dialog and shows it; each call replaces the reference kept in
     * DialogMessage.
     */
    public void showProgressBar(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setMessage(message);
        DialogMessage = builder.create();
        DialogMessage.show();
    }

    /**
     * doInBackground runs the HTTP call off the main thread; onPostExecute then runs on the main
     * thread, where it can start activities and show toasts.
     */
    public class updateLoggedInUserDetails extends AsyncTask<String, Void, Boolean> {

        String jsonString;

        @Override
        protected Boolean doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                // No request method is set, so the connection uses its default GET.
                urlConnection = (HttpURLConnection) url.openConnection();

                inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Joins the response lines with newlines, then trims the whole text so that no
                    // trailing newline is left.
                    stringBuilder.append(line + "\n");
                }

                jsonString = stringBuilder.toString().trim();

                // Pauses for two seconds after the read, which delays the redirect to login by
                // that much.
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
                // Closes the reader and stream, then disconnects, whether or not the request
                // succeeded.
                try {
                    if (reader != null) reader.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            String responseStatus;
            // jsonString stays null when the URL, read or sleep threw, and a reply that does not
            // parse only logs a JSONException. Local preferences were cleared before the call, so
            // login opens whether the call failed or not.
            if (jsonString != null) {
                try {

                    // Expects a root object holding a "success" string and a "data" object; both
                    // are only logged, and they do not change what happens next.
                    JSONObject jsonRootObject = new JSONObject(jsonString);

                    responseStatus = jsonRootObject.getString("success");
                    JSONObject dataObject = jsonRootObject.getJSONObject("data");
                    Log.d(TAG, "succees " + responseStatus + " data " + dataObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: JSONException " + e.getMessage());
                }
            }
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TASK with NEW_TASK starts login in a fresh task, so back cannot return to the
            // signed-in screens.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            // Finishes this activity and the activities below it in the task that share its
            // affinity.
            ActivityCompat.finishAffinity(MainActivity.this);
            // UserXtag was read before the wipe; it is "" if no tag had been stored.
            Toast.makeText(context, UserXtag + ", Has been logged Out", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Supplies the two pager pages. FragmentPagerAdapter keeps each fragment once it is created,
     * so getItem runs only for positions that have no fragment yet.
     */
    public static class PosPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the number of cases in getItem and getPageTitle, which handle only positions
         * 0 and 1.
         */
        private static int NUM_ITEMS = 2;

        public PosPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The arguments give each fragment its position and title, matching
                    // getPageTitle for the same position.
                    return Purchase_Details.newInstance("0", "Purchase Details");
                case 1:
                    return Stock_Details.newInstance("1", "Stock Details");
                default:
                    // Not reached while getCount returns 2, since the pager only asks for
                    // positions 0 and 1.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Purchase Details";
                case 1:
                    return "Stock Details";
                default:
                    return null;
            }
        }
    }


}
