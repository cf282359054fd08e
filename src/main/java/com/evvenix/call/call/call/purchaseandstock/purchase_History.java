/*
 * Hosts a drawer-based screen with two tabs, Purchase History and Stock History, for the stored
 * user. onCreate reads the saved user details and opens LoginActivity when no uid is stored. It
 * then wires the drawer toggle and side menu, and attaches PosPagerAdapter1 to a ViewPager linked
 * to the tab strip. Most menu entries start another activity. Logout asks for confirmation, clears
 * the stored preferences and, when a network is active, runs updateLoggedInUserDetails, which
 * opens login and finishes the task's activities. UserXtag carries the user's tag from the confirm
 * handler to that task's closing toast.
 */
package com.evvenix.call.call.call.purchaseandstock;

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

import org.json.JSONException;
import org.json.JSONObject;

public class purchase_History extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static String TAG = "History Activity";
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public ActionBarDrawerToggle actionBarDrawerToggle;
    Context context = this;
    private SharedPreferencesUserDetails userDetails;
    /**
     * Set by the logout confirm handler before the preferences are cleared, and read in
     * updateLoggedInUserDetails.onPostExecute for the logged-out toast. It stays null until then.
     */
    private String UserXtag = null;
    private AlertDialog.Builder builder;
    public boolean isMembersVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);

        // Supplies the header text, the login check, the menu visibility rule and the domain used
        // in the logout URL.
        userDetails = new SharedPreferencesUserDetails(this);

        TextView header_text_toolbar = findViewById(R.id.header_text_toolbar);
        TextView header_text_toolbar2 = findViewById(R.id.header_text_toolbar_2);

        header_text_toolbar.setText(userDetails.getXtag());
        // Wraps the user type in parentheses and spaces, so "Seller" shows as "( Seller )".
        header_text_toolbar2.setText("( "+ userDetails.getU_type()+" )");
        // finish() does not return from onCreate, so the drawer and pager setup below still runs
        // after login has been started.
        checkLoginornot(userDetails);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.side_navigation_menu);
        toolbar = findViewById(R.id.pos_toolbar);
        // Moves the navigation view to the top of the drawer's child order, so it draws and takes
        // touches above the content.
        navigationView.bringToFront();
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Must follow addDrawerListener; it sets the toolbar indicator to match the drawer's
        // current open or closed state.
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home_page);

        MenuItem stock_valuation_menu = navigationView.getMenu().findItem(R.id.stock_valuation_menu);
        // Only the exact, case-sensitive type "Seller" sees the stock valuation entry. Every other
        // type has it hidden.
        if (userDetails.getU_type().equals("Seller")) {
            stock_valuation_menu.setVisible(true);
        } else {
            stock_valuation_menu.setVisible(false);
        }


        ViewPager viewPager = findViewById(R.id.pos_view_pager1);

        FragmentPagerAdapter posPageAdapter = new PosPagerAdapter1(getSupportFragmentManager());

        viewPager.setAdapter(posPageAdapter);

        // With only two pages, a limit of 5 keeps both fragments alive instead of recreating them
        // when the user swipes.
        viewPager.setOffscreenPageLimit(5);

        TabLayout tabLayout = findViewById(R.id.pos_sliding_tabs);
        // Creates one tab per pager page, titled by PosPagerAdapter1.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        // An empty stored uid is taken to mean no session exists.
        if (userDetails.getUid().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each navigating case starts its target with CLEAR_TOP and NEW_TASK, so an existing
        // instance in the task comes forward and the activities above it are removed. history_page
        // only closes the drawer, because this screen is already showing. Unlisted ids return true
        // without closing it.
        switch (item.getItemId()) {
            case R.id.home_page: {
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                break;
            }
            case R.id.stock_taking_menu: {
                Intent stockTakingIntent = new Intent(this, stock_taking.class);
                stockTakingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stockTakingIntent);
                break;
            }
            case R.id.stock_report_menu: {
                Intent stockreportIntent = new Intent(this, StockReportActivity.class);
                stockreportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stockreportIntent);
                break;
            }
            case R.id.stock_valuation_menu: {
                Intent valuationIntent = new Intent(this, stock_valuation.class);
                valuationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(valuationIntent);
                break;
            }
            case R.id.history_page: {
                break;
            }

            case R.id.profile_page: {
                Intent i = new Intent(this, ProfileActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            }
            case R.id.logout: {
                // The drawer is closed before the dialog appears, so the closeDrawer call after
                // the switch finds it already shut.
                drawerLayout.closeDrawers();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to Logout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;
            }

            default:
                return true;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * One listener serves both dialog buttons and tells them apart by the which argument. Only the
     * positive button acts.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    SharedPreferences settings = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    UserXtag = settings.getString("xtag", "");
                    String UserId = settings.getString("uid", "");
                    editor.putString("xtag", null);
                    editor.putString("uid", null);
                    editor.remove("xtag");
                    editor.remove("uid");
                    editor.clear();
                    editor.commit();
                    // The saved autoCompleteData list is wiped as well, so the next user starts
                    // without the previous suggestions.
                    SharedPreferences autoCompleteDataListData = getSharedPreferences("autoCompleteDataList", Context.MODE_PRIVATE);
                    autoCompleteDataListData.getString("autoCompleteData", "0");
                    SharedPreferences.Editor editorData = autoCompleteDataListData.edit();
                    editorData.remove("autoCompleteData");
                    editorData.clear();
                    editorData.commit();
                    // The URL is the stored domain followed by the path and the uid, so uid "42"
                    // ends the URL with /session-logout-authentication/42. When offline, the
                    // preferences are already cleared, but only the toast appears and this screen
                    // stays open.
                    if (isNetworkAvailable()) {
                        new updateLoggedInUserDetails().execute(userDetails.getDomain() + "/api/session-logout-authentication/" + UserId);
                    } else {
                        Toast.makeText(purchase_History.this, "Internet Not Connected, Please Check Your Connection", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends the logout request off the main thread, then opens login and clears the task.
     */
    public class updateLoggedInUserDetails extends AsyncTask<String, Void, Boolean> {
        /**
         * Holds the trimmed reply body. It stays null when an exception occurs before assignment,
         * and onPostExecute treats null as a failed request.
         */
        String jsonString;

        @Override
        protected Boolean doInBackground(String... params) {
            HttpURLConnection con = null;
            InputStream is = null;
            BufferedReader bufferedReader = null;
            try {
                // params[0] is the full logout URL built by the confirm handler.
                URL url = new URL(params[0]);
                con = (HttpURLConnection) url.openConnection();
                is = con.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                jsonString = stringBuilder.toString().trim();
                //This is to add a little delay in the get data process.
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
                // The finally block runs on success and on every exception. It closes the reader,
                // then the stream, then disconnects.
                try {
                    if (bufferedReader != null) bufferedReader.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (con != null) con.disconnect();
            }
            // False is returned on every path, and onPostExecute does not look at the value.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A null response means the request failed. The reply is only logged: the stored
            // session was cleared before the call, so login opens whether the call failed or not.
            if (jsonString != null) {
                try {
                    JSONObject jsonRootObject = new JSONObject(jsonString);
                    // A missing "success" or "data" key throws JSONException, which the catch
                    // below logs. The values are only written to the log.
                    String responseStatus = jsonRootObject.getString("success");
                    JSONObject dataObject = jsonRootObject.getJSONObject("data");
                    Log.d(TAG, "succees " + responseStatus + " data" + jsonRootObject);
                    Log.d(TAG, "data " + dataObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: JSONException " + e.getMessage());
                }
            }
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK makes login the only activity in a fresh task.
            // finishAffinity then ends this activity and the ones below it that share its
            // affinity.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            ActivityCompat.finishAffinity(purchase_History.this);
            // Builds the message from the tag saved before clearing, so tag "abc" gives "abc, Has
            // been logged Out".
            Toast.makeText(context, UserXtag + ", Has been logged Out", Toast.LENGTH_LONG).show();
        }
    }

    public static class PosPagerAdapter1 extends FragmentPagerAdapter {

        /**
         * getCount reports two pages, so the pager only ever asks getItem and getPageTitle for
         * positions 0 and 1. Their null defaults are never reached.
         */
        private static int NUM_ITEMS = 2;

        public PosPagerAdapter1(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Each fragment receives its page index as a string along with its title,
                    // matching the tab title that getPageTitle gives for that position.
                    return purchase_stock_history.newInstance("0", "Purchase History");
                case 1:
                    return stock_history.newInstance("1", "Stock History");
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Purchase History";
                case 1:
                    return "Stock History";
                default:
                    return null;
            }
        }

    }
}
