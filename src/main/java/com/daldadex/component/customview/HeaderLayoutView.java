/*
 * Header view that inflates admin_log_header_layout into itself from each constructor, so it works
 * both when built in code and when inflated from XML; onFinishInflate only calls the superclass.
 */
package com.daldadex.component.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daldadex.R;

public class HeaderLayoutView extends RelativeLayout {


    public HeaderLayoutView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public HeaderLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public HeaderLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * The static View.inflate with this as the root attaches the inflated children directly to
     * this RelativeLayout.
     */
    public final void inflateLayout(Context context) {
        inflate(context, R.layout.admin_log_header_layout, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

}
