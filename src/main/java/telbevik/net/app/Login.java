/*
 * Signs the user in by posting mobile and password, stores the returned session, refreshes the
 * per-user settings and then opens Home. A tap on the login button checks the mobile number, then
 * send posts the fields from form() plus mobile, pass, app and submit. A JSON reply goes to
 * saveSession, after which loadSettings fetches settings for the new user id and starts Home. The
 * "for" extra, 4 when absent, is carried on to Register or Home. page and form() are
 * package-visible and not final, and send reads both.
 */
package telbevik.net.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.AppConfig;
import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * Signs in with mobile and password (login.php). Extra "for"=1 (from the cart) returns to the cart
 * tab, otherwise to the profile tab.
 */
public class Login extends AppCompatActivity {
    EditText mobileInput, passInput;
    /**
     * Path appended to the base url string in send, before the n parameter.
     */
    String page = "/login.php";

    /**
     * The fields sent before mobile and password.
     */
    Uri.Builder form() {
        // Returns an empty builder, so by default the form holds mobile and pass followed by app
        // and submit.
        return new Uri.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        setSupportActionBar(findViewById(R.id.appbar));
        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader(getString(R.string.login));
        shopUtils.hideDrawerIcon();
        shopUtils.hideCartViews();
        mobileInput = findViewById(R.id.et_login_mobile);
        passInput = findViewById(R.id.et_login_pass);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed and passed through toEnglishDigits before the 11-character
                // check.
                String mobile = ShopUtils.toEnglishDigits(mobileInput.getText().toString().trim());
                // The number must be exactly 11 characters long and must pass
                // ShopUtils.isNotMobileNumber; otherwise nothing is sent.
                if (mobile.length() != 11 || ShopUtils.isNotMobileNumber(mobile)) {
                    ToastHelper.showToast(Login.this, getString(R.string.wrong_mobile));
                } else {
                    // The password is sent as typed, without trimming.
                    send(form().appendQueryParameter("mobile", mobile)
                            .appendQueryParameter("pass", passInput.getText().toString()));
                }
            }
        });
        findViewById(R.id.bt_login_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this, Register.class);
                // The same "for" value, or 4 when absent, is passed on to Register; finish removes
                // the login screen from the back stack.
                intent.putExtra("for", getIntent().getIntExtra("for", 4));
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts the form; a JSON reply is the session, "@@" a message from the shop.
     */
    void send(Uri.Builder form) {
        final Activity activity = this;
        // A ten-digit value from 1000000000 to 9999999999 appended as n, computed as in
        // ListKharid.load.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        String query = form.appendQueryParameter("app", "true").appendQueryParameter("submit", "true").build().getEncodedQuery();
        new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                } else if (result.contains("@@")) {
                    ToastHelper.showToast(activity, result.replace("@@", ""));
                } else {
                    try {
                        // saveSession runs first so the new session is stored before loadSettings
                        // builds its URL from ShopUtils.getUserId.
                        saveSession(activity, new JSONObject(result));
                        loadSettings();
                    } catch (JSONException e) {
                        // A reply that is neither the error word, a message nor valid JSON shows
                        // the generic problem toast and stores nothing.
                        ToastHelper.showToast(activity, activity.getString(R.string.problem));
                    }
                }
            }
        }, true, activity, "", query).execute(activity.getString(R.string.url) + page + "?n=" + n);
    }

    /**
     * The settings MainActivity loads for a user (wallet balance, switches), now for this user; then Home.
     */
    private void loadSettings() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // A failed settings request still opens Home; only a successful reply overwrites
                // the stored settings.
                if (!result.equals("errordade")) {
                    MainActivity.saveSettings(Login.this, result);
                }
                Intent intent = new Intent(Login.this, Home.class);
                intent.putExtra("for", getIntent().getIntExtra("for", 4));
                // If Home is already in the task, the activities above it are cleared and that
                // instance is reused instead of a new one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, true, this, "").execute(getString(R.string.url) + "/getSettings.php?uid=" + ShopUtils.getUserId(this));
    }

    /**
     * Stores the session under the keys MainActivity loads and ShopUtils.clearUserSession resets.
     */
    static void saveSession(Activity activity, JSONObject session) {
        // commit writes synchronously, so the session is saved before loadSettings starts; the uid
        // goes under both uid and uid_no_change, and missing JSON keys are stored as empty strings
        // by optString.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("uid", session.optString("uid"))
                .putString("uid_no_change", session.optString("uid"))
                .putString("mobile", session.optString("mobile"))
                .putString("p", session.optString("p"))
                .putString("name", session.optString("name"))
                .putString("famil", session.optString("famil"))
                .commit();
        // The in-memory AppConfig fields are set as well, matching what MainActivity's loadSession
        // sets on start.
        AppConfig.userId = session.optString("uid");
        AppConfig.mobile = session.optString("mobile");
        AppConfig.loginNoPassValue = session.optString("p");
        AppConfig.isLoggedIn = true;
    }
}
