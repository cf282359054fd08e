/*
 * Runs one HTTP POST to the URL given at construction on a background thread and hands the
 * response text to a callback on the main thread. A caller constructs it with the URL and
 * callback, may call useLoading to get a blocking progress dialog, then calls execute;
 * onPreExecute shows the dialog, doInBackground reads the body line by line, and onPostExecute
 * dismisses the dialog before calling back. As an AsyncTask, each instance can be executed only
 * once.
 */
package com.evvenix.call.call.call.purchaseandstock.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class FetchData extends AsyncTask<String, String, String> {
    /**
     * Kept as a field so the finally block can disconnect it even when opening or reading throws.
     */
    HttpURLConnection urlConnection;
    String url;
    FetchDataCallbackInterface callbackInterface;
    ProgressDialog dialog;
    Context context;
    /**
     * True only after useLoading gets a non-null context, so the dialog is shown and dismissed
     * only when it was created.
     */
    boolean load = false;

    public FetchData(String url, FetchDataCallbackInterface callbackInterface) {
        this.url = url;
        this.callbackInterface = callbackInterface;
    }

    /**
     * Must be called before execute so onPreExecute sees the flag; with a null context loading
     * stays off whatever load says.
     */
    public void useLoading(Context context, boolean load) {
        if (context != null) {
            this.context = context;
            this.load = load;
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            this.load = false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (load) {
            dialog.setMessage("Processing...");
            dialog.show();
        }
    }

    /**
     * Runs off the main thread; the address comes from the constructor's url field.
     */
    @Override
    protected String doInBackground(String... args) {
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            InputStream inputStream = urlConnection.getInputStream();
            InputStreamReader isReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(isReader);
            String line;
            // Every line gets a newline appended, so a body "a\nb" with no final newline comes
            // back as "a\nb\n".
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line + "\n");
            }
            bufferedReader.close();
            inputStream.close();
            return result.toString();
        } catch (MalformedURLException e) {
            Log.e(VolleyLog.TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(VolleyLog.TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(VolleyLog.TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // On any failure, an error status or a reply cut off while reading, the callback gets empty
        // text rather than null or the part read, so its JSON parse rejects it.
        return "";
    }

    /**
     * Runs on the main thread: the dialog is dismissed before the callback, and with a null
     * callback the result is dropped.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (load) {
            dialog.dismiss();
        }
        if (callbackInterface != null) {
            callbackInterface.fetchDataCallback(result);
        }
    }

    /**
     * Receives the body text, or empty text when the request failed.
     */
    public interface FetchDataCallbackInterface {
        void fetchDataCallback(String result);
    }
}
