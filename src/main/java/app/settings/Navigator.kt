/*
 * Starts the app's screens: login, passcode management, home and sign-up. Most launches go through
 * the context given at construction, but passcode management starts from the passed Activity so
 * that its result returns there. Home and sign-up add FLAG_ACTIVITY_CLEAR_TOP, so if the target
 * already runs in the task, the activities above it are finished.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.daldadex.HomeActivity
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity
import com.daldadex.passcodelock.PasscodeManagePasswordActivity

class Navigator(private val context: Context) {

    fun startLogin() {
        val intent = Intent(context, KLLoginActivity::class.java)
        this.context.startActivity(intent)
    }

    fun startPasscodeManage(activity: Activity) {
        val intent = Intent(context, PasscodeManagePasswordActivity::class.java)
        intent.putExtra("flow", "master")
        activity.startActivityForResult(intent, 111)
    }

    fun startHome(bundle: Bundle?) {
        val intent = Intent(context, HomeActivity::class.java)
        // Copies any extras the caller supplies; a null bundle starts home without extras.
        bundle?.let {
            intent.putExtras(it)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        this.context.startActivity(intent)
    }

    fun startSignUpFlow() {
        val intent = Intent(context, SignUpFlowActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        this.context.startActivity(intent)
    }
}
