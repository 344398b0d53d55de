package app.cart;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * A spinner (with an optional message) laid over the activity's content while loads run. Each
 * show(key) is ended by hide(key) with the same key; the spinner goes when none is left. It takes
 * no touches, so the screen stays usable.
 */
public class LoadingHelper {
    private final Activity activity;
    private final Set<String> pending = new HashSet<>();
    private LinearLayout overlay;
    private TextView messageView;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        pending.add(message);
        if (overlay == null) {
            overlay = new LinearLayout(activity);
            overlay.setOrientation(LinearLayout.VERTICAL);
            overlay.setGravity(Gravity.CENTER);
            overlay.addView(new ProgressBar(activity));
            messageView = new TextView(activity);
            messageView.setTextColor(Color.parseColor("#424242"));
            overlay.addView(messageView);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        messageView.setText(message);
        messageView.setVisibility(message.length() > 0 ? View.VISIBLE : View.GONE);
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide(String message) {
        pending.remove(message);
        if (overlay != null && pending.isEmpty()) {
            overlay.setVisibility(View.GONE);
        }
    }
}
