/*
 * Covers start-up and sign-in. The login activity is launched as the launcher entry, in some tests
 * after Backend.signIn has saved a session, and each test follows where it leads: the login form,
 * an offer to continue sign-up, Home, or the PIN screen. awaitStarted, imported from Backend,
 * checks which activity a screen starts and returns its Intent, which open() can then launch.
 * Session state is read back from SessionStore and PreferenceStore, and backend calls from the
 * request log. A backend with the network on is started before each test and stopped after.
 */
package com.daldadex;

import static com.daldadex.Backend.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.session.SessionStore;
import app.settings.PreferenceStore;

import com.daldadex.component.activity.SignUpFlowActivity;
import com.daldadex.component.fragment.kotlin.KLPrivacyFragment;
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity;
import com.daldadex.passcodelock.PasscodeManagePasswordActivity;
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Sign-in emails for the two accounts; ADMIN's login leads to the PIN screen and MANAGER's to
     * Home.
     */
    private static final String MANAGER = "manager@riverside.example";
    private static final String ADMIN = "admin@riverside.example";
    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
        Backend.network(true);
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    private static PreferenceStore prefs() {
        // The app's preferences, where tokens, location and the offline queue are kept.
        return PreferenceStore.fromContext(RuntimeEnvironment.getApplication());
    }

    private static KLLoginActivity launch() {
        // Built with a MAIN intent in the LAUNCHER category, as the launcher would start it, and
        // taken through setup() to resumed.
        KLLoginActivity activity = Robolectric.buildActivity(KLLoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Backend.await(() -> true);
        return activity;
    }

    private static void logIn(KLLoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.activity_login_edit_text_email)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login_edit_text_password)).setText(password);
        // Taps login with whatever was typed; empty strings are typed as they are.
        activity.findViewById(R.id.activity_login_button_login).performClick();
    }

    private boolean requested(String request) {
        return backend.requests().contains(request);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Builds any activity from an intent, such as one awaitStarted returned, then waits once.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.await(() -> true);
        return activity;
    }

    @Test
    public void withNoSessionTheLoginFormShows() {
        KLLoginActivity activity = launch();
        // With nothing saved, the login form is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.activity_login_edit_text_email).isShown());
    }

    @Test
    public void aPendingSignUpIsOfferedToBeContinued() {
        // A pending sign-up that stays valid for another 60 seconds makes the launch offer to
        // continue it.
        SessionStore.requireInstance().saveSelfSignup(new SelfSignUpRequestModel());
        SessionStore.requireInstance().saveSelfSignupValidity(System.currentTimeMillis() + 60_000);
        KLLoginActivity activity = launch();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to continue sign up ?", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The form stays hidden while the offer is shown.
        assertFalse(activity.findViewById(R.id.linear_layout).isShown());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(activity, SignUpFlowActivity.class);
    }

    @Test
    public void aSavedSessionIsRefreshedAndGoesOnToHome() {
        // Signing in first saves a session, so the launch takes the saved-session path.
        String token = Backend.signIn(MANAGER, "Manager#2024").getToken();
        // A check queued offline, which the launch sends with the token it held before the exchange.
        prefs().setMigrateToKotlin(true);
        // The queued item holds the pre-exchange token in its token field.
        prefs().addOfflineQueueItem("{\"locationId\":\"loc-1\",\"token\":\"Bearer " + token + "\",\"type\":\"injury\",\"data\":{\"locationId\":\"loc-1\",\"comment\":\"Steam burn\"}}");
        KLLoginActivity activity = launch();
        awaitStarted(activity, HomeActivity.class);
        // The queue is awaited until empty, and exactly one saved check holds its comment, so the
        // item was sent once.
        Backend.await(() -> prefs().getOfflineQueue().isEmpty());
        assertEquals(1, backend.store().where("savedChecks", "comment", "Steam burn").size());
        assertTrue(requested("POST /api/matrix/exchangeToken"));
        assertTrue(requested("POST /api/settings/checkupdate"));
        // The stored token differs from the one signed in with, so the exchange replaced it.
        assertNotEquals(token, prefs().getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggingInKeepsTheSessionAndOpensHome() {
        // An FCM token is set beforehand; login then registers the device.
        prefs().setFcmToken("fcm-device-1");
        KLLoginActivity activity = launch();
        logIn(activity, MANAGER, "Manager#2024");
        awaitStarted(activity, HomeActivity.class);
        // After login the user, token, location and employee list are all kept.
        assertEquals("Mark Patel", SessionStore.requireInstance().getUserData().getName());
        assertFalse(prefs().getToken().isEmpty());
        assertEquals("loc-1", prefs().getLocationId());
        assertFalse(SessionStore.requireInstance().getEmployees().isEmpty());
        assertTrue(requested("POST /api/settings/registerdevice"));
    }

    @Test
    public void aMasterUserGoesOnToThePinScreen() {
        KLLoginActivity activity = launch();
        logIn(activity, ADMIN, "Admin#2024");
        // An admin login goes to the PIN screen in the master flow.
        Intent pin = awaitStarted(activity, PasscodeManagePasswordActivity.class);
        assertEquals("master", pin.getStringExtra("flow"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheMessage() {
        KLLoginActivity activity = launch();
        logIn(activity, MANAGER, "not-it");
        Backend.await(() -> "Invalid email or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Cleared so the next wait cannot match the earlier toast.
        ShadowToast.reset();
        logIn(activity, "", "");
        Backend.await(() -> "Email and password are required".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Neither failed attempt leaves a session user.
        assertNull(SessionStore.requireInstance().getUserData());
    }

    @Test
    public void aForgottenPasswordIsResetInThreeSteps() {
        KLLoginActivity activity = launch();
        ((EditText) activity.findViewById(R.id.activity_login_edit_text_email)).setText(MANAGER);
        activity.findViewById(R.id.forgot_password_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.otp_et);
        EditText password = dialog.findViewById(R.id.password_et);
        // The code field stays hidden until the first send.
        assertFalse(code.isShown());

        // The first send requests a code, which shows the code field.
        dialog.findViewById(R.id.dialog_send_button).performClick();
        Backend.await(code::isShown);
        code.setText("wrong");
        dialog.findViewById(R.id.dialog_send_button).performClick();
        // A wrong code gives the server error toast, and the password field stays hidden.
        Backend.await(() -> activity.getString(R.string.server_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(password.isShown());
        // The backend's reset code for this email lets the flow go on.
        code.setText(backend.store().resetCode(MANAGER));
        dialog.findViewById(R.id.dialog_send_button).performClick();
        Backend.await(password::isShown);
        password.setText("Fresh#2025");
        dialog.findViewById(R.id.dialog_send_button).performClick();
        // The dialog closes once the new password is sent, and logging in with it reaches Home.
        Backend.await(() -> !dialog.isShowing());

        logIn(activity, MANAGER, "Fresh#2025");
        awaitStarted(activity, HomeActivity.class);
    }

    @Test
    public void theRightPinSwitchesTheUser() {
        Backend.signIn(ADMIN, "Admin#2024");
        PasscodeManagePasswordActivity activity = open(PasscodeManagePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasscodeManagePasswordActivity.class).putExtra("flow", "master"));
        // Four taps of 1 make the PIN that switches the user.
        for (int digit : new int[] {R.id.passcode_button_1, R.id.passcode_button_1, R.id.passcode_button_1, R.id.passcode_button_1}) {
            activity.findViewById(digit).performClick();
        }
        assertEquals("User Switched - Ben Carter", ShadowToast.getTextOfLatestToast());
        assertEquals("Ben Carter", prefs().getName());
        // The screen returns RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeWrongPinsCloseThePinScreen() {
        Backend.signIn(ADMIN, "Admin#2024");
        PasscodeManagePasswordActivity activity = open(PasscodeManagePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasscodeManagePasswordActivity.class).putExtra("flow", "master"));
        // Each attempt is four taps of 9; the screen finishes only after the third wrong PIN.
        for (int attempt = 1; attempt <= 3; attempt++) {
            for (int i = 0; i < 4; i++) activity.findViewById(R.id.passcode_button_9).performClick();
            assertEquals(attempt == 3, activity.isFinishing());
        }
        assertEquals("Failed to switch user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePinScreenBroughtBackFollowsItsNewIntent() {
        // Fingerprint hardware with one enrolled fingerprint, so only the intent's type decides
        // whether the icon shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Backend.signIn(ADMIN, "Admin#2024");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeManagePasswordActivity.class);
        // With type 2, the fingerprint icon is not visible.
        ActivityController<PasscodeManagePasswordActivity> pin = Robolectric.buildActivity(PasscodeManagePasswordActivity.class, new Intent(intent).putExtra("type", 2)).setup();
        assertNotEquals(View.VISIBLE, pin.get().findViewById(R.id.image_fingerprint).getVisibility());
        // After pause, a new intent with type 1 and resume, the icon shows, so the screen follows
        // the new intent.
        pin.pause().newIntent(new Intent(intent).putExtra("type", 1)).resume();
        assertEquals(View.VISIBLE, pin.get().findViewById(R.id.image_fingerprint).getVisibility());
    }

    @Test
    public void homeShowsTheDaysMenuFromTheBackend() {
        HomeActivity home = HomeMenu.open(backend);
        // Home asks for the menu of this business and location.
        assertTrue(requested("GET /api/customMenu/v2/get/biz-1/loc-1"));
        ListView tiles = home.findViewById(R.id.listView);
        View first = tiles.getAdapter().getView(0, null, tiles);
        assertEquals("Opening Checks", ((TextView) first.findViewById(R.id.label)).getText().toString());

        // Taps a tile, then a sub-menu item, which opens the probe check screen.
        HomeMenu.tap(home, "More Checks", "Probe Check");
        Backend.await(() -> home.findViewById(R.id.fragment_probe_check_button_save_log) != null);
    }

    @Test
    public void theTermsAndThePrivacyPolicyOpenFromHomesMenu() {
        HomeActivity home = HomeMenu.open(backend);
        HomeMenu.tile(home, "Terms and Conditions");
        // The terms open in an OverlayActivity, launched here from the intent Home started.
        OverlayActivity terms = open(OverlayActivity.class, awaitStarted(home, OverlayActivity.class));
        assertEquals("Terms And Conditions", ((TextView) terms.findViewById(R.id.fragment_heading)).getText().toString());
        HomeMenu.tile(home, "Privacy Policy");
        OverlayActivity privacy = open(OverlayActivity.class, awaitStarted(home, OverlayActivity.class));
        // The privacy policy opens in the same activity, under the tag "terms".
        assertTrue(privacy.getSupportFragmentManager().findFragmentByTag("terms") instanceof KLPrivacyFragment);
    }

    @Test
    public void loggingOutClearsTheSessionAndOpensTheLoginForm() {
        HomeActivity home = HomeMenu.open(backend);
        // Logout asks first; the positive button confirms.
        home.findViewById(R.id.home_logout_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(home, KLLoginActivity.class);
        // The session user and token are cleared, and Home finishes.
        assertNull(SessionStore.requireInstance().getUserData());
        assertTrue(prefs().getToken().isEmpty());
        assertTrue(home.isFinishing());
    }
}
