/*
 * Shows the last self sign-up screen: opening and closing timing grids, fridge, freezer and food
 * counts, and an account status line. Every value shown is read from the static signUpRequest held
 * by SignUpFlowActivity. The status text and font depend on AppConfig. The continue button sends
 * the user on to "login".
 */
package com.daldadex.component.fragment.kotlin.signup

import adapters.TimingAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.daldadex.R
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.SelfSignUpSaveResponse
import listeners.NavigationCallback
import app.session.SessionStore
import app.support.AppConfig

class SelfSignUpSummaryFragment : KLBaseFragment() {
    lateinit var openingGridView: GridView
    lateinit var closingGridView: GridView
    var openingAdapter: TimingAdapter? = null
    var closingAdapter: TimingAdapter? = null
    private var callback: NavigationCallback? = null
    lateinit var continueButton: Button
    lateinit var fridgeQuantity: TextView
    lateinit var freezerQuantity: TextView
    lateinit var foodQuantity: TextView
    lateinit var accountStatus: TextView
    lateinit var greenTick: ImageView
    private var saveResponse: SelfSignUpSaveResponse? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_signup_summary
    }

    companion object {
        @JvmStatic
        fun newInstance(callback: NavigationCallback?, saveResponse: SelfSignUpSaveResponse?): SelfSignUpSummaryFragment {
            val args = Bundle()
            // The callback and response are set as fields on the new instance, and the arguments
            // Bundle stays empty.
            val fragment = SelfSignUpSummaryFragment().apply {
                this.callback = callback
                this.saveResponse = saveResponse
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindViews(view: View) {
        openingGridView = view.findViewById(R.id.grid_view_opening)
        closingGridView = view.findViewById(R.id.grid_view_closing)
        continueButton = view.findViewById(R.id.continue_login_button)
        fridgeQuantity = view.findViewById(R.id.fridge_quantity)
        freezerQuantity = view.findViewById(R.id.freezer_quantity)
        foodQuantity = view.findViewById(R.id.food_quantity)
        accountStatus = view.findViewById(R.id.pending_approval)

        val fridgeTitle = view.findViewById<TextView>(R.id.fridge_title)
        val freezerTitle = view.findViewById<TextView>(R.id.freezer_title)
        val foodTitle = view.findViewById<TextView>(R.id.food_title)
        greenTick = view.findViewById(R.id.green_tick)
    }

    override fun setupViews() {
        continueButton.setOnClickListener { onContinueClick(it) }
    }

    override fun setupListeners() {
        val timings = SignUpFlowActivity.signUpRequest.timings
        // On the Pro configuration the tick is hidden and a regular-weight note points to
        // settings. Otherwise the tick shows next to a bold pending-approval message.
        if (AppConfig.isFoodSafetyManagerPro()) {
            greenTick.visibility = View.GONE
            accountStatus.text = "*Managed under settings section of the app."
            accountStatus.typeface = Typeface.createFromAsset(requireActivity().assets, "montserrat_regular.ttf")
        } else {
            greenTick.visibility = View.VISIBLE
            accountStatus.text = "Pending Admin approval, we may contact you."
            accountStatus.typeface = Typeface.createFromAsset(requireActivity().assets, "montserrat_bold.ttf")
        }
        // Both grids get the same timings list, and the two adapters differ only in the third
        // argument: true for the opening grid, false for the closing grid.
        openingAdapter = TimingAdapter(context, timings, true)
        openingGridView.adapter = openingAdapter

        closingAdapter = TimingAdapter(context, timings, false)
        closingGridView.adapter = closingAdapter
    }

    override fun setupObservers() {
        // This clears the session's self-signup data only. The counts below are still read from
        // signUpRequest, which this call does not touch.
        SessionStore.requireInstance().clearSelfSignup()
        // A null freezers, fridges or foodItems makes the safe call yield null, and
        // null.toString() shows "null". A list of 3 food items shows "3".
        freezerQuantity.text = SignUpFlowActivity.signUpRequest.freezers?.quantity.toString()
        fridgeQuantity.text = SignUpFlowActivity.signUpRequest.fridges?.quantity.toString()
        foodQuantity.text = SignUpFlowActivity.signUpRequest.foodItems?.size.toString()
    }

    private fun onContinueClick(v: View) {
        // When callback is null the left side is null, so navigation falls back to the host
        // activity if it is a SignUpFlowActivity; with neither present, the click does nothing.
        callback?.onNavigate("login") ?: (activity as? SignUpFlowActivity)?.handleNavigation("login")
    }
}
