/*
 * Turns a dialog the caller has already inflated into an image slideshow. The constructor reverses
 * the path list and adds a folder prefix to each path, then setup connects a ViewPager to
 * ImageSlideAdapter, wires the left and right arrows and shows the dialog full screen. The dialog
 * must already contain the pager and arrow views.
 */
package app.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import telbevik.net.app.R;

public class SlideshowDialog {
    private Activity activity;
    private String[] imagePaths;
    private ViewPager pager;
    private ImageSlideAdapter adapter;
    private Dialog dialog;

    public SlideshowDialog(Context activity, String[] imagePaths, Dialog dialog) {
        // The context must be an Activity; any other context throws a ClassCastException here.
        this.activity = (Activity) activity;
        this.dialog = dialog;
        this.imagePaths = new String[imagePaths.length];
        // reverse the order and prefix each image path with its folder
        int j = 0;
        for (int i = imagePaths.length - 1; i >= 0; i--) {
            // For example, ["a.jpg","b.jpg"] becomes ["Opitures/b.jpg","Opitures/a.jpg"].
            this.imagePaths[j] = "Opitures/" + imagePaths[i];
            j++;
        }
        setup();
    }

    private void setup() {
        pager = dialog.findViewById(R.id.vp_slideshow_navid);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position runs from -1 to 1 around the current page. A page at 0.5 turns -15
                // degrees about the Y axis, so neighbouring pages look like faces of a turning
                // cube.
                float rotation = 30 * position;
                page.setRotationY(rotation * -1);
            }
        });

        ImageView imageLeft = dialog.findViewById(R.id.img_slide_left);
        // Keeps the arrows drawn above the pager's pages so they stay visible and clickable.
        imageLeft.bringToFront();
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int prev = pager.getCurrentItem() - 1;
                // Stops at the first page; there is no wrap-around.
                if (prev >= 0) {
                    pager.setCurrentItem(prev);
                }
            }
        });

        ImageView imageRight = dialog.findViewById(R.id.img_slide_right);
        imageRight.bringToFront();
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int next = pager.getCurrentItem() + 1;
                // No upper check here; ViewPager keeps the index within its last page.
                pager.setCurrentItem(next);
            }
        });

        // A single image needs no arrows. An empty array keeps them, since the check is for
        // exactly one image.
        if (imagePaths.length == 1) {
            imageLeft.setVisibility(View.GONE);
            imageRight.setVisibility(View.GONE);
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        adapter = new ImageSlideAdapter(activity, imagePaths);
        pager.setAdapter(adapter);
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
