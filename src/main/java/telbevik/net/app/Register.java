package telbevik.net.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Creates an account with name, family name, mobile and password (register.php), then signs in as
 * Login does.
 */
public class Register extends Login {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Login's screen, with the name fields shown
        super.onCreate(savedInstanceState);
        page = "/register.php";
        ((TextView) findViewById(R.id.title_toolbar)).setText(R.string.register);
        ((Button) findViewById(R.id.bt_login)).setText(R.string.register);
        findViewById(R.id.ln_login_names).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_login_other).setVisibility(View.GONE);
    }

    @Override
    Uri.Builder form() {
        return new Uri.Builder()
                .appendQueryParameter("name", ((EditText) findViewById(R.id.et_login_name)).getText().toString().trim())
                .appendQueryParameter("famil", ((EditText) findViewById(R.id.et_login_famil)).getText().toString().trim());
    }
}
