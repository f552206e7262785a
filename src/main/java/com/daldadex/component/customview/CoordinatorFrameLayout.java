/*
 * FrameLayout whose constructors only delegate to the superclass. Its class annotation makes
 * CoordinatorLayout attach MoveUpBehaviour to it unless the layout names another behavior.
 */
package com.daldadex.component.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * FrameLayout that uses MoveUpBehaviour by default when placed inside a CoordinatorLayout.
 */
@CoordinatorLayout.DefaultBehavior(MoveUpBehaviour.class)
public class CoordinatorFrameLayout extends FrameLayout {

    public CoordinatorFrameLayout(Context context) {
        super(context);
    }

    public CoordinatorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
