/*
 * Shrinks the view it is attached to in a CoordinatorLayout so that it ends above a showing
 * Snackbar. The layout calls layoutDependsOn to pick Snackbar layouts as dependencies, then calls
 * onDependentViewChanged each time one moves. That call records the child's first nonzero height
 * in baseHeight, then sets the layout height to that base minus the part of the snackbar that is
 * showing.
 */
package com.daldadex.component.customview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpBehaviour extends CoordinatorLayout.Behavior<View> {

    // Constants
    public static final boolean isHoneycombOrLater =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    // Fields
    public int baseHeight;

    @SuppressLint("PrivateResource")
    public final void recordBaseHeight(View childView, View siblingView) {
        // only record the height once
        if (baseHeight == 0) {
            baseHeight = childView.getHeight();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // only react to snackbars
        return isHoneycombOrLater &&
                dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        recordBaseHeight(child, dependency);

        // how far the snackbar reaches upwards
        float depTranslationY = dependency.getTranslationY() - dependency.getHeight();

        // only let it move upwards
        float y = Math.min(0f, depTranslationY);
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.height = baseHeight + (int) y;
        child.setLayoutParams(layoutParams);
        return true;
    }
}
