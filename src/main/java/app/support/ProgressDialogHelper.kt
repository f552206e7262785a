/*
 * Builds, shows and returns a non-cancelable, titleless progress dialog with a transparent window
 * and a message line. The caller owns the returned Dialog and must dismiss it.
 */
package app.support

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.daldadex.R

/**
 * Creates a simple progress dialog with custom layout.
 */
@Suppress("DEPRECATION")
object ProgressDialogHelper {

    fun showProgressDialog(context: Context, progressMessage: String?): Dialog {
        val progressDialog = Dialog(context)
        // The title feature has to be requested before setContentView, or the framework throws.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.kl_custom_dialog_progress)
        val progressTextView = progressDialog.findViewById<TextView>(R.id.progress_tv)
        progressTextView.text = progressMessage
        val dialogWindow = progressDialog.window
        if (dialogWindow != null) {
            // A transparent background leaves only the custom layout visible.
            val backgroundDrawable = ColorDrawable(Color.TRANSPARENT)
            dialogWindow.setBackgroundDrawable(backgroundDrawable)
        }
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }
}
