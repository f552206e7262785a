/*
 * Fixes the creation sequence for subclasses. onCreate sets the content view from getLayoutResId,
 * locks portrait unless the tablet resource flag is set, fetches the shared CustomDataHolder and
 * creates both helpers. Only then does it call findViews, loadData, setupToolbar and startFlow in
 * that order, so each hook can use the views, the helpers and the work of the hooks before it. It
 * also offers a single progress dialog slot, a blank-string check and a readable app version.
 */
package com.daldadex.component.fragment.kotlin.base

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.settings.ActivityTracker
import app.settings.Navigator
import app.support.CustomDataHolder
import app.support.OrientationUtils
import app.support.ProgressDialogHelper

import com.daldadex.R

abstract class KLBaseActivity : AppCompatActivity() {
    abstract fun getLayoutResId(): Int
    abstract fun startFlow()
    abstract fun loadData()
    abstract fun setupToolbar()
    abstract fun findViews()

    var sessionHelper: ActivityTracker? = null
        private set
    var logoutHelper: Navigator? = null
        private set

    var appConfig: CustomDataHolder? = null
        private set

    /**
     * Holds only the dialog from the most recent showProgress call.
     */
    private var progressDialog: Dialog? = null
    fun initHelpers() {
        sessionHelper = ActivityTracker(this)
        logoutHelper = Navigator(this)
    }

    fun getAppVersion(): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28+ the result is versionName plus longVersionCode in parentheses, e.g.
                // "2.1 (45)"; older versions return just "2.1". An unknown package gives "".
                version = packageInfo.versionName + " (" + packageInfo.longVersionCode + ")"
            } else {
                version = packageInfo.versionName.toString()
            }
            version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    fun dismissProgress() {
        // Does nothing when no dialog was shown or it is already closed.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    fun isBlankString(str: String?): Boolean {
        // Only null and "" count as blank; "  " does not, unlike KLBaseFragment.isBlankText, which
        // trims first.
        return null == str || "" == str
    }

    fun showProgress(text: String?) {
        progressDialog = ProgressDialogHelper.showProgressDialog(this, text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        // R.bool.tablet is resolved from resource qualifiers, so only configurations that set it
        // true keep free rotation.
        if (!resources.getBoolean(R.bool.tablet)) {
            OrientationUtils.lockPortrait(this)
        }
        appConfig = CustomDataHolder.getInstance()
        // Helpers are created before the hooks run, so startFlow and navigation code can use
        // logoutHelper.
        initHelpers()
        findViews()
        loadData()
        setupToolbar()
        startFlow()
    }
}
