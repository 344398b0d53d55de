package telbevik.net.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * Creates an account with name, family name, mobile and password (register.php), then signs in as
 * Login does.
 */
public class Register extends Login {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Login's screen, with the name fields shown
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_toolbar)).setText(R.string.register);
        findViewById(R.id.ln_login_names).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_login_other).setVisibility(View.GONE);
        final EditText nameInput = findViewById(R.id.et_login_name), familInput = findViewById(R.id.et_login_famil);
        ((Button) findViewById(R.id.bt_login)).setText(R.string.register);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = ShopUtils.toEnglishDigits(mobileInput.getText().toString().trim());
                if (nameInput.getText().toString().trim().length() < 2 || familInput.getText().toString().trim().length() < 2) {
                    ToastHelper.showToast(Register.this, getString(R.string.enter_name));
                } else if (mobile.length() != 11 || ShopUtils.isNotMobileNumber(mobile)) {
                    ToastHelper.showToast(Register.this, getString(R.string.wrong_mobile));
                } else if (passInput.getText().length() < 4) {
                    ToastHelper.showToast(Register.this, getString(R.string.short_password));
                } else {
                    send(Register.this, "/register.php", new Uri.Builder()
                            .appendQueryParameter("name", nameInput.getText().toString().trim())
                            .appendQueryParameter("famil", familInput.getText().toString().trim())
                            .appendQueryParameter("mobile", mobile)
                            .appendQueryParameter("pass", passInput.getText().toString()));
                }
            }
        });
    }
}
