/*
 * Shows a rating prompt, posts the chosen rating to the API and then routes the user to either the
 * Play Store or a support dialog. showReviewIfEligible reads a stored count and opens the dialog
 * only at fixed milestones. The dialog's controls are wired to companion functions:
 * bindRatingChange reveals and relabels the send button, dismissAlert closes the dialog, and
 * submitRating posts and branches. Both submitRating and bindRatingChange use the same threshold,
 * rating above 3, so the button label always matches the action taken.
 */
package app.support

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRatingBar
import api.callback.ApiCallback
import app.settings.PreferenceStore
import com.daldadex.HomeActivity
import com.daldadex.R
import com.daldadex.repository.requestmodels.AppReviewRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import com.android.volley.VolleyError as ApiError

/**
 * Manages app review prompts.
 */
class AppReviewManager {

    /**
     * Log tag for this class; the companion callbacks reach it through the instance passed to
     * them.
     */
    var tag = "APPREVIEW"

    /**
     * Check if we should show the app review dialog and show it.
     * @param activity Activity context
     */
    fun showReviewIfEligible(activity: Activity) {
        val count = PreferenceStore.fromContext(activity).getCheckSuccess()
        // The count must equal a milestone exactly: 40 shows the dialog, while 41 or 39 shows
        // nothing.
        if (listOf(40, 70, 100, 130, 150).contains(count)) {
            showReviewDialog(activity)
        }
    }

    /**
     * Show the app review dialog.
     */
    fun showReviewDialog(activity: Activity) {
        // The review counter is bumped as soon as the dialog is built, so it counts even if the
        // user then taps Later.
        PreferenceStore.fromContext(activity).incrementAppReview()
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_app_review, null)

        val ratingBar = dialogView.findViewById<AppCompatRatingBar>(R.id.rating_bar)
        val buttonLayout = dialogView.findViewById<LinearLayout>(R.id.dialog_review_button_layout)
        val sendButton = dialogView.findViewById<Button>(R.id.send_button)
        val laterButton = dialogView.findViewById<Button>(R.id.later_button)

        alertDialogBuilder.setView(dialogView)
        val alertDialog = alertDialogBuilder.create()
        // With no back or outside-tap dismissal, only Later or Send can close the dialog.
        alertDialog.setCancelable(false)

        // The button row stays hidden until the first rating change, so Send cannot be pressed
        // before a rating is chosen.
        ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            bindRatingChange(sendButton, buttonLayout, ratingBar, rating, fromUser)
        }

        laterButton.setOnClickListener { dismissAlert(alertDialog, it) }

        sendButton.setOnClickListener {
            submitRating(activity, ratingBar, this, alertDialog, it)
        }

        alertDialog.show()
    }

    /**
     * Open Play Store for app review.
     */
    fun openMarket(activity: Activity) {
        val packageName = activity.packageName
        Log.d(tag, "openMarket: $packageName")
        // The market scheme targets the store app; the catch below falls back to the web listing
        // when nothing handles it.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store out of this app's back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }

    /** Hands a rating of 3 or less over to the home screen. */
    fun refreshHome(activity: Activity?) {
        // For any other activity, or null, nothing happens.
        if (activity is HomeActivity) {
            activity.showSupportDialog()
        }
    }

    companion object {
        /**
         * One shared instance is handed out by getInstance.
         */
        private val instance = AppReviewManager()
        fun getInstance(): AppReviewManager = instance

        fun bindRatingChange(
            sendButton: Button,
            buttonLayout: LinearLayout,
            ratingBar: RatingBar,
            rating: Float,
            fromUser: Boolean
        ) {
            // A rating of 3.5 or more gives the store label, while 3.0 gives the feedback label,
            // matching the branch in submitRating.
            sendButton.text = if (rating > 3) "Review on Play Store" else "Give feedback"
            buttonLayout.visibility = View.VISIBLE
        }

        fun dismissAlert(alertDialog: androidx.appcompat.app.AlertDialog, view: View) {
            alertDialog.dismiss()
        }

        fun submitRating(
            activity: Activity,
            ratingBar: AppCompatRatingBar,
            instance: AppReviewManager,
            alertDialog: androidx.appcompat.app.AlertDialog,
            view: View
        ) {
            // Post the rating to the API
            val review = AppReviewRequestModel()
            review.locationId = PreferenceStore.fromContext(activity).locationId
            // toInt truncates, so a 4.5-star rating is sent as 4.
            review.rating = ratingBar.rating.toInt()

            // Both callbacks only log, so the outcome of the post does not change the navigation
            // below.
            MiscRepository.postAppReview(review, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    Log.d(instance.tag, "onSuccess: $response")
                }

                override fun onError(error: ApiError?, message: String) {
                    Log.d(instance.tag, "onError: $message")
                }
            })

            // Only a rating above 3 marks the review as done and opens the store; lower ratings go
            // to refreshHome.
            if (ratingBar.rating > 3) {
                PreferenceStore.fromContext(activity).setAppReviewDone(true)
                instance.openMarket(activity)
            } else {
                instance.refreshHome(activity)
            }

            alertDialog.dismiss()
        }
    }
}
