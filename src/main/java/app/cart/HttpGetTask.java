/*
 * Fetches a URL on a background thread and hands the result to a callback on the UI thread. The
 * AsyncTask lifecycle sets the order of calls. First, onPreExecute may show a cancelable progress
 * dialog. Next, doInBackground adds a version query parameter and reads the body line by line into
 * the response field. Last, onPostExecute dismisses the dialog and passes the callback either the
 * body or the string "errordade", which it sends when any exception was caught.
 */
package app.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import telbevik.net.app.R;

public class HttpGetTask extends AsyncTask<String, Void, String> {
    StringCallback callback;
    String response = "", message;
    ProgressDialog progressDialog;
    Activity act;
    Boolean failed = false, showProg;

    public HttpGetTask(StringCallback callback, Boolean showProg, Activity act, String message) {
        this.callback = callback;
        this.message = message;
        this.act = act;
        this.showProg = showProg;
    }

    @Override
    protected String doInBackground(String... args) {
        URLConnection connection;

        try {
            String url = args[0];
            // The separator depends on whether the URL already has a query: "a.php" becomes
            // "a.php?v=…" while "a.php?x=1" becomes "a.php?x=1&v=…".
            if (url.contains("?")) {
                url += "&v=" + act.getString(R.string.versioncode);
            } else {
                url += "?v=" + act.getString(R.string.versioncode);
            }
            URL dest = new URL(url);
            connection = dest.openConnection();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined with their line breaks dropped, so a multi-line body arrives as
                // a single line.
                response += line;
            }

            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            failed = true;
        }
        return response;

    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (showProg) {

                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        } catch (Exception ignored) {
        }
        if (failed) {
            callback.onResult("errordade");
        } else {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProg) {
            progressDialog = new ProgressDialog(act);
            // message must be non-null; an empty one falls back to the loading string resource.
            if (message.length() == 0) {
                progressDialog.setMessage(act.getString(R.string.loading));
            } else {
                progressDialog.setMessage(message);
            }

            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
}
