package telbevik.net.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.AppConfig;
import app.cart.HttpGetTask;
import app.cart.NetworkUtils;
import app.cart.StringCallback;
import app.lists.BrandItem;
import app.lists.CityAdapter;
import app.shop.ShopUtils;

/**
 * The splash: loads the saved session, fetches the shop's settings and opens Home, or NoInternet
 * when offline or when the settings cannot be loaded. There is no splash delay, so the
 * "withoutWaiting" extra of Act_AppIntro needs no handling.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        loadSession();
        if (NetworkUtils.isConnected(this)) {
            if (getSharedPreferences("shinaweb", MODE_PRIVATE).getBoolean("appintro", true)) {
                loadAppIntro();
            } else {
                loadSettings();
            }
        } else {
            openNoInternet();
        }
    }

    /**
     * The keys are the ones ShopUtils.clearUserSession resets on logout.
     */
    private void loadSession() {
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        AppConfig.userId = preferences.getString("uid", "0");
        AppConfig.mobile = preferences.getString("mobile", "");
        AppConfig.loginNoPassValue = preferences.getString("p", "");
        AppConfig.isLoggedIn = !ShopUtils.getUserId(this).equals("0");
    }

    /**
     * The first start shows the intro slides; Act_AppIntro marks them seen and comes back here.
     */
    private void loadAppIntro() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    loadSettings();
                } else {
                    Intent intent = new Intent(MainActivity.this, Act_AppIntro.class);
                    intent.putExtra("appintro", result);
                    startActivity(intent);
                    finish();
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getAppIntro.php");
    }

    private void loadSettings() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    openNoInternet();
                } else {
                    saveSettings(MainActivity.this, result);
                    // In a multi-city build the city is chosen first; CityAdapter then opens Home.
                    if (ShopUtils.isMultiCityEnabled(MainActivity.this) && ShopUtils.getCityId(MainActivity.this).equals("0")) {
                        showCities();
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, Home.class);
                    intent.putExtra("idish", getIntent().getStringExtra("idish"));
                    startActivity(intent);
                    finish();
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getSettings.php?uid=" + ShopUtils.getUserId(this));
    }

    private void showCities() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                List<BrandItem> cities = ShopUtils.parseBrands(result);
                if (cities == null) {
                    openNoInternet();
                } else {
                    RecyclerView list = findViewById(R.id.rc_cities);
                    list.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    list.setAdapter(new CityAdapter(MainActivity.this, cities));
                    list.setVisibility(View.VISIBLE);
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getShahrha.php");
    }

    /**
     * Each value goes under the key ShopUtils reads it from: the switches as ints, the font and
     * the wallet balance as strings. Keys missing from the reply keep their stored value.
     */
    static void saveSettings(Context context, String result) {
        try {
            JSONObject settings = new JSONObject(result);
            SharedPreferences.Editor editor = context.getSharedPreferences("settings", MODE_PRIVATE).edit();
            for (String key : new String[]{"op_kifpul", "nemayeshgahi", "kharid_ba_sabtenam", "app_cat_like_digi", "details_instead_dialog"}) {
                if (settings.has(key)) {
                    editor.putInt(key, settings.optInt(key));
                }
            }
            for (String key : new String[]{"shared_font", "kif"}) {
                if (settings.has(key)) {
                    editor.putString(key, settings.optString(key));
                }
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openNoInternet() {
        Intent intent = new Intent(this, NoInternet.class);
        intent.putExtra("from", "fistActivity");
        intent.putExtra("idish", getIntent().getStringExtra("idish"));
        startActivity(intent);
        finish();
    }
}
