/*
 * Collects an email and a new password, checks them on the device, and sends them to
 * AuthRepository.setPassword with a loading dialog shown while the request runs. bindViews fills
 * the lateinit view fields, so it must run before setupViews wires the click handlers, or the
 * first field access throws. The eye icon adds or removes the masking transformation on the
 * password field and records the current state in passwordVisible. Both outcomes show a message
 * through showError, and a successful response also clears the back stack.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.customview.MontserratRegularEditText
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.models.SetPasswordPost
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.AuthRepository
import com.android.volley.VolleyError as ApiError

class KLSetPassword : KLBaseFragment() {
    lateinit var emailET: MontserratRegularEditText
    lateinit var passwordEditText: MontserratRegularEditText
    lateinit var updateButton: Button
    lateinit var showHide: ImageView
    lateinit var container: LinearLayout;
    /**
     * Drives the toggle below: true means masking was removed and the visible icon is showing.
     */
    var passwordVisible = false
    override fun setupViews() {
        // Consume every touch on the container
        container.setOnTouchListener(View.OnTouchListener { v, event -> true })
        updateButton.setOnClickListener { updatePassword() }
        showHide.setOnClickListener {
            if (passwordVisible) {
                // A new PasswordTransformationMethod masks the characters, and setting null in the
                // other branch shows the raw text.
                passwordEditText.transformationMethod = PasswordTransformationMethod()
                showHide.setImageDrawable(requireContext().getDrawable(R.drawable.ic_password_hidden))
                passwordVisible = false
            } else {
                passwordVisible = true
                passwordEditText.transformationMethod = null
                showHide.setImageDrawable(requireContext().getDrawable(R.drawable.ic_password_visible))
            }
        }
    }

    override fun bindViews(view: View) {
        emailET = view.findViewById(R.id.email_et)
        container = view.findViewById(R.id.container)
        passwordEditText = view.findViewById(R.id.password_et)
        updateButton = view.findViewById(R.id.password_update)
        showHide = view.findViewById(R.id.show_hide_password)
    }

    fun updatePassword() {
        // A null post means a check failed and its toast has already been shown, so nothing is
        // sent.
        val post = buildPasswordPost()
        if (post != null) {
            showLoading("Updating...")
            goBack()
            AuthRepository().setPassword(post, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    dismissLoading()
                    showError(response.message)
                    // Only a successful result clears the back stack; a failed one just shows the
                    // server message.
                    if (response.isSuccess) {
                        clearBackStack()
                    }
                }

                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }
            })
        }
    }

    fun buildPasswordPost(): SetPasswordPost? {
        val email = emailET.getText().toString().trim()
        val password = passwordEditText.getText().toString().trim()
        // The checks run in order and stop at the first failure, so an empty email with an empty
        // password shows only the email toast.
        if (email.isBlank()) {
            Toast.makeText(requireActivity(), "Please enter email id", Toast.LENGTH_SHORT).show()
            return null
        } else if (!isValidEmail(email)) {
            Toast.makeText(requireActivity(), "Please enter valid email id", Toast.LENGTH_SHORT).show()
            return null
        } else if (password.isBlank()) {
            Toast.makeText(requireActivity(), "Please enter password", Toast.LENGTH_SHORT).show()
            return null
        }

        // The constructor takes the password first, then the email.
        return SetPasswordPost(password, email)
    }


    /**
     * Uses Android's built-in EMAIL_ADDRESS pattern, and matches() requires the whole string to
     * fit it, not just a part.
     */
    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_set_password
    }

    override fun setupObservers() {}

    override fun setupListeners() {}

    companion object {
        fun newInstance(): KLSetPassword {
            return KLSetPassword()
        }
    }
}
