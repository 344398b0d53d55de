/*
 * Gets a picture from the camera or the gallery, shrinks and JPEG-encodes it, and holds it as
 * Base64 text in picture while showing it in the preview. Submit stores that text and the typed
 * description on the cart row named by the id extra through CartDatabase.updateRequestPicture. It
 * then opens Home with for=1 and closes. Submitting before a picture has arrived shows a toast
 * instead.
 */
package telbevik.net.app.Util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.cart.CartDatabase;
import app.cart.ToastHelper;
import app.shop.ShopUtils;
import telbevik.net.app.Home;
import telbevik.net.app.R;

/**
 * A picture of what is wanted for one cart row (extra "id"), taken with the camera or chosen from the
 * gallery; it is kept Base64 on that row, which then shows it.
 */
public class ReqPic extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult which source replied.
     */
    private static final int CAMERA = 1, GALLERY = 2;
    /**
     * Empty until onActivityResult succeeds; the submit check relies on that.
     */
    private String picture = "";
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reqpic);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.request_picture));
        ShopUtils.updateCartBadge(this);
        preview = findViewById(R.id.img_reqpic);
        findViewById(R.id.bt_reqpic_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no output location given, the camera app returns only a small bitmap in the
                // data extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
            }
        });
        findViewById(R.id.bt_reqpic_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY);
            }
        });
        findViewById(R.id.bt_reqpic_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picture.length() == 0) {
                    ToastHelper.showToast(ReqPic.this, getString(R.string.choose_picture));
                    return;
                }
                CartDatabase db = new CartDatabase(ReqPic.this).open();
                // The description is stored untrimmed.
                db.updateRequestPicture(getIntent().getStringExtra("id"), picture,
                        ((EditText) findViewById(R.id.et_reqpic_tozih)).getText().toString());
                Intent intent = new Intent(ReqPic.this, Home.class);
                // for is passed as an int extra, not a string.
                intent.putExtra("for", 1);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply without data changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        Bitmap bitmap = null;
        try {
            if (requestCode == CAMERA) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            ToastHelper.showToast(this, getString(R.string.problemload));
            return;
        }
        // at most 600 px a side, so the row keeps a small text
        float scale = Math.min(1f, 600f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // For example 1200×800 gives scale 0.5 and 600×400, while 300×200 keeps scale 1. The
        // max(1, ...) keeps a side from reaching 0 on very thin images, so 3000×2 becomes 600×1.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; Base64.DEFAULT breaks the encoded text into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        picture = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        preview.setImageBitmap(bitmap);
    }
}
