package settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity

/**
 * The start of the app's flow: asks for the notification permission that check reminders need
 * (request 1001; KLLoginActivity closes when it is refused).
 */
class AppFlow(private val activity: KLLoginActivity) {

    fun start(host: KLLoginActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(host, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        }
    }
}
