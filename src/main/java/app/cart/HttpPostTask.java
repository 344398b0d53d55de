/*
 * Sends a string body as a UTF-8 POST on a background thread and hands the reply to a callback on
 * the UI thread. It follows the same lifecycle as the GET task. First, onPreExecute may show a
 * cancelable progress dialog. Next, doInBackground writes the body and reads the reply. Last,
 * onPostExecute dismisses the dialog and passes the callback either the reply or the string
 * "errordade", which it sends whenever an exception was caught.
 */
package app.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import telbevik.net.app.R;

public class HttpPostTask extends AsyncTask<String, Void, String> {
    StringCallback callback;
    String response = "", message, postBody;
    Boolean failed = false, showProg;
    Activity act;
    ProgressDialog progressDialog;

    public HttpPostTask(StringCallback callback, Boolean showProg, Activity act, String message, String postBody) {
        this.callback = callback;
        this.message = message;
        this.act = act;
        this.showProg = showProg;
        this.postBody = postBody;
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            URL url = new URL(params[0]);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // A read waits at most 10 s and a connect at most 20 s; running past either throws,
            // and the catch below turns that into a failure.
            con.setReadTimeout(10000);
            con.setConnectTimeout(20000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();


            BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The whole body is written and its stream closed before the response code is
            // requested, which is when the reply is awaited.
            buffer.write(postBody);
            buffer.flush();
            buffer.close();
            os.close();
            con.connect();

            // Any status other than 200 skips reading without raising an exception, so the
            // callback gets the empty string rather than the failure marker.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String s;
                while ((s = in.readLine()) != null) {
                    response += s;
                }

            }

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
        // Unlike the GET task, any exception while building or showing the dialog is only logged,
        // so the request still runs.
        try {
            if (showProg) {
                progressDialog = new ProgressDialog(act);
                // An empty message falls back to the sendingData string resource.
                if (message.length() == 0) {
                    progressDialog.setMessage(act.getString(R.string.sendingData));
                } else {
                    progressDialog.setMessage(message);
                }

                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
