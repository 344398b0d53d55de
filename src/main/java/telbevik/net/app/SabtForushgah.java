/*
 * Runs a store registration form: on creation it binds and styles the fields, then fetches the
 * category list and seller rules with a GET request, filling the type spinner and the rules text.
 * The map button saves a chosen position into the latitude and longitude fields. On submit the
 * form checks the rules checkbox and the spinner, folds the optional registration fields into the
 * description, and posts everything as an encoded query. The server's reply string chooses between
 * a toast and a confirmation dialog that opens Home.
 */
package telbevik.net.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ShopUtils;

import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.LocationSelectedListener;
import app.cart.MapLocationDialog;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class SabtForushgah extends AppCompatActivity {

    Spinner spinnerType;
    EditText etName;
    EditText etFamilyName;

    EditText etCity;
    EditText etAddress;
    EditText etTel;
    EditText etDescription;
    Button btSubmit;

    TextInputLayout lnName;
    TextInputLayout lnFamilyName;

    TextInputLayout lnCity;
    TextInputLayout lnAddress;
    TextInputLayout lnTel;
    TextInputLayout lnDescription;

    /**
     * Holds category ids in step with the spinner rows, so the spinner's selected position is also
     * an index into this list.
     */
    private ArrayList<String> catIds;
    Typeface typeface;

    /**
     * Stay 0 until a map location is picked, and are sent as 0 if none is.
     */
    double latitude = 0;
    double longitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_sabt_forusghah);

        initViews();

        loadCategories();
    }

    private void initViews() {
        catIds = new ArrayList<>();
        typeface = ShopUtils.getAppTypeface(this);
        final CheckBox chkRules = findViewById(R.id.chk_sabtforushgah_rules);

View btLocation = findViewById(R.id.bt_sabtforushgah_choose_location_on_map);
btLocation.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // Runtime permission checks exist only from API 23; older devices grant location at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks only for fine location, and only when neither location permission is held;
                // the request does not block, so the map dialog below opens anyway.
                ActivityCompat.requestPermissions(SabtForushgah.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }

        // The listener writes the picked point into the activity fields that submitForm later
        // sends.
        new MapLocationDialog(new LocationSelectedListener() {
            @Override
            public void onLocationSelected(Double lat, Double lng) {
                latitude = lat;
                longitude = lng;
                ToastHelper.showToast(SabtForushgah.this, getString(R.string.location_fixed));

            }
        }, SabtForushgah.this);

    }
});
        etName = findViewById(R.id.et_name);
        etFamilyName = findViewById(R.id.et_namefamil);

        etCity = findViewById(R.id.et_shahr);
        etAddress = findViewById(R.id.et_address);
        etTel = findViewById(R.id.et_tel);
        etDescription = findViewById(R.id.et_tozihat);

        lnFamilyName = findViewById(R.id.ln_namefamil);
        lnName = findViewById(R.id.ln_name);

        lnCity = findViewById(R.id.ln_shahr);
        lnAddress = findViewById(R.id.ln_address);
        lnTel = findViewById(R.id.ln_tel);
        lnDescription = findViewById(R.id.ln_tozihat);

        btSubmit = findViewById(R.id.bt_submit);

        spinnerType = findViewById(R.id.noe);

        // Both the inputs and their TextInputLayout wrappers get the app typeface, since the
        // wrapper draws the floating hint.
        etFamilyName.setTypeface(typeface);
        etName.setTypeface(typeface);

        etCity.setTypeface(typeface);
        etAddress.setTypeface(typeface);
        etTel.setTypeface(typeface);
        etDescription.setTypeface(typeface);

        lnFamilyName.setTypeface(typeface);
        lnName.setTypeface(typeface);

        lnCity.setTypeface(typeface);
        lnAddress.setTypeface(typeface);
        lnTel.setTypeface(typeface);
        lnDescription.setTypeface(typeface);

        btSubmit.setTypeface(typeface);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void loadCategories(){
        // Gives a 10-digit value from 1000000000 to 9999999999, for example Math.random() of 0.5
        // gives 4500000000 + 1000000000 = 5500000000, so each request URL carries a different n.
        long randomn = ((long) Math.floor(Math.random() * 9000000000L)) + 1000000000L;

        HttpGetTask task = new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String s) {
                // "errordade" is the failure text passed to the callback; any other text is parsed
                // as JSON.
                if (s.equals("errordade"))
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                else{
                    try {
                        JSONObject json = new JSONObject(s);
                        // When "contacts" is missing, the spinner gets no adapter; its selected
                        // position then stays below zero, which submitForm rejects.
                        JSONArray jArray = json.optJSONArray("contacts");
                        if(jArray != null){
                            // first entry is the placeholder with an empty category id
                            String[] strings = new String[jArray.length() + 1];
                            strings[0] = getString(R.string.store_type);
                            // Index 0 of catIds lines up with the label row, so picking that row
                            // sends an empty catId.
                            catIds.add("");
                            for(int i = 0; i < jArray.length(); i++){
                                JSONObject c = jArray.optJSONObject(i);
                                strings[i + 1] = c.optString("name");
                                catIds.add(c.optString("id"));
                            }

                            spinnerType.setAdapter(new ArrayAdapter<String>(SabtForushgah.this, R.layout.simple_spinner, strings));
                        }

                        // The rules text is set even when the category array is absent, using an
                        // empty string if "sellerRules" is missing.
                        TextView tvSellerRules = findViewById(R.id.tv_sabtforushgah_rules);
                        tvSellerRules.setText(Html.fromHtml(json.optString("sellerRules")));

                    } catch (JSONException e) {
                        // A parse failure leaves both the spinner and the rules text as they were,
                        // and shows no toast.
                        e.printStackTrace();
                    }
                }
            }
        }, false, this, "");

        task.execute(getString(R.string.url) + "/getMainCats.php?n=" + randomn);
    }

    private void submitForm() {
        // The seller rules must be accepted, and a type chosen from a list that loaded.
        if (!((CheckBox) findViewById(R.id.chk_sabtforushgah_rules)).isChecked()) {
            ToastHelper.showToast(this, getString(R.string.accept_seller_rules));
            return;
        }
        // With no adapter or no rows, the spinner reports -1, so this stops the catIds lookup
        // below from failing.
        if (spinnerType.getSelectedItemPosition() < 0) {
            ToastHelper.showToast(this, getString(R.string.problemload));
            return;
        }
        // optional fields are appended as labelled lines to the description
        String register = "";
        EditText et_senfi= findViewById(R.id.et_senfi);

        String s=et_senfi.getText().toString();
       // Each filled field adds one labelled line, so two filled fields give two lines ending in
       // "\n" and an empty field adds nothing.
       if(s.length()>0)register="شناسه صنفی : "+s+"\n";

        et_senfi= findViewById(R.id.et_birthdate);
         s=et_senfi.getText().toString();
        if(s.length()>0)register+="تاریخ تولد : "+s+"\n";


        et_senfi= findViewById(R.id.et_codemeli);
         s=et_senfi.getText().toString();
        if(s.length()>0)register+="کدملی : "+s+"\n";

        et_senfi= findViewById(R.id.et_shomarejavaz);
         s=et_senfi.getText().toString();
        if(s.length()>0)register+="شماره جواز کسب : "+s+"\n";

        et_senfi= findViewById(R.id.et_codeposti);
         s=et_senfi.getText().toString();
        if(s.length()>0)register+="کدپستی : "+s+"\n";

        et_senfi= findViewById(R.id.et_expire_javaz);
         s=et_senfi.getText().toString();
        if(s.length()>0)register+="تاریخ انقضاء جواز کسب : "+s+"\n";


        // The builder percent-encodes every value, so getEncodedQuery yields a form body like
        // "namefamil=...&name=...".
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("namefamil", etFamilyName.getText().toString())
                .appendQueryParameter("name", etName.getText().toString())
                .appendQueryParameter("catId", catIds.get(spinnerType.getSelectedItemPosition()))
                .appendQueryParameter("shahr", etCity.getText().toString())
                .appendQueryParameter("address", etAddress.getText().toString())
                .appendQueryParameter("tel", etTel.getText().toString())
                .appendQueryParameter("noe", spinnerType.getSelectedItem().toString())
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .appendQueryParameter("tozihat", register+"\n"+etDescription.getText().toString());

        long randomn = ((long) Math.floor(Math.random() * 9000000000L)) + 1000000000L;

        // The encoded query is handed to HttpPostTask below as the request body.
        String query = builder.build().getEncodedQuery();

        HttpPostTask httpPostTask = new HttpPostTask(new StringCallback() {
            @Override
            public void onResult(String s) {
                // The reply is matched in order: the failure text, "ok", "err", then any text
                // containing "@@"; any other reply shows nothing.
                if(s.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                }else if(s.equals("ok")){
                    MessageDialog dialog = new MessageDialog(SabtForushgah.this, "", getString(R.string.req_submitted_will_be_checked_in_48_hours));
                    dialog.setStyle(MessageDialog.COLOR_ERROR);
                    dialog.setListener(new ActionListener() {
                        @Override
                        public void onAction(int actionType) {
                            // Only action type 1 closes the dialog and opens Home; other actions
                            // leave it open.
                            if(actionType == 1) {
                                dialog.dismiss();
                                startActivity(new Intent(SabtForushgah.this, Home.class));
                            }
                        }
                    });
                    dialog.show();
                }else if(s.equals("err")){
                    ToastHelper.showToast(SabtForushgah.this, getString(R.string.problem));
                }else if(s.contains("@@")){
                    // The server's own message is shown with its "@@" markers removed.
                    ToastHelper.showToast(SabtForushgah.this, s.replace("@@", ""));
                }
            }
        }, true, this, "", query);

        // Uses the same random n scheme as the category request.
        httpPostTask.execute(getString(R.string.url) + "getSabtForushgah.php?n=" + randomn);
    }
}
