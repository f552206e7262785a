/*
 * Builds the app-update check request and shows the resulting update dialog. buildUpdateRequest
 * fills in fixed version and brand values plus the stored push token. showUpdateDialog hides empty
 * text fields, hides Later for mandatory updates and wires both buttons to companion handlers.
 * Those handlers always dismiss the dialog and then notify the UpdateDialogListener, onUpdate or
 * onLater, so the caller learns the choice.
 */
package app.support

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.settings.PreferenceStore
import com.daldadex.R
import com.daldadex.repository.requestmodels.UpdateRequestModel
import com.daldadex.repository.responsemodels.UpdateResponseModel
import listener.UpdateDialogListener

/**
 * Shows update dialogs.
 */
class UpdateDialogHelper {

    /**
     * Build the update request model.
     */
    fun buildUpdateRequest(activity: Activity?): UpdateRequestModel {
        val req = UpdateRequestModel()
        req.appVersion = "3.4.6"

        // The two literals differ, so oS is set to "android".
        if ("daldadex" == "amazon-daldadex") {
            req.oS = "android-amazon"
        } else {
            req.oS = "android"
        }

        req.versionCode = 159
        req.brand = "daldadex"

        // A null activity throws here.
        val fcmToken = PreferenceStore.fromContext(activity!!).getFcmToken()
        // When no token is stored, deviceToken keeps the model's default.
        if (fcmToken != null) {
            req.deviceToken = PreferenceStore.fromContext(activity).getFcmToken()
        }

        return req
    }

    /**
     * Show the update dialog with the given data.
     */
    fun showUpdateDialog(activity: Activity, data: UpdateResponseModel, updateDialogListener: UpdateDialogListener) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_update, null)
        val dialogUpdateNowButton = dialogView.findViewById<Button>(R.id.dialog_update_now_button)
        val dialogUpdateLaterButton = dialogView.findViewById<Button>(R.id.dialog_update_later_button)
        val dialogUpdateVersionText = dialogView.findViewById<TextView>(R.id.dialog_update_version)
        val dialogUpdateDetailsText = dialogView.findViewById<TextView>(R.id.dialog_update_details)

        // A null or empty text hides the field instead of showing a blank line.
        if (data.displayText != null && data.displayText != "") {
            dialogUpdateDetailsText.text = data.displayText
        } else {
            dialogUpdateDetailsText.visibility = View.GONE
        }

        if (data.latestVersion != null && data.latestVersion != "") {
            dialogUpdateVersionText.text = data.latestVersion
        } else {
            dialogUpdateVersionText.visibility = View.GONE
        }

        // A mandatory update hides Later, and the dialog cannot be cancelled, so Update now is the
        // only way out.
        if (data.isMandatory) {
            dialogUpdateLaterButton.visibility = View.GONE
        } else {
            dialogUpdateLaterButton.visibility = View.VISIBLE
        }

        builder.setCancelable(false)
        builder.setView(dialogView)
        // show creates and displays the dialog, and returns the instance the click handlers need
        // to dismiss it.
        val alertDialog = builder.show()

        dialogUpdateNowButton.setOnClickListener { onUpdateClick(activity, data, alertDialog, updateDialogListener, it) }
        dialogUpdateLaterButton.setOnClickListener { onLaterClick(alertDialog, updateDialogListener, it) }
    }

    companion object {
        fun onUpdateClick(
            activity: Activity,
            data: UpdateResponseModel,
            alertDialog: androidx.appcompat.app.AlertDialog,
            updateDialogListener: UpdateDialogListener,
            view: View
        ) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.link)))
            } catch (e: ActivityNotFoundException) {
                // If no app can open the given link, this falls back to the Play Store web
                // listing.
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.daldadex"))
                )
            } finally {
                // Because this is in finally, dismissal and onUpdate run even if starting an
                // activity fails.
                alertDialog.dismiss()
                updateDialogListener.onUpdate()
            }
        }

        fun onLaterClick(alertDialog: androidx.appcompat.app.AlertDialog, updateDialogListener: UpdateDialogListener, view: View) {
            alertDialog.dismiss()
            // The listener is told only after the dialog has been dismissed.
            updateDialogListener.onLater()
        }
    }

}
