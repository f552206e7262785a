package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daldadex.component.fragment.kotlin.KLViewLogFragment;

/**
 * Click listener that keeps the three texts, the two counters, the activity, the container and the
 * fragment given at construction, and forwards every click to KLViewLogFragment.selectLhaRange.
 */
public final class LogFragmentClickListener implements View.OnClickListener {
    public final TextView primaryText;

    public final TextView secondaryText;

    public final FragmentActivity activity;

    public final LinearLayout container;

    public final KLViewLogFragment logFragment;

    public final TextView countText;

    public final TextView totalText;

    public LogFragmentClickListener(TextView primaryText, TextView secondaryText, FragmentActivity activity, LinearLayout container, KLViewLogFragment logFragment, TextView countText, TextView totalText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.activity = activity;
        this.container = container;
        this.logFragment = logFragment;
        this.countText = countText;
        this.totalText = totalText;
    }

    @Override
    public final void onClick(View view) {
        // Arguments go in constructor order with the clicked view last, so the handler gets
        // everything without holding state itself.
        this.logFragment.selectLhaRange(this.primaryText, this.secondaryText, this.activity, this.container, this.countText, this.totalText, view);
    }
}
