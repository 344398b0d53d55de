/*
 * Edits either the stored name and family name or the password, using the same two text fields and
 * save button; a "for" extra equal to "pass" selects password mode. On save, both trimmed fields
 * are posted with uid and p to editProfile.php or changePass.php, and only an exact "ok" reply
 * closes the screen. In name mode the new values are also written to the settings preferences that
 * Login.saveSession fills, so they appear prefilled next time.
 */
package telbevik.net.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.cart.HttpPostTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * Edits the name and family name (editProfile.php), or with extra "for"="pass" changes the
 * password (changePass.php, which checks the old one).
 */
public class Profile extends AppCompatActivity {
    /**
     * field1 holds the name or the old password, and field2 the family name or the new password,
     * depending on forPass.
     */
    private EditText field1, field2;
    private boolean forPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        setSupportActionBar(findViewById(R.id.appbar));
        // Putting the constant first makes a missing extra give name mode.
        forPass = "pass".equals(getIntent().getStringExtra("for"));
        ShopUtils shopUtils = new ShopUtils(this);
        shopUtils.setupHeader(getString(forPass ? R.string.change_pass : R.string.profile));
        shopUtils.hideDrawerIcon();
        shopUtils.hideCartViews();
        field1 = findViewById(R.id.et_profile_1);
        field2 = findViewById(R.id.et_profile_2);
        final SharedPreferences pref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (forPass) {
            field1.setHint(R.string.old_password);
            field2.setHint(R.string.new_password);
            // Password mode masks both fields; in name mode they keep the layout's input type and
            // are prefilled from preferences.
            field1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            field2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            field1.setText(pref.getString("name", ""));
            field2.setText(pref.getString("famil", ""));
        }
        findViewById(R.id.bt_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, passwords included, unlike Login, which sends the
                // password as typed.
                final String value1 = field1.getText().toString().trim(), value2 = field2.getText().toString().trim();
                // uid and the stored p value go first, then the two fields under names chosen by
                // mode.
                Uri.Builder form = new Uri.Builder().appendQueryParameter("uid", ShopUtils.getUserId(Profile.this))
                        .appendQueryParameter("p", ShopUtils.getLoginNoPassValue(Profile.this))
                        .appendQueryParameter(forPass ? "oldpass" : "name", value1)
                        .appendQueryParameter(forPass ? "newpass" : "famil", value2);
                // A ten-digit n from 1000000000 to 9999999999, computed as in ListKharid.load.
                long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                new HttpPostTask(new StringCallback() {
                    @Override
                    public void onResult(String result) {
                        // Checks run in order: the error word, then an exact "ok", then any "@@"
                        // message, then the generic problem toast for anything else.
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(Profile.this, getString(R.string.problemload));
                        } else if (result.equals("ok")) {
                            if (!forPass) {
                                // The local copy changes only after the server replies "ok", and
                                // only in name mode, so passwords are never stored here.
                                pref.edit().putString("name", value1).putString("famil", value2).commit();
                            }
                            ToastHelper.showToast(Profile.this, getString(R.string.saved));
                            finish();
                        } else if (result.contains("@@")) {
                            ToastHelper.showToast(Profile.this, result.replace("@@", ""));
                        } else {
                            ToastHelper.showToast(Profile.this, getString(R.string.problem));
                        }
                    }
                }, true, Profile.this, "", form.build().getEncodedQuery())
                        .execute(getString(R.string.url) + (forPass ? "/changePass.php?n=" : "/editProfile.php?n=") + n);
            }
        });
    }
}
