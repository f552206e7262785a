/*
 * Runs the self sign-up flow as a series of fragments in one container. loadSignUpModel fills the
 * static request and token from the session cache or from a new model. startFlow picks the first
 * address screen by country code and builds a listener that saves the request to SessionStore on
 * each change. Fragments call handleNavigation with a key to move on, and the "summary" key posts
 * the request and then shows the result.
 */
package com.daldadex.component.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daldadex.R;
import com.daldadex.component.fragment.kotlin.base.KLBaseActivity;
import com.daldadex.component.fragment.kotlin.signup.AddressSearchFragment;
import com.daldadex.component.fragment.kotlin.signup.LocationAddSignUpFragment;
import com.daldadex.component.fragment.kotlin.signup.SelfSignUpProcessContainerFragment;
import com.daldadex.component.fragment.kotlin.signup.SelfSignUpSummaryFragment;
import com.daldadex.component.fragment.kotlin.signup.SignupLocationInfoFragment;
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.responsemodels.SelfSignUpSaveResponse;
import com.daldadex.repository.restinterface.SignUpRepository;

import app.session.SessionStore;
import app.settings.PreferenceStore;
import app.address.AddressChoiceCallback;
import api.callback.ApiCallback;
import listeners.DataChangedListener;
import com.android.volley.VolleyError;

// Activity for Signup flow
public class SignUpFlowActivity extends KLBaseActivity {

    /**
     * Static, so the request and token are shared by every instance and outlive the activity.
     * startFlow and handleNavigation read signUpRequest without null checks, so it must already be
     * set; loadSignUpModel is what sets it.
     */
    public static SelfSignUpRequestModel signUpRequest;
    public static String signUpToken;
    public DataChangedListener fragmentListener;

    @Override
    public void startFlow() {
        // Passed to the address screens and the fridge step. onDataChanged writes the current
        // request to the session store so loadSignUpModel can restore it later.
        // onAddressSearchRequested opens address search prefilled with any address already
        // entered.
        fragmentListener = new DataChangedListener() {
            @Override
            public void onDataChanged() {
                if (signUpRequest != null) {
                    SessionStore.requireInstance().saveSelfSignup(signUpRequest);
                }
            }

            @Override
            public void onAddressSearchRequested(final AddressChoiceCallback addressChoiceCallback) {
                // Stays an empty string when no address has been entered yet, so the search opens
                // blank.
                String userTypedAddress = "";
                if (signUpRequest.getAddressData() != null) {
                    userTypedAddress = signUpRequest.getAddressData().getDisplayValue();
                }
                Fragment fragment = AddressSearchFragment.newInstance(userTypedAddress, signUpRequest.getCountryCode(), addressChoiceCallback);
                // Added on the back stack, so going back returns to the screen that asked for the
                // search.
                showFragment(fragment, "AddressSearch", true);
            }
        };
        // The code "+44" selects LocationAddSignUpFragment and clears the new-address flag; every
        // other code selects SignupLocationInfoFragment and sets the flag. Both use the tag
        // "locationAdd" and replace the container without a back-stack entry.
        if (SignUpFlowActivity.signUpRequest.getCountryCode().equals("+44")) {
            signUpRequest.setNewAddressViewEnabled(false);// use the UK address screen
            showFragment(LocationAddSignUpFragment.newInstance(this::handleNavigation, fragmentListener), "locationAdd", false);
        } else {
            // use the new address search screen
            signUpRequest.setNewAddressViewEnabled(true);
            showFragment(SignupLocationInfoFragment.newInstance(this::handleNavigation, fragmentListener), "locationAdd", false);
        }
        // Saves the request once at start, so the flag just set is stored before any fragment
        // reports a change.
        fragmentListener.onDataChanged();
    }

    @Override
    public void loadData() {
        loadSignUpModel();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sign_up_flow;
    }

    @Override
    public void findViews() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.main_layout_container);
    }

    @Override
    public void setupToolbar() {
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Blank keys return early, and unknown keys fall through the switch without doing anything.
     */
    public final void handleNavigation(String navKey) {
        if (isBlankString(navKey))
            return;
        switch (navKey) {
            case "fridge":
                showFragment(SelfSignUpProcessContainerFragment.create(this::handleNavigation, fragmentListener), "fridge", true);
                break;
            case "summary":
                // The progress indicator stays up until the callback runs; both success and error
                // dismiss it and toast the message.
                showProgress("Signing up...");
                // attach the referral code at the very last moment
                String referredFridgeId = PreferenceStore.fromContext(this).getReferralCode();
                if (!isBlankString(referredFridgeId)) {
                    signUpRequest.setReferralCode(referredFridgeId);
                }
                SignUpRepository.postSignupData(signUpToken, signUpRequest, new ApiCallback<ResponseModel<SelfSignUpSaveResponse>>() {
                    @Override
                    public void onSuccess(ResponseModel<SelfSignUpSaveResponse> response) {
                        dismissProgress();
                        // On success the summary replaces the current screen with no back-stack
                        // entry. On a failed response the user stays on the current step and only
                        // sees the toast.
                        if (response.isSuccess()) {
                            showFragment(SelfSignUpSummaryFragment.newInstance(SignUpFlowActivity.this::handleNavigation, response.getData()), "summary", false);
                        }
                        showToast(response.getMessage());
                    }

                    @Override
                    public void onError(VolleyError error, String message) {
                        dismissProgress();
                        showToast(message);
                    }
                });
                break;
            case "login":
                // Starts login and then finishes this activity, so pressing back does not return
                // to sign-up.
                getLogoutHelper().startLogin();
                finish();
                break;
        }
    }

    /**
     * A cached model restores both the request and the token. Without one, a new model takes
     * whatever token the static field already holds, which may be null.
     */
    public final void loadSignUpModel() {
        SelfSignUpRequestModel cachedModel = SessionStore.requireInstance().getSelfSignup();
        if (cachedModel != null) {
            signUpRequest = cachedModel;
            signUpToken = cachedModel.getSignUpToken();
        } else {
            signUpRequest = new SelfSignUpRequestModel();
            signUpRequest.setSignUpToken(signUpToken);
        }
    }

    /**
     * With addToBackStack the fragment is added over the current one and back pops it; otherwise
     * it replaces the container content. The commit is skipped while finishing or destroyed, and
     * commitAllowingStateLoss lets it run after state is saved, for example from a network
     * callback.
     */
    public final void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        manager.findFragmentByTag(tag);
        if (addToBackStack) {
            transaction.add(R.id.main_layout_container, fragment, tag);
            transaction.addToBackStack(tag);
        } else {
            transaction.replace(R.id.main_layout_container, fragment, tag);
        }
        if (!isFinishing() && !isDestroyed()) {
            transaction.commitAllowingStateLoss();
        }
    }

    public void showToast(String textToShow) {
        Toast toast = Toast.makeText(this, textToShow, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = toast.getView();
        // getView can return null for plain text toasts on newer Android versions, so the tint is
        // applied only when a view exists.
        if (toastView != null) {
            toastView.getBackground().setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_IN);
        }
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Back always asks first. YES runs the default back handling, which pops the top fragment
        // or finishes; NO does nothing, and the dialog cannot be dismissed without choosing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit SignUp")
                .setMessage("Are you sure you want to exit signup process?")
                .setPositiveButton("YES", (dialog, id) -> {
                    super.onBackPressed();
                })
                .setNegativeButton("NO", (dialog, id) -> {

                });
        builder.setCancelable(false);
        builder.show();
    }
}
