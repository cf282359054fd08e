/*
 * Shows a stock report screen with a navigation drawer and a list of two fixed report entries
 * drawn by ReportAdapter, sending users without a stored uid to LoginActivity first. Drawer items
 * open other screens with NEW_TASK and CLEAR_TOP flags, except logout, which asks for
 * confirmation. Confirming clears the "UserDetails" and "autoCompleteDataList" preferences, then,
 * only if a network is connected, runs updateLoggedInUserDetails against the session-logout
 * endpoint. Its onPostExecute opens LoginActivity and finishes the task, so without a network the
 * local session is gone but the user stays here with a toast.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StockReportActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Context context = this;
    private static String TAG="History Activity";
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle actionBarDrawerToggle;
    public Toolbar toolbar;
    private RecyclerView recycler_reports;

    private ReportAdapter reportAdapter;
    private ArrayList<ReportModel> reportList;

    private SharedPreferencesUserDetails userDetails;
    /**
     * Captured in the logout handler before the preferences are cleared, so the toast in
     * onPostExecute can still name the user after the wipe.
     */
    private String UserXtag =null;
    public boolean isMembersVisible = false;
    private AlertDialog.Builder builder;
    /**
     * Shared by both dialog buttons; only the positive button acts, and the negative button just
     * lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    SharedPreferences settings = getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=settings.edit();
                    // xtag and uid are read before commit because clear removes them; uid builds
                    // the logout URL and xtag feeds the final toast.
                    UserXtag = settings.getString("xtag","").toString();
                    String UserId = settings.getString("uid","").toString();
                    editor.putString("xtag",null);
                    editor.putString("uid",null);
                    editor.remove("xtag");
                    editor.remove("uid");
                    // On commit, clear is applied before any puts or removes, so the whole
                    // "UserDetails" file is emptied, not just xtag and uid; commit writes
                    // synchronously before the network call starts.
                    editor.clear();
                    editor.commit();
                    SharedPreferences autoCompleteDataListData = getSharedPreferences("autoCompleteDataList",Context.MODE_PRIVATE);
                    autoCompleteDataListData.getString("autoCompleteData","0");
                    SharedPreferences.Editor editorData= autoCompleteDataListData.edit();
                    editorData.remove("autoCompleteData");
                    editorData.clear();
                    editorData.commit();
                    // At this point the local session is already gone, so a missing network leaves
                    // the user logged out locally with only a toast.
                    if(isNetworkAvailable())
                    {

                        // The uid is appended as the last path segment, e.g. uid "42" gives domain
                        // + "/api/session-logout-authentication/42"; an empty uid leaves the path
                        // ending in a slash.
                        new updateLoggedInUserDetails().execute(userDetails.getDomain() + "/api/session-logout-authentication/" + UserId);
                    }
                    else
                        Toast.makeText(StockReportActivity.this,"Internet Not Connected, Please Check Your Connection",Toast.LENGTH_SHORT).show();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_report);
        // userDetails must exist before the header text and the login check read from it.
        userDetails = new SharedPreferencesUserDetails(this);
        final TextView header_text_toolbar = findViewById(R.id.header_text_toolbar);
        final TextView header_text_toolbar2 = findViewById(R.id.header_text_toolbar_2);
        header_text_toolbar.setText(userDetails.getXtag());
        // The user type is wrapped in parentheses, e.g. "Seller" shows as "( Seller )".
        header_text_toolbar2.setText("( " + userDetails.getU_type() + " )");
        //open the Activity if user is not loggedIn

        checkLoginornot(userDetails);
        // finish() inside checkLoginornot does not return from onCreate, so the drawer and list
        // below are still set up for a user being sent to login.
        this.navigationView = findViewById(R.id.side_navigation_menu);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.toolbar = findViewById(R.id.pos_toolbar);
        // Raises the navigation view above its sibling views so it is drawn on top and receives
        // touches.
        navigationView.bringToFront();
        this.actionBarDrawerToggle = new ActionBarDrawerToggle(this,this.drawerLayout,this.toolbar,R.string.Open,R.string.Close);
        drawerLayout.addDrawerListener(this.actionBarDrawerToggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        this.actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Marks this screen as the selected drawer entry.
        navigationView.setCheckedItem(R.id.stock_report_menu);
        Menu navigationMenu = navigationView.getMenu();
        MenuItem stock_valuation_menu = navigationMenu.findItem(R.id.stock_valuation_menu);

        // The valuation entry appears only for the exact, case-sensitive type "Seller".
        if(userDetails.getU_type().equals("Seller")){
            stock_valuation_menu.setVisible(true);
        }else{
            stock_valuation_menu.setVisible(false);
        }
        recycler_reports = findViewById(R.id.recycler_reports);
        recycler_reports.setLayoutManager(new LinearLayoutManager(this));
        // The list holds two hard-coded entries; nothing is fetched for it.
        reportList = new ArrayList<>();
        reportList.add(new ReportModel("1", "1. Stock Transaction Report"));
        reportList.add(new ReportModel("2", "2. Stock Balance Report"));

        reportAdapter = new ReportAdapter(this, reportList);
        recycler_reports.setAdapter(reportAdapter);

    }

    /**
     * A uid that is empty after reading counts as logged out: LoginActivity starts and this
     * activity finishes.
     */
    private void checkLoginornot(SharedPreferencesUserDetails userDetails) {
        if (userDetails.getUid().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if(this.drawerLayout.isDrawerOpen(GravityCompat.START)){
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
        else
            super.onBackPressed();
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Both intents are built for every selection, though each is started only in its own case.
        Intent historyIntent=new Intent(this,purchase_History.class);
        Intent homeIntent=new Intent(this,MainActivity.class);
        switch (item.getItemId()){
            case R.id.home_page:
                // With CLEAR_TOP, an existing instance of the target in the stack gets the
                // activities above it removed instead of a new copy piling on.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            case R.id.profile_page:
                Intent profileIntent=new Intent(this,ProfileActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(profileIntent);
                break;
            case R.id.history_page:
                historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(historyIntent);
                break;
            case R.id.stock_valuation_menu:
                Intent stockValuationIntent=new Intent(this,stock_valuation.class);
                stockValuationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(stockValuationIntent);
                break;
            // This is the current screen, so nothing starts and the drawer just closes below.
            case R.id.stock_report_menu:
                break;
            case R.id.stock_taking_menu:
                Intent stockTakingIntent=new Intent(this,stock_taking.class);
                stockTakingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(stockTakingIntent);
                break;
            case R.id.logout:
                // The drawer closes before the dialog is shown so the dialog is not shown over an
                // open drawer.
                drawerLayout.closeDrawers();
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to Logout?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;
            default:
                // Unknown items return without closing the drawer.
                return true;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Reports true only when an active network exists and is connected; getActiveNetworkInfo
     * returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Being an inner class, the task holds a reference to the activity, which its onPostExecute
     * uses to start LoginActivity and finish the task.
     */
    @SuppressLint("StaticFieldLeak")
    public class updateLoggedInUserDetails extends AsyncTask<String , Void ,Boolean> {
        /**
         * Written on the background thread and read in onPostExecute; it stays null if the request
         * or reading fails.
         */
        String jsonString;

        @Override
        protected Boolean doInBackground(String... params) {

            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                // Only the first parameter is used, and the connection sends a plain GET with
                // default settings.
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                inputStream = httpURLConnection.getInputStream();
                bufferedReader= new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder=new StringBuilder();
                String jsonResponse;
                // readLine strips line ends, so "\n" is re-added and the final trim drops the last
                // one.
                while ((jsonResponse = bufferedReader.readLine()) != null)
                    stringBuilder.append(jsonResponse + "\n");
                jsonString = stringBuilder.toString().trim();
                // Waits two seconds after a successful read before returning, which delays the
                // redirect to login; a failure before this line skips the wait.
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
                // Reader and stream are closed before the connection is disconnected, and a close
                // failure is only printed.
                try {
                    if (bufferedReader != null) bufferedReader.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Returns false on every path, success included.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // jsonString stays null when any exception is caught in doInBackground. The reply is
            // only logged: the local session was wiped before the call, so the user goes to login
            // whether the call failed or succeeded. The Boolean result is always false and is not
            // consulted.
            if ( jsonString != null) {
                try {
                    JSONObject jsonRootObject = new JSONObject(jsonString);
                    // getString throws JSONException when "success" is missing, which skips the
                    // "data" lookup and logging but not the redirect below.
                    String Success = jsonRootObject.getString("success");
                    JSONObject getDataList= jsonRootObject.getJSONObject("data");
                    Log.d(TAG, "succees " + Success + " data" + jsonRootObject );
                    Log.d(TAG, "data " + getDataList );
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "doInBackground: JSONException " + e.getMessage());
                }
            }
            Intent home = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TASK with NEW_TASK replaces the whole task, so Back from LoginActivity cannot
            // return to screens behind it.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            // Finishes this activity and those below it with the same affinity in the task.
            ActivityCompat.finishAffinity(StockReportActivity.this);
            // UserXtag holds the xtag read before the wipe; when no xtag was stored it is empty
            // and the toast starts with a comma.
            Toast.makeText(context,UserXtag+", Has been logged Out",Toast.LENGTH_LONG).show();
        }

    }
}
