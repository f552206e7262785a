package popups

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.daldadex.R

/**
 * A small popup that shows a user's PIN next to the tapped view; a tap outside closes it.
 */
class PinPopup(context: Context, text: String) : PopupWindow(TextView(context).apply {
    this.text = text
    setPadding(20, 10, 20, 10)
    setBackgroundResource(R.drawable.rounded_corner_white_background)
}, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false) {

    init {
        isOutsideTouchable = true
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }
}
