/*
 * Drives self sign-up from the login screen's sign-up tab through the setup wizard, then checks
 * what the backend has stored. It also checks two screens reached from Home's Manage menu. signUp
 * fills the tab, reads the emailed code from the backend's store and accepts the terms. It then
 * builds the wizard activity from the intent that the login screen started, and the tests walk the
 * wizard's fragments by tag. The pending sign-up is kept in SessionStore between steps: signUp
 * leaves a sign-up token there, the UK test seeds a country code there before opening the wizard,
 * and reaching the summary clears it.
 */
package com.daldadex;

import static com.daldadex.Backend.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.session.SessionStore;

import com.daldadex.component.activity.SignUpFlowActivity;
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity;
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** Self sign-up from the login screen's sign-up tab, the wizard against the stand-in, set password, terms. */
@RunWith(RobolectricTestRunner.class)
public class SignUpWizardTest {
    /**
     * Used to fetch the emailed code and again to log in after the wizard.
     */
    private static final String OWNER = "owner@harbourgrill.example";
    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
        // Sets the network flag before any screen is built.
        Backend.network(true);
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    /**
     * Waits rather than asserting at once, because most toasts follow a backend answer;
     * String.valueOf turns the toast's CharSequence, or null, into a String that equals can match.
     */
    private static void toast(String text) {
        Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /**
     * Requires both the fragment and its view, because a fragment can be found by tag before its
     * view exists, and view() needs that view.
     */
    private static Fragment fragment(FragmentActivity activity, String tag) {
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Applies the same wait to the wizard's inner steps, which live in the container's child
     * fragment manager.
     */
    private static Fragment step(Fragment container, String tag) {
        Backend.await(() -> container.getChildFragmentManager().findFragmentByTag(tag) != null
                && container.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return container.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The sign-up tab: details, the emailed code and the terms; returns the wizard it starts. */
    private SignUpFlowActivity signUp() {
        // Built with the launcher intent, as when the app is opened from the device's launcher.
        KLLoginActivity login = Robolectric.buildActivity(KLLoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((ViewPager) login.findViewById(R.id.activity_login_vp)).setCurrentItem(1);
        // The sign-up tab's views exist only once the pager has created that page.
        Backend.await(() -> login.findViewById(R.id.fragment_signup_edit_text_name) != null);
        ((EditText) login.findViewById(R.id.fragment_signup_edit_text_name)).setText("Rosa Lane");
        ((EditText) login.findViewById(R.id.fragment_signup_edit_text_business_name)).setText("Harbour Grill");
        ((EditText) login.findViewById(R.id.fragment_signup_edit_text_email)).setText(OWNER);
        ((EditText) login.findViewById(R.id.fragment_signup_edit_text_mobile)).setText("201 555 0123");
        ((EditText) login.findViewById(R.id.fragment_signup_edit_text_password)).setText("Grill#2025");
        View button = login.findViewById(R.id.fragment_signup_button_signup);
        // The first click sends the details; the same button is then reused to check the code and
        // to pass the terms.
        button.performClick();
        Backend.await(() -> login.findViewById(R.id.fragment_signup_edit_text_verification_code).isShown());
        ((EditText) login.findViewById(R.id.fragment_signup_edit_text_verification_code)).setText(backend.store().signupCode(OWNER));
        // The code is entered but the terms box is unticked, so the click is refused with a toast.
        button.performClick();
        toast("Must accept terms and conditions to continue");
        login.findViewById(R.id.checkbox).performClick();
        button.performClick();
        // The wizard is built from the intent the login screen started, so it receives that
        // intent's extras.
        Intent wizard = awaitStarted(login, SignUpFlowActivity.class);
        assertTrue(SessionStore.requireInstance().getSelfSignup().getSignUpToken() != null);
        SignUpFlowActivity activity = Robolectric.buildActivity(SignUpFlowActivity.class, wizard).setup().get();
        // Lets the wizard's first screen load before the tests look it up.
        Backend.await(() -> true);
        return activity;
    }

    @Test
    public void aNewBusinessSignsUpThroughTheWizard() {
        // The store's install referrer hands a referral code, sent with the sign-up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referral_code", "FRIDGE-42"));
        // The referral broadcast is sent before sign-up so that its code is kept and is later
        // saved with the location.
        SignUpFlowActivity wizard = signUp();

        // Location, outside the UK: countries and the address from the look-up service, timezones from the asset.
        Fragment location = fragment(wizard, "locationAdd");
        // The countries load after a request, so the test waits for the list before checking its
        // size and default.
        Backend.await(() -> ((Spinner) view(location, R.id.spinner_country)).getCount() > 0);
        assertEquals(4, ((Spinner) view(location, R.id.spinner_country)).getCount());
        assertEquals("United States", ((Spinner) view(location, R.id.spinner_country)).getSelectedItem());
        assertEquals("(UTC-05:00) Eastern Time (US & Canada)", ((Spinner) view(location, R.id.spinner_timezone)).getSelectedItem());
        view(location, R.id.submit_btn).performClick();
        // Submitting before an address has been picked is refused.
        toast("Please select address");

        view(location, R.id.address_container).performClick();
        Fragment search = fragment(wizard, "AddressSearch");
        ((EditText) view(search, R.id.address_et)).setText("main street");
        RecyclerView results = (RecyclerView) view(search, R.id.result_recycler);
        Backend.await(() -> results.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list creates its view holders, so position 0 can be
        // clicked.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a result closes the search screen and fills the location's address field.
        Backend.await(() -> wizard.getSupportFragmentManager().findFragmentByTag("AddressSearch") == null);
        assertEquals("120 Main Street, Springfield, IL 62701", ((TextView) view(location, R.id.address_et)).getText().toString());
        ((EditText) view(location, R.id.business_et)).setText("Harbour Grill");
        ((EditText) view(location, R.id.location_alias_et)).setText("Harbour Grill - Springfield");
        // The UK test shows that this switch marks the first timing as opening.
        view(location, R.id.switch_compat_ex).performClick();
        // In this list, timezone index 1 is saved as Central Standard Time, as the check on the
        // saved location below shows.
        HomeMenu.select((Spinner) view(location, R.id.spinner_timezone), 1);
        view(location, R.id.submit_btn).performClick();

        // Two fridges, one freezer, one food item.
        Fragment container = fragment(wizard, "fridge");
        Fragment fridges = step(container, "fridge");
        // btn_add_new_no_item adds the first fridge and btn_add_new a further one, giving Fridge 1
        // and Fridge 2.
        view(fridges, R.id.btn_add_new_no_item).performClick();
        view(fridges, R.id.btn_add_new).performClick();
        view(fridges, R.id.continue_btn).performClick();
        Fragment freezers = step(container, "freezer");
        view(freezers, R.id.btn_add_new_no_item).performClick();
        view(freezers, R.id.continue_btn).performClick();
        Fragment food = step(container, "food");
        view(food, R.id.btn_add_new_no_item).performClick();
        // The list is laid out so that its first view holder exists.
        RecyclerView foodList = HomeMenu.layout((RecyclerView) view(food, R.id.recycler));
        // This switch marks the food item as a dish, which is read back below as isDishItem true.
        foodList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_compat_ex).performClick();
        view(food, R.id.continue_btn).performClick();

        Fragment summary = fragment(wizard, "summary");
        assertEquals("2", ((TextView) view(summary, R.id.fridge_quantity)).getText().toString());
        assertEquals("1", ((TextView) view(summary, R.id.freezer_quantity)).getText().toString());
        assertEquals("1", ((TextView) view(summary, R.id.food_quantity)).getText().toString());
        // Reaching the summary clears the pending sign-up.
        assertNull(SessionStore.requireInstance().getSelfSignup());
        // The location is found by its alias, which the wizard saves as the location's name.
        JsonObject saved = backend.store().table("locations").stream()
                .filter(l -> "Harbour Grill - Springfield".equals(l.get("name").getAsString())).findFirst().orElseThrow();
        assertEquals("120 Main Street, Springfield, IL 62701", saved.get("address").getAsString());
        assertEquals("Central Standard Time", saved.get("timezone").getAsString());
        assertEquals("[\"Fridge 1\",\"Fridge 2\"]", saved.get("fridges").toString());
        JsonObject dish = saved.getAsJsonArray("foodItems").get(0).getAsJsonObject();
        assertEquals("Food item 1", dish.get("name").getAsString());
        assertTrue(dish.get("isDishItem").getAsBoolean());
        assertEquals("FRIDGE-42", saved.get("referralCode").getAsString());
        // Two users of type employee are stored for the new business.
        assertEquals(2, backend.store().where("users", "businessId", saved.get("businessId").getAsString()).stream()
                .filter(u -> "employee".equals(u.get("userType").getAsString())).count());

        view(summary, R.id.continue_login_button).performClick();
        // Continue starts the login screen and finishes the wizard.
        KLLoginActivity login = Robolectric.buildActivity(KLLoginActivity.class, awaitStarted(wizard, KLLoginActivity.class)).setup().get();
        assertTrue(wizard.isFinishing());

        // The new owner logs in as the seed's owner does and goes on to Home.
        ((EditText) login.findViewById(R.id.activity_login_edit_text_email)).setText(OWNER);
        ((EditText) login.findViewById(R.id.activity_login_edit_text_password)).setText("Grill#2025");
        login.findViewById(R.id.activity_login_button_login).performClick();
        awaitStarted(login, HomeActivity.class);
    }

    @Test
    public void aUkLocationIsFoundByPostCodeAndEstablishment() {
        // A pending sign-up with the +44 country code leads the wizard to the post-code and
        // establishment fields, not the address search.
        SelfSignUpRequestModel pending = new SelfSignUpRequestModel();
        pending.setCountryCode("+44");
        SessionStore.requireInstance().saveSelfSignup(pending);
        // Built without an intent, so the wizard has only the pending sign-up in SessionStore to
        // go on.
        SignUpFlowActivity wizard = Robolectric.buildActivity(SignUpFlowActivity.class).setup().get();
        Fragment location = fragment(wizard, "locationAdd");
        AutoCompleteTextView postCode = (AutoCompleteTextView) view(location, R.id.autocomplete_postcode);
        AutoCompleteTextView business = (AutoCompleteTextView) view(location, R.id.autocomplete_business);
        postCode.setText("SW");
        // Moving on with fewer than four characters in the post code is refused.
        postCode.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        toast("Must add at least 4 characters in post code");

        postCode.setText("SW1A");
        // Advances the main looper so that the post-code look-up is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Backend.await(() -> postCode.getAdapter() != null && postCode.getAdapter().getCount() == 2);
        assertEquals("SW1A 1AA", postCode.getAdapter().getItem(0));
        postCode.setText("SW1A 1AA");
        postCode.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Backend.await(() -> business.getAdapter() != null && business.getAdapter().getCount() == 1);
        business.setText("The Palace Cafe");
        // onItemClick needs a parent view; a ListView over the same adapter supplies one, so
        // position 0 picks the first establishment.
        ListView suggestions = new ListView(wizard);
        suggestions.setAdapter(business.getAdapter());
        business.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        ((EditText) view(location, R.id.location_name_edit_text)).setText("Palace Cafe");
        view(location, R.id.switch_compat_ex).performClick();
        HomeMenu.select((Spinner) view(location, R.id.spinner_timezone), 1);
        // A pending sign-up resumes from what was kept: the picked establishment, the name, the open day and the zone.
        SelfSignUpRequestModel kept = SessionStore.requireInstance().getSelfSignup();
        assertEquals("fhrs-1001", kept.getFHRSID());
        assertEquals("Palace Cafe", kept.getLocationName());
        assertTrue(kept.getTimings().get(0).isOpening());
        // Index 1 in this timezone list gives Europe/Brussels, unlike the same index in the US
        // case.
        assertEquals("Europe/Brussels", kept.getTimezone());
        view(location, R.id.submit_btn).performClick();

        step(fragment(wizard, "fridge"), "fridge");
        // Once the location step is done, the kept establishment id is in the activity's static
        // request and the post code is kept as the address.
        assertEquals("fhrs-1001", SignUpFlowActivity.signUpRequest.getFHRSID());
        assertEquals("SW1A 1AA", SessionStore.requireInstance().getSelfSignup().getLocationAddress());
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        KLLoginActivity login = Robolectric.buildActivity(KLLoginActivity.class).setup().get();
        ((ViewPager) login.findViewById(R.id.activity_login_vp)).setCurrentItem(1);
        Backend.await(() -> login.findViewById(R.id.tnc_text) != null);
        TextView terms = login.findViewById(R.id.tnc_text);
        // The terms text carries clickable spans, and the first of them opens the terms page.
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) terms.getText()).getSpans(0, terms.length(), android.text.style.ClickableSpan.class);
        links[0].onClick(terms);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://dev.terms-site.example/public/tnc/", intent.getDataString());
    }

    private HomeActivity home(String email, String password) {
        return HomeMenu.open(backend, email, password);
    }

    @Test
    public void aManagerSetsAPasswordFromTheMenu() {
        HomeActivity home = home("manager@riverside.example", "Manager#2024");
        HomeMenu.tap(home, "Manage", "Set Password");
        Backend.await(() -> home.findViewById(R.id.password_update) != null);
        home.findViewById(R.id.password_update).performClick();
        // An empty email is refused at once, without a request, so no wait is needed before
        // reading the toast.
        assertEquals("Please enter email id", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.email_et)).setText("admin@riverside.example");
        ((EditText) home.findViewById(R.id.password_et)).setText("Spring#2026");
        home.findViewById(R.id.password_update).performClick();
        toast("Password set");
        // The new password is stored on the named user, not on the manager who set it.
        assertEquals("Spring#2026", backend.store().user("admin@riverside.example").get("password").getAsString());
    }

    @Test
    public void aTemporaryAccountIsDeletedFromTheMenu() {
        // This owner's business, biz-temp, is the one whose deletion is checked below.
        HomeActivity home = home("owner@cornercafe.example", "Cafe#2024");
        HomeMenu.tap(home, "Manage", "Delete Account");
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After deleting, the app returns to the login screen; the business, the user and the
        // local user data are all removed.
        awaitStarted(home, KLLoginActivity.class);
        assertTrue(backend.requests().contains("GET /api/users/delbiz"));
        assertNull(backend.store().find("businesses", "biz-temp"));
        assertNull(backend.store().user("owner@cornercafe.example"));
        assertNull(SessionStore.requireInstance().getUserData());
    }
}
