/*
 * Helpers callable as static methods from Java. There are two AlertDialog builders and a device
 * label made from Build fields.
 */
package app.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import androidx.appcompat.app.AlertDialog

/**
 * Alert dialogs shown across the app, and the device name sent with requests.
 */
object DialogHelper {

    @JvmStatic
    fun showConfirmDialog(
        context: Context?, title: String, message: String?, negativeText: String, positiveText: String,
        negativeAction: DialogInterface.OnClickListener, positiveAction: DialogInterface.OnClickListener
    ) {
        // With a null context this returns before building anything, so no dialog appears; show
        // below does the same.
        AlertDialog.Builder(context ?: return)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeText, negativeAction)
            .setPositiveButton(positiveText, positiveAction)
            .show()
    }

    @JvmStatic
    fun show(context: Context?, title: String, message: String?, buttonText: String, action: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context ?: return)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(buttonText, action)
            .show()
    }

    /**
     * Joins manufacturer and model with one space, e.g. manufacturer "M" and model "X1" give "M
     * X1".
     */
    @JvmStatic
    fun getDeviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL
}
