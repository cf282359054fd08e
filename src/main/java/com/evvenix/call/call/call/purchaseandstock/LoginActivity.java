/*
 * Handles sign-in. onCreate sends the user straight to MainActivity when a uid is already stored;
 * otherwise it records the device IP address and waits for the login button. attemptLogin checks
 * that both fields are filled, then starts one UserLoginTask at a time, guarded by mAuthTask. The
 * task builds a GET URL from the stored domain plus the encoded tag, password and IP. It reads the
 * reply into the static JSON_STRING on a background thread and reports success when the reply's
 * "success" field is "true". onPostExecute parses JSON_STRING again. It then either saves the
 * user's details to the "UserDetails" preferences and opens MainActivity, or shows the server's
 * message.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText et_tag, et_password;
    /**
     * Non-null while a login request runs; attemptLogin ignores taps until onPostExecute or
     * onCancelled clears it.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Initialised with the activity itself; getIp and the progress dialog use it as their Context.
     */
    public Context context=this;
    ProgressDialog mProgressBar;
    // UI references.
    String ui_msg,ip_address;
    private View mProgressView;
    private View mLoginFormView;
    private SharedPreferencesUserDetails userDetails;
    /**
     * Static, so it is shared by every task and activity instance: doInBackground stores the raw
     * reply here and onPostExecute reads the same text back on the UI thread.
     */
    private static String JSON_STRING;
    private static final String TAG = "LoginActivity";
    Button login ;


    /**
     * Editor on the "UserDetails" preferences, created in onCreate and committed only after a
     * successful login reply.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        editor = prefs.edit();
         // Supplies the stored uid for the already-logged-in check and the server domain used in
         // the login URL.
         userDetails = new SharedPreferencesUserDetails(this);

         login = findViewById(R.id.login);
                // Login fields
                et_tag =  findViewById(R.id.tag);
                et_password = findViewById(R.id.password);

        // Check if user is already logged in or not
        checkLoginornot(userDetails);

        // checkLoginornot only starts MainActivity and calls finish, which does not return from
        // onCreate, so the rest of this method still runs on a redirect.
        if (isNetworkAvailable()) {
            // The IP is read once here and sent with each login attempt from this screen; it is
            // not refreshed if the network changes later.
            ip_address = getIp();
        } else {
            Toast.makeText(this, "Please Connect to the internet", Toast.LENGTH_SHORT).show();
        }

        login.setOnClickListener(view -> attemptLogin());

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected;
        // getActiveNetworkInfo returns null when there is none.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }


    /* --------TO GET WIFI/MOB IP ADDRESS------------------------------------------- */
    public String getIp() {
        // Stays empty when there is no connectivity manager, no active network, or a network that
        // is neither Wi-Fi nor mobile, so the caller gets an empty string rather than null.
        String ip = "";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wm = (WifiManager) context.getSystemService(WIFI_SERVICE);
                    // WifiManager reports the address as an int; Formatter.formatIpAddress turns
                    // it into dotted form such as 192.168.1.5.
                    ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                // The ip.isEmpty() test keeps the first non-loopback IPv4 address
                                // found; the loops still run to the end, but later matches are
                                // ignored.
                                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address && ip.isEmpty()) {
                                    ip = inetAddress.getHostAddress();
                                }
                            }
                        }
                    } catch (SocketException e) {
                        // On failure the method falls through and returns the empty string, unless
                        // an address was already found before the exception.
                        e.printStackTrace();
                    }
                }
            }
        }
        return ip;
    }
    /* ------END OF TO GET WIFI/MOB IP ADDRESS ---------------------------------------* */

    private void checkLoginornot(SharedPreferencesUserDetails userDetails){
        // A non-empty stored uid counts as a saved session; finishing after startActivity keeps
        // the login screen off the back stack.
        if (!userDetails.getUid().isEmpty()){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }

    }

    private void attemptLogin() {
        // Returns while a request is already in flight, so repeated taps can't start parallel
        // tasks.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        et_tag.setError(null);
        et_password.setError(null);

        // Store values at the time of the login attempt.
        String tag = et_tag.getText().toString();
        String password = et_password.getText().toString();

        boolean cancel = false;
        // Both checks always run, so each empty field gets its own error text, and focusView ends
        // on the last field that failed.
        View focusView = null;


        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            et_password.setError(getString(R.string.error_field_required));
            focusView = et_password;
            cancel = true;
        }


        // Check for a tag.
        if (TextUtils.isEmpty(tag)) {
            // Tag is checked after password, so when both are empty the focus goes to the tag
            // field.
            et_tag.setError(getString(R.string.error_field_required));
            focusView = et_tag;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.
            mAuthTask = new UserLoginTask(tag, password);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Runs the request off the UI thread. As an inner class it reads and writes the activity's
     * fields (userDetails, ip_address, mAuthTask, editor) directly. Its Boolean result is true
     * only when the reply parsed and its success field equals "true".
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {


        AlertDialog DialogMessage;
        /**
         * Captured when the button was pressed, so later edits to the fields don't affect this
         * request.
         */
        private final String Tag;
        private final String Password;
        String json_url;

        UserLoginTask(String tag, String password) {
            Tag = tag;
            Password = password;
        }

        @Override
        protected void onPreExecute() {
            // A failed request must not leave the last attempt's answer for onPostExecute.
            JSON_STRING = null;
            // Each value goes through Uri.encode, so spaces and reserved characters, including
            // '/', become percent escapes and cannot split the path; a tag of "ab cd", for
            // example, is sent as "ab%20cd".
            json_url = userDetails.getDomain()+"api/purchase-stock-login-auth/!"+ Uri.encode(Tag) +"/"+ Uri.encode(Password)+"/"+ Uri.encode(ip_address);
            mProgressBar = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            // Cancelling the dialog only hides it; the task keeps running and mAuthTask stays set
            // until onPostExecute.
            mProgressBar.setCancelable(true);
            mProgressBar.setMessage(getResources().getString(R.string.auth_message));
            mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressBar.show();
		}

        @Override
        protected Boolean doInBackground(Void... params) {

            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            try {
                // Create a url connection
                URL url = new URL(json_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                // HttpURLConnection uses GET by default. getInputStream throws an IOException for
                // error statuses such as 404 or 500, which returns false through the IOException
                // branch without reading the error body.
                inputStream = urlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String jsonResponse;
                while ((jsonResponse = bufferedReader.readLine()) != null) {
                    // readLine drops line breaks, so each line is re-terminated with a newline;
                    // the trim below removes the final one.
                    stringBuilder.append(jsonResponse + "\n");
                }

		        /* --------------------- fetch json-string from webservice------------------------ */

                JSON_STRING = stringBuilder.toString().trim();// json response from request
                Log.e(TAG, "Response from url: " + JSON_STRING);
                // Adds a fixed 200 ms pause before parsing; an interrupt during it returns false
                // even though JSON_STRING already holds the reply.
                Thread.sleep(200);

            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException: " + e.getMessage());
                return false;
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException: " + e.getMessage());
                return false;
            } catch (ProtocolException e) {
                Log.e(TAG, "ProtocolException: " + e.getMessage());
                return false;
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return false;
            } finally {
                // Closes the wrappers from outermost to innermost; a close failure is only logged
                // and does not change the result.
                try {
                    if (bufferedReader != null) bufferedReader.close();
                    if (inputStreamReader != null) inputStreamReader.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e.getMessage());
                }
                // Disconnecting releases the connection whether the read succeeded or failed.
                if (urlConnection != null) urlConnection.disconnect();
            }
            if (JSON_STRING != null) {
                try {
                    JSONObject jsonObj = new JSONObject(JSON_STRING);
                    // getString coerces a JSON boolean to its text, so a server value of either
                    // true or "true" compares equal to "true" below.
                    String Response = jsonObj.getString("success");
                    JSONObject message= jsonObj.getJSONObject("data");
                    // Both data and data.msg must be present: a missing key throws JSONException,
                    // which ends in false even when success is "true".
                    message.getString("msg");
                    // compareTo returning 0 means an exact, case-sensitive match, so "True" counts
                    // as failure.
                    if (Response.compareTo("true") == 0) {
                        Log.e(TAG, "Response status: " + Response);
                        return true;
                    } else {
                        Log.e(TAG, "Response status: " + Response);
                    }
                } catch (final NullPointerException e) {
                    Log.e(TAG, "NullPointerException: " + e.getMessage());
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(TAG, "Couldn't get json from server. Check LogCat for possible errors!");
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so that a new attempt can start whatever happens below.
            mAuthTask = null;
            mProgressBar.cancel();
            try {
                    // The reply is parsed a second time here. A reply without a "data" object
                    // throws JSONException, which is only logged, so the user sees no message in
                    // that case.
                    JSONObject jsonObj = new JSONObject(JSON_STRING);
                    JSONObject userValue = jsonObj.getJSONObject("data");
                    String uid,address1,locality,city,pin;
                    if (success) {
                        // Always true at this point, because the parse above would already have
                        // thrown for a null JSON_STRING.
                        if (JSON_STRING != null) {
                            try {
                                // uid, ui_msg and the keys read with getString below are required
                                // and throw JSONException when absent; the keys read with
                                // optString fall back to an empty string.
                                uid = userValue.getString("uid");
                                address1 = userValue.optString("address1");
                                locality = userValue.optString("locality");
                                city = userValue.optString("city");
                                pin = userValue.optString("pin");
                                ui_msg = userValue.getString("ui_msg");

                                // save sessions details
                                editor.putString("uid", uid);
                                // Values are only staged in the editor; a missing required key
                                // throws before commit, so nothing is written and the catch below
                                // returns without leaving the screen.
                                editor.putString("shopDetails", userValue.getString("shopDetails"));
                                editor.putString("paymentMode", userValue.getString("paymentMode"));
                                editor.putString("xtag", userValue.getString("xtag"));
                                editor.putString("mail", userValue.getString("mail"));
                                editor.putString("u_type", userValue.getString("u_type"));
                                editor.putString("mobile", userValue.getString("mobile"));
                                editor.putString("name", userValue.getString("name"));
                                editor.putString("door_no", userValue.optString("door_no"));
                                editor.putString("appartment_name", userValue.optString("appartment_name"));
                                editor.putString("address1", address1);
                                editor.putString("address2", userValue.optString("address2"));
                                editor.putString("landmark", userValue.optString("landmark"));
                                editor.putString("locality", locality);
                                editor.putString("city", city);
                                editor.putString("pin", pin);
                                editor.putString("state", userValue.optString("state"));
                                editor.putString("country",	userValue.optString("country"));
                                editor.putString("reg_date",	userValue.optString("reg_date"));
                                editor.putString("rating",userValue.optString("rating"));
                                editor.putString("profile_img_url",userValue.optString("profile_img_url"));
                                // commit writes synchronously, so the stored uid is in place
                                // before MainActivity starts and before a later onCreate checks
                                // it.
                                editor.commit();

                                Toast.makeText(LoginActivity.this, "Redirecting...", Toast.LENGTH_SHORT).show();

                                Intent i = new Intent(LoginActivity.this,
                                        MainActivity.class);

                                // main activity cannot be backed with back button after logged in
                                LoginActivity.this.startActivity(i);
                            } catch (final NullPointerException e) {
                                Log.e(TAG, "NullPointerException: " + e.getMessage());
                                // Returning skips finish, so the user stays on the login screen
                                // after a malformed success reply.
                                return;
                            } catch (final JSONException e) {
                                Log.e(TAG, "JSON parsing error: " + e.getMessage());
                                return;
                            }
                        } else {
                            Log.e(TAG, "Couldn't get jsonString from LoginActivity. Check LogCat for possible errors!");
                        }
                        // Closing this activity after MainActivity starts means going back from
                        // MainActivity does not reopen the login form.
                        finish();
                    } else {
                        // On failure the server's own text is shown; if ui_msg is missing,
                        // getString throws and the JSONException branch only logs it.
                        ui_msg = userValue.getString("ui_msg");
                        Toast.makeText(LoginActivity.this, ui_msg, Toast.LENGTH_LONG).show();
                    }
                }

            catch (final NullPointerException e) {
                // JSON_STRING is null when the request failed.
                Log.e(TAG, "NullPointerException: " + e.getMessage());
                Toast.makeText(LoginActivity.this, "Login failed, please try again", Toast.LENGTH_LONG).show();
            } catch (final JSONException e) {
                Log.e(TAG, "JSON parsing error: " + e.getMessage());
            }

        }

        @Override
        protected void onCancelled() {
            // Clearing the guard lets the user try again after the task is cancelled.
            mAuthTask = null;
        }
    }

}
