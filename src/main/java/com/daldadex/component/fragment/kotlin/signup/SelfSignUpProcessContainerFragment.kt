/*
 * Hosts the self sign-up steps as child fragments in R.id.container and routes between them by the
 * string keys that each step sends through its NavigationCallback. It starts with the fridge step.
 * "freezer" and "food" push further steps, "summary" is forwarded to the outer navigationListener,
 * and "back" pops the child back stack. Each step's ProgressListener feeds updateProgress, which
 * moves the progress bar and colours two step circles. The header shows the location name and
 * address taken from SignUpFlowActivity.signUpRequest.
 */
package com.daldadex.component.fragment.kotlin.signup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.daldadex.R
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import listeners.DataChangedListener
import listeners.NavigationCallback
import listeners.ProgressListener

class SelfSignUpProcessContainerFragment : KLBaseFragment() {
    var navigationListener: NavigationCallback? = null
    var dataChangedListener: DataChangedListener? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var progressCircle2: ImageView
    private lateinit var progressCircle3: ImageView
    private lateinit var locationName: TextView
    private lateinit var locationAddress: TextView

    override fun getLayoutResId(): Int = R.layout.fragment_self_signup_container

    override fun bindViews(view: View) {
        progressBar = view.findViewById(R.id.progress_bar)
        progressCircle2 = view.findViewById(R.id.progress_circle_2)
        progressCircle3 = view.findViewById(R.id.progress_circle_3)
        locationName = view.findViewById(R.id.location_name)
        locationAddress = view.findViewById(R.id.location_address)
    }

    override fun setupListeners() {
        // No listeners needed for this container
    }

    override fun setupObservers() {
        // Showing the fridge step here makes it the first entry on the child back stack. If
        // signUpRequest is null, the location labels keep their layout text.
        showFridgeStep()
        SignUpFlowActivity.signUpRequest?.let {
            locationName.text = it.locationName
            locationAddress.text = it.locationAddress
        }
    }

    override fun setupViews() {
        // No views to set up
    }

    fun showFridgeStep() {
        this@SelfSignUpProcessContainerFragment.goBack()
        replaceChildFragment(
            SelfSignFridgeAddFragment.create(
                true,
                object : NavigationCallback {
                    override fun onNavigate(to: String) {
                        navigateTo(to)
                    }
                },
                object : ProgressListener {
                    override fun onProgressChanged(value: Int) {
                        updateProgress(value)
                    }
                },
                dataChangedListener
            ),
            "fridge"
        )
    }

    private fun navigateTo(to: String?) {
        goBack()
        // Null or blank keys return early. A key that matches no branch below falls through the
        // when and does nothing.
        if (isBlankText(to) || to == null) return
        when (to) {
            "freezer" -> replaceChildFragment(
                SelfSignFridgeAddFragment.create(
                    false,
                    object : NavigationCallback {
                        override fun onNavigate(to: String) {
                            navigateTo(to)
                        }
                    },
                    object : ProgressListener {
                        override fun onProgressChanged(value: Int) {
                            updateProgress(value)
                        }
                    },
                    dataChangedListener
                ),
                "freezer"
            )
            "food" -> replaceChildFragment(
                SelfSignUpFoodAddFragment.create(
                    object : NavigationCallback {
                        override fun onNavigate(to: String) {
                            navigateTo(to)
                        }
                    },
                    object : ProgressListener {
                        override fun onProgressChanged(value: Int) {
                            updateProgress(value)
                        }
                    },
                    dataChangedListener
                ),
                "food"
            )
            "summary" -> navigationListener?.onNavigate("summary")
            "back" -> {
                // A pop happens only while more than one step is stacked, so the first step is not
                // popped here and clearBackStack handles that case instead.
                if (childFragmentManager.backStackEntryCount > 1) {
                    childFragmentManager.popBackStack()
                } else {
                    clearBackStack()
                }
            }
        }
    }

    fun replaceChildFragment(fragment: Fragment, tag: String) {
        val transaction = childFragmentManager.beginTransaction()
        // Using add rather than replace keeps earlier steps in the container under the new one.
        // Popping the back stack removes the top step and shows the previous one again.
        transaction.add(R.id.container, fragment, tag)
        transaction.addToBackStack(tag)
        // When the activity is finishing or destroyed, the transaction is dropped without being
        // committed. commitAllowingStateLoss also lets a commit go through after the state has
        // been saved, without throwing.
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * For example, a value of 30 leaves both circles black, 50 colours circle 2 only, and 100
     * colours both. The food step always reports 100.
     */
    fun updateProgress(value: Int) {
        progressBar.progress = value
        progressCircle2.setImageDrawable(
            requireContext().resources.getDrawable(
                if (value >= 50) R.drawable.theme_color_circle else R.drawable.black_circle
            )
        )
        progressCircle3.setImageDrawable(
            requireContext().resources.getDrawable(
                if (value >= 100) R.drawable.theme_color_circle else R.drawable.black_circle
            )
        )
    }

    companion object {
        @JvmStatic
        fun create(
            navigationListener: NavigationCallback?,
            dataChangedListener: DataChangedListener?
        ): SelfSignUpProcessContainerFragment {
            // The Bundle set as arguments stays empty, and both listeners are kept only as fields
            // on this instance.
            return SelfSignUpProcessContainerFragment().apply {
                val args = Bundle()
                this.navigationListener = navigationListener
                this.dataChangedListener = dataChangedListener
                arguments = args
            }
        }
    }
}
