/*
 * Loads one post from getBlogDetails.php by the "id" extra and fills in its title, its
 * HTML-rendered text and, when one is named, its picture from the NewsPictures folder. The toolbar
 * title comes from the "onvan" extra, so it shows before the post arrives.
 */
package telbevik.net.app;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;

/**
 * One blog post (extras id, onvan, img): its picture, title and text.
 */
public class Blog_Details extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog_details);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getIntent().getStringExtra("onvan"));

        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Any response that is not a JSON object, including an error string, lands in
                    // the catch and shows the problem-loading toast. Missing keys become empty
                    // strings through optString.
                    JSONObject post = new JSONObject(result);
                    ((TextView) findViewById(R.id.tv_blogdetails_onvan)).setText(post.optString("onvan"));
                    ((TextView) findViewById(R.id.tv_blogdetails_matn)).setText(Html.fromHtml(post.optString("matn")));
                    // Only image names longer than five characters are loaded; an empty or short
                    // value leaves the ImageView as the layout defines it. For example, "a.jpg"
                    // (five characters) is skipped and "ab.jpg" is loaded.
                    if (post.optString("img").length() > 5) {
                        Glide.with(Blog_Details.this).load(getString(R.string.url) + "NewsPictures/" + post.optString("img"))
                                .into((ImageView) findViewById(R.id.img_blogdetails));
                    }
                } catch (JSONException e) {
                    ToastHelper.showToast(Blog_Details.this, getString(R.string.problemload));
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "/getBlogDetails.php?id=" + getIntent().getStringExtra("id"));
    }
}
