/*
 * Sets the status bar and header, then fetches the category's posts with one HttpGetTask request
 * and builds a row view for each post by hand in a LinearLayout instead of using an adapter. The
 * reply is parsed with ShopUtils.parseCategories, so each post arrives as a CategoryItem. The
 * reply "errordade" shows a load-failure toast and adds no rows.
 */
package telbevik.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.cart.HttpGetTask;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.CategoryItem;
import app.shop.ShopUtils;

/**
 * The posts of one blog category (extras id, onvan), in the rows of the category list; a post
 * opens Blog_Details.
 */
public class Blog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blog);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getIntent().getStringExtra("onvan"));

        // final so the callback can add rows to it.
        final LinearLayout list = findViewById(R.id.ln_blog);
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Blog.this, getString(R.string.problemload));
                    return;
                }
                for (final CategoryItem post : ShopUtils.parseCategories(result)) {
                    View row = getLayoutInflater().inflate(R.layout.item_blogcats, list, false);
                    ((TextView) row.findViewById(R.id.tv_itemblog_onvan)).setText(post.getTitle());
                    // Image names of five characters or fewer are treated as no image: "a.jpg" is
                    // skipped while "ab.jpg" is loaded, and a skipped row keeps the layout's own
                    // picture.
                    if (post.getImage().length() > 5) {
                        Glide.with(Blog.this).load(getString(R.string.url) + "NewsPictures/" + post.getImage())
                                .centerCrop().into((ImageView) row.findViewById(R.id.img_itemblog_cat));
                    }
                    // post is final per loop pass, so each row's handler opens its own post.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Blog.this, Blog_Details.class);
                            // Blog_Details gets the post's id, title and image name as the extras
                            // id, onvan and img.
                            intent.putExtra("id", post.getId());
                            intent.putExtra("onvan", post.getTitle());
                            intent.putExtra("img", post.getImage());
                            startActivity(intent);
                        }
                    });
                    // Rows are appended in the order of the reply.
                    list.addView(row);
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "/getBlog.php?catId=" + getIntent().getStringExtra("id"));
    }
}
