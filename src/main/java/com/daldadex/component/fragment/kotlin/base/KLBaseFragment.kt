package com.daldadex.component.fragment.kotlin.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.settings.PreferenceStore
import app.session.SessionStore
import app.support.ProgressDialogHelper
import app.survey.NavigationCustomMenuItem as NavigationMenuItem

import com.daldadex.HomeActivity
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity
import com.daldadex.repository.models.UserData

/**
 * Inflates getLayoutResId(), then onViewCreated runs bindViews, setupViews, setupListeners,
 * setupObservers and onViewRestored in that fixed order.
 */
open abstract class KLBaseFragment() : Fragment() {

    private lateinit var fragmentView: View
    private var loadingDialog: Dialog? = null
    var navigationHelper: PreferenceStore? = null
        private set

    var lastActionTime: Long = 0

    /**
     * Set to true in onStart, false in onStop.
     */
    private var isResumed = false

    val debounceDelay: Long = 300

    abstract fun getLayoutResId(): Int
    abstract fun bindViews(view: View)
    abstract fun setupViews()
    abstract fun setupListeners()
    abstract fun setupObservers()
    open fun onViewRestored(savedInstanceState: Bundle?) {}
    open fun onErrorMessage(message: String) {
    }

    /**
     * True between onStart and onStop, not between onResume and onPause.
     */
    val isFragmentResumed: Boolean
        get() = isResumed

    override fun onStart() {
        super.onStart()
        isResumed = true
    }

    override fun onStop() {
        super.onStop()
        isResumed = false
        // Called after every stop. It is empty here.
        onPaused()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentView = inflater.inflate(getLayoutResId(), container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays null if the fragment is not attached to an activity.
        navigationHelper = activity?.let { PreferenceStore.fromContext(it) }
        bindViews(view)
        setupViews()
        setupListeners()
        setupObservers()
        // Runs last, after views and listeners exist. savedInstanceState is null on first
        // creation.
        onViewRestored(savedInstanceState)
    }

    fun onPaused() {
    }

    /**
     * Requires the host to be HomeActivity, or the cast throws.
     */
    fun navigateToFragment(fragment: Fragment, tag: String?) {
        (activity as HomeActivity).showFragment(fragment, tag, true)
    }

    fun clearBackStack() {
        if (activity != null) {
            val fm = requireActivity().supportFragmentManager
            // Pops only the top entry, synchronously.
            fm.popBackStackImmediate()
        }
    }

    /**
     * Only hides the keyboard, and only in HomeActivity or SignUpFlowActivity. It pops nothing.
     */
    fun goBack() {
        if (activity is HomeActivity) {
            (activity as HomeActivity).hideKeyboard()
        } else if (activity is SignUpFlowActivity) {
            (activity as SignUpFlowActivity).hideKeyboard()
        }
    }

    val businessIdOrEmpty: String
        get() {
            val userData: UserData? = SessionStore.requireInstance().getUserData()
            val businessId: String = userData?.businessId ?: ""
            // Returns "" when there is no user data or the id is blank or whitespace.
            return if (userData == null || businessId.isBlank()) "" else businessId
        }

    /**
     * Does nothing when detached or finishing. Clearing the reference makes repeated calls no-ops.
     */
    fun dismissLoading() {
        if (activity != null && !requireActivity().isFinishing) {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
                loadingDialog = null
            }
        }
    }

    fun hasText(editText: EditText): Boolean {
        val currentText: String = editText.getText().toString()
        // Whitespace-only text counts as text here.
        return currentText != ""
    }

    fun isBlankText(text: String?): Boolean {
        if (text != null) {
            // Trims every char up to ' ' (controls and space), so null, empty and whitespace-only
            // all count as blank.
            if (text.trim { it <= ' ' } != "") {
                return false
            }
        }
        return true
    }

    fun setHomeNavVisible(refresh: Boolean) {
        if (activity != null && activity is HomeActivity) {
            (activity as HomeActivity).refreshMenusAndPrompt(refresh)
        }
    }

    /**
     * Requires the host to be HomeActivity. Order: bump the counter, refresh menus, pop the top
     * entry, then navigate to the static "home" item.
     */
    fun goToHome() {
        if (activity == null) {
            return
        }
        val item = NavigationMenuItem()
        item.view = "home"
        item.type = "static"
        PreferenceStore.fromContext(requireActivity()).incrementCheckSuccess()
        setHomeNavVisible(true)
        // Popping this fragment's entry detaches it, so the activity is taken beforehand.
        val home = requireActivity() as HomeActivity
        clearBackStack()
        home.navigateToMenu(item, false, null)
    }

    fun showLoading(msg: String?) {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            // Dismisses the previous dialog before replacing it, so this fragment never leaves an
            // orphaned one.
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
            }
            loadingDialog = ProgressDialogHelper.showProgressDialog(activity, msg)
        }
    }

    fun showError(error: String?) {
        // Blank errors are skipped. The toast style depends on the host, and other hosts show
        // nothing.
        if (!isBlankText(error)) {
            val act: FragmentActivity? = activity
            if (act is HomeActivity) {
                act.showShortToast(error)
            } else if (act is KLLoginActivity) {
                act.showToast(error)
            } else if (act is SignUpFlowActivity) {
                act.showToast(error)
            }
        }
    }

    fun showHomeError(error: String?) {
        val act: FragmentActivity? = activity
        // Only HomeActivity shows it, as a long toast.
        if (act is HomeActivity) {
            if (!isBlankText(error)) {
                act.showLongToast(error)
            }
        }
    }

    companion object {
        /**
         * Static flag shared across fragment instances.
         */
        @JvmField
        var sPendingRefresh: Boolean = false
    }
}
