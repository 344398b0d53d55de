/*
 * Renders a horizontal row of step views, one per StepItem, into the activity's step container,
 * then scrolls to its right end. The views are looked up once in the constructor, so the
 * activity's layout must already be set.
 */
package app.cart;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import telbevik.net.app.R;

public class StepIndicator {
    private HorizontalScrollView scroller;
    private LinearLayout container;
    private Activity activity;

    public StepIndicator(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        container = activity.findViewById(R.id.step_ln_hor);
        scroller = activity.findViewById(R.id.step_horscroll);
    }

    public void setSteps(List<StepItem> dataset) {
        LayoutInflater inf = activity.getLayoutInflater();

        // setSteps only appends, so calling it twice shows both sets.
        for (int i = 0; i < dataset.size(); i++) {
            View row = inf.inflate(R.layout.step_lns, null);
            TextView name = row.findViewById(R.id.tv_step_name);
            name.setText(dataset.get(i).getName());
            int state = dataset.get(i).getState();
            ImageView stateimg = row.findViewById(R.id.img_step);
            // States 1, 0 and -1 select the stepview_tick, stepview_untick and stepview_empty
            // drawables; any other value keeps the layout's default image.
            if (state == 1) {
                stateimg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.stepview_tick));
            } else if (state == 0) {
                stateimg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.stepview_untick));
            } else if (state == -1) {
                stateimg.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.stepview_empty));
            }

            container.addView(row);
        }
        // The scroll is posted so that it runs after the new rows are laid out.
        scroller.post(new Runnable() {
            @Override
            public void run() {
                scroller.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }
}
