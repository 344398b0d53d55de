/*
 * Loads the contact text and phone number from getAdminContactInfo.php with adminId 0 and shows
 * the text. The call button is wired only after the response parses, so it does nothing before
 * then or after a failed load.
 */
package telbevik.net.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * The shop's contact details (getAdminContactInfo.php of the shop's own admin, id 0) with a call
 * button that opens the dialer.
 */
public class Contactus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contactus);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getIntent().getStringExtra("onvan"));

        // A random double from 1000000000 to 9999999999. It is cast to long where it joins the
        // URL, since a double would print as "5.5E9" instead of "5500000000".
        double rand = Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Declared final so the click listener can read "tel" later, when tapped.
                    final JSONObject contact = new JSONObject(result);
                    ((TextView) findViewById(R.id.tv_contactus_info)).setText(contact.optString("info"));
                    findViewById(R.id.bt_contactus_call).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // ACTION_DIAL only puts the number into the dialer; the user still
                                // places the call. Any exception while starting it shows the
                                // no-phone-number toast.
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact.optString("tel"), null)));
                            } catch (Exception e) {
                                ToastHelper.showToast(Contactus.this, getString(R.string.no_phone_number_defined));
                            }
                        }
                    });
                } catch (JSONException e) {
                    ToastHelper.showToast(Contactus.this, getString(R.string.problemload));
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "/getAdminContactInfo.php?n=" + (long) rand + "&adminId=0");
    }
}
