/*
 * Builds an onboarding slide pager from a JSON string in the launch intent's "appintro" extra,
 * adding one image slide for each entry of its "contacts" array. Done and Skip both end in
 * openMainAndFinish, which records in the "shinaweb" preferences that the intro was shown, then
 * starts MainActivity with a "withoutWaiting" extra and closes this screen.
 */
package telbevik.net.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.ImageSlide;

public class Act_AppIntro extends AppIntro {

    /**
     * commit() writes synchronously, so the cleared "appintro" flag is stored before MainActivity
     * starts. finish() takes the intro off the back stack, so Back from the main screen does not
     * return here.
     */
    private void openMainAndFinish() {
        SharedPreferences.Editor editor = getSharedPreferences("shinaweb", MODE_PRIVATE).edit();
        editor.putBoolean("appintro", false);
        editor.commit();
        Intent intent = new Intent(Act_AppIntro.this, MainActivity.class);
        intent.putExtra("withoutWaiting", "true");
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        JSONArray jsonArray;
        if (bundle != null) {
            try {
                // A malformed string throws JSONException, which is caught below; no slides are
                // added, but the bar colours and button texts are still set.
                JSONObject jsonObject = new JSONObject(bundle.getString("appintro"));
                jsonArray = jsonObject.optJSONArray("contacts");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject introObject = jsonArray.optJSONObject(i);
                        Fragment slide = new ImageSlide();
                        Bundle args = new Bundle();
                        // Each slide gets its position as "p1", "p2", … and the entry's "img"
                        // value under a matching key. For example, the third entry (i = 2) gets
                        // img "p3" and key "src3". optString gives "" when "img" is absent.
                        args.putString("img", "p" + (i + 1));
                        args.putString("src" + (i + 1), introObject.optString("img"));
                        slide.setArguments(args);
                        addSlide(slide);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSeparatorColor(Color.GRAY);
        setSkipText("رد کردن");
        setDoneText("شروع");
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        openMainAndFinish();
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        openMainAndFinish();
    }

}
