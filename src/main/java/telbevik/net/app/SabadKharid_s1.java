/*
 * Collects a guest's name, mobile number and address and checks them. It then hands them to
 * Sabad_Takmil as extras along with for=new; nothing is sent to the server here.
 */
package telbevik.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import app.cart.StepIndicator;
import app.cart.StepItem;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * Checkout for a guest (for=new): name, mobile and address, then Sabad_Takmil.
 */
public class SabadKharid_s1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabadkharid_s1);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.sabadkhrid));
        ShopUtils.updateCartBadge(this);
        new StepIndicator(this).setSteps(Arrays.asList(new StepItem(getString(R.string.sabadkhrid), 1),
                new StepItem(getString(R.string.step_address), 0), new StepItem(getString(R.string.step_takmil), -1)));
        findViewById(R.id.bt_s1_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((EditText) findViewById(R.id.et_s1_name)).getText().toString().trim();
                // The digits are converted by ShopUtils.toEnglishDigits before the checks, so the
                // 11-character rule counts the converted text.
                String mobile = ShopUtils.toEnglishDigits(((EditText) findViewById(R.id.et_s1_mobile)).getText().toString().trim());
                String address = ((EditText) findViewById(R.id.et_s1_address)).getText().toString().trim();
                // Checks stop at the first failure with one toast: a name of at least 3
                // characters, a mobile of exactly 11 characters for which isNotMobileNumber is
                // false, and an address of at least 5 characters.
                if (name.length() < 3) {
                    ToastHelper.showToast(SabadKharid_s1.this, getString(R.string.enter_name));
                } else if (mobile.length() != 11 || ShopUtils.isNotMobileNumber(mobile)) {
                    ToastHelper.showToast(SabadKharid_s1.this, getString(R.string.enter_mobile));
                } else if (address.length() < 5) {
                    ToastHelper.showToast(SabadKharid_s1.this, getString(R.string.enter_address));
                } else {
                    Intent intent = new Intent(SabadKharid_s1.this, Sabad_Takmil.class);
                    // Sabad_Takmil reads name, mobile and address through its extra helper;
                    // addressId is absent on this path, so it is sent empty.
                    intent.putExtra("for", "new");
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
            }
        });
    }
}
