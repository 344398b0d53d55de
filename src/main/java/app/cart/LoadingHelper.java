package app.cart;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over the activity's content while a list loads. It takes no touches, so the
 * screen stays usable.
 */
public class LoadingHelper {
    private final Activity activity;
    private ProgressBar overlay;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        if (overlay == null) {
            overlay = new ProgressBar(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide(String message) {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }
}
