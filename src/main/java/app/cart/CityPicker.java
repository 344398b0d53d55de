/*
 * Fetches the city list from the server and shows it in a ListDialog, with the stored city name
 * passed as the selected value. Tapping a row saves that city's id and name to SettingsStore and
 * opens Home. The constructor sends the request at once. The cities field is filled only inside
 * the reply callback, so showCityChooser and the tap handler both run after it is set.
 */
package app.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.List;

import app.lists.BrandItem;
import app.shop.ShopUtils;
import telbevik.net.app.Home;
import telbevik.net.app.R;

public class CityPicker {
    private List<BrandItem> cities;
    private Activity activity;

    public CityPicker(Activity activity) {
        this.activity = activity;
        loadCities();
    }

    private void loadCities() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String res) {

                // The literal reply "errordade" is treated as a failure. Any other reply is parsed
                // as the city list, and a null parse result shows nothing.
                if (res.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problem));
                } else {
                    cities = ShopUtils.parseBrands(res);
                    if (cities != null)
                        showCityChooser();
                }
            }
        }, Boolean.TRUE, activity, "").execute(activity.getString(R.string.url) + "/getShahrha.php");
    }

    private void showCityChooser() {
        // Names are copied in list order, so the position ListDialog reports maps to the same
        // BrandItem; for example, tapping row 2 picks cities.get(2).
        String[] cityNames = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityNames[i] = cities.get(i).getName();
        }
        String title = activity.getString(R.string.choose_city);
        Drawable icon = activity.getResources().getDrawable(R.drawable.iran_map);
        SettingsStore settingsStore = new SettingsStore(activity);
        new ListDialog(new StringCallback() {
            @Override
            public void onResult(String res) {
                BrandItem item = cities.get(Integer.parseInt(res));
                new SettingsStore(activity).saveCity(item.getId(), item.getName());
                Intent intent = new Intent(activity, Home.class);
                activity.startActivity(intent);
            }
        }, activity, cityNames, icon, title, settingsStore.cityName);
    }
}
