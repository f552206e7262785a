/*
 * Adds vertical gaps around RecyclerView items. The first item gets the gap above and below, the
 * rest only below, so every gap, outer ones included, is the same size.
 */
package adapters;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingItemDecoration(Context context, int spacing_dp) {
        // Converted from dp to pixels once: 8 dp at density 2.0 gives 16 px.
        this.spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                spacing_dp,
                context.getResources().getDisplayMetrics()
        );
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) // check if it's first item
            outRect.top = spacing;

        outRect.bottom = spacing;
    }
}
