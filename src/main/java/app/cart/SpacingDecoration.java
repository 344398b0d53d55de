/*
 * Gives each RecyclerView item a gap of the given size on the left, right and bottom. Only the
 * item at position 0 also gets one on top, so neighbouring items are separated by one gap rather
 * than two.
 */
package app.cart;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        rect.left = spacing;
        rect.right = spacing;
        rect.bottom = spacing;
        if (recyclerView.getChildLayoutPosition(view) == 0) {
            rect.top = spacing;
        } else {
            rect.top = 0;
        }
    }
}
