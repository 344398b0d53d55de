/*
 * Keeps the chosen city and forushah both in public fields and in the "settings" SharedPreferences
 * file. The constructor loads the stored values into the fields. Each save method updates the
 * fields and the file together, and commit writes synchronously before returning.
 */
package app.cart;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public String cityId = "0", cityName = "";
    public String forushahId = "0", forushahCat = "";
    private Context context;
    private SharedPreferences prefs;

    public SettingsStore(Context context) {
        this.context = context;
        loadSettings();
    }

    private void loadSettings() {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Before any save, cityId and forushahId read as "0", cityName as "" and forushahCat as
        // "0".
        cityId = prefs.getString("cityId", "0");
        cityName = prefs.getString("cityName", "");

        forushahId = prefs.getString("forushahId", "0");
        prefs.getString("forushahName", "0");
        forushahCat = prefs.getString("forushahCat", "0");
    }

    public void saveCity(String id, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        cityId = id;
        cityName = name;
        editor.putString("cityId", id);
        editor.putString("cityName", name);
        editor.commit();
    }

    public void saveForushah(String fId, String fName, String catName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        forushahId = fId;
        forushahCat = catName;
        editor.putString("forushahId", forushahId);
        editor.putString("forushahName", fName);
        editor.putString("forushahCat", forushahCat);
        editor.commit();
    }


}
