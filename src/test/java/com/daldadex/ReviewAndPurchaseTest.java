/*
 * Drives Home under Robolectric against a backend that RemindersTest.signedIn sets up, and checks
 * three flows. The first is the rating dialog that appears at certain counts of saved checks. The
 * second is the support message that a low rating leads to. The third is the upload of a store
 * purchase as the app's subscription. Each test seeds a check count in PreferenceStore or a
 * purchase in BillingClient, opens Home and triggers the flow, then reads the backend's tables and
 * request log. Purchases are held statically by BillingClient, which stopBackend resets so that
 * one test's orders are not owned in the next.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import app.settings.PreferenceStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment;
import com.daldadex.repository.models.SubscriptionData;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.restinterface.MiscRepository;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** The rating prompt after saved checks, the support message, and the sync of a store purchase. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndPurchaseTest {
    /**
     * Set fresh for each test by startBackend; the helpers read its tables and its request log.
     */
    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = RemindersTest.signedIn();
    }

    @After
    public void stopBackend() {
        // Clears the purchases queued with BillingClient.purchase, so the next test starts with
        // nothing owned.
        BillingClient.reset();
        Backend.stop(backend);
    }

    private HomeActivity home() {
        return RemindersTest.home(backend);
    }

    /** A check screen's way back to Home after a save (here from the reminders screen, opened from the menu). */
    private static void checkSaved(HomeActivity home) {
        // Any screen whose fragment extends KLBaseFragment can call goToHome; the reminders screen
        // is simply one that the menu opens.
        RemindersTest.openReminders(home);
        ((KLBaseFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container)).goToHome();
        // Lets the work queued by goToHome run before the caller looks for a rating dialog.
        Backend.await(() -> true);
    }

    /**
     * Raises the stored success count one step at a time until it reaches count, and leaves a
     * higher count as it is; savedChecks(39) followed by one checkSaved gives the fortieth saved
     * check.
     */
    private static void savedChecks(int count) {
        PreferenceStore prefs = PreferenceStore.fromContext(RuntimeEnvironment.getApplication());
        while (prefs.getCheckSuccess() < count) prefs.incrementCheckSuccess();
    }

    /**
     * Sets the stars and returns the send button, whose label depends on the rating: five gives
     * the store label, one or three give the feedback label.
     */
    private static Button rate(Dialog dialog, float stars) {
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        return dialog.findViewById(R.id.send_button);
    }

    private List<JsonObject> rows(String table) {
        return backend.store().table(table);
    }

    @Test
    public void theFortiethCheckAsksForARatingAndFiveStarsOpenTheStorePage() {
        // 39 stored plus the save in checkSaved makes 40, which is a count that asks for a rating.
        savedChecks(39);
        HomeActivity home = home();
        checkSaved(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Later and Send show only once a star is picked.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_review_button_layout).getVisibility());
        Button send = rate(dialog, 5);
        assertEquals("Review on Play Store", send.getText().toString());
        send.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.daldadex", store.getDataString());
        // The review row is written once the request answers, so the test waits for it before
        // reading the rating and the location.
        Backend.await(() -> !rows("reviews").isEmpty());
        assertEquals(5, rows("reviews").get(0).get("rating").getAsInt());
        assertEquals("loc-1", rows("reviews").get(0).get("locationId").getAsString());
        assertTrue(PreferenceStore.fromContext(home).isAppReviewDone());

        // The 41st check is not one of the counts that ask.
        checkSaved(home);
        // Only one AlertDialog has been shown across both saves, so the 41st save raised no
        // prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void threeStarsOrFewerAskWhatSupportCanDo() {
        // 69 plus one save makes 70, another count that asks.
        savedChecks(69);
        HomeActivity home = home();
        checkSaved(home);
        Button send = rate(ShadowDialog.getLatestDialog(), 1);
        assertEquals("Give feedback", send.getText().toString());
        send.performClick();
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sending an empty message only shows a toast; no support row is written.
        support.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> true);
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("supportRequests").isEmpty());

        // The count is lifted from 70 to 99 so that the next save is the hundredth, which asks
        // again.
        savedChecks(99);
        checkSaved(home);
        rate(ShadowDialog.getLatestDialog(), 3).performClick();
        support = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) support.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("The fridge list is missing a unit");
        support.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thank-you toast shows only after the request has answered, so the rows can be read
        // after it.
        Backend.await(() -> "Thank you, we will get back to you".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("supportRequests").size());
        assertEquals("The fridge list is missing a unit", rows("supportRequests").get(0).get("description").getAsString());
        assertEquals("3.4.6 (159)", rows("supportRequests").get(0).get("appVersion").getAsString());
        // Each low rating is still stored as a review: one at 70 and one at 100.
        assertEquals(2, rows("reviews").size());
        // Unlike five stars, a low rating leaves the review not done, so later counts that ask
        // prompt again.
        assertFalse(PreferenceStore.fromContext(home).isAppReviewDone());
    }

    private long posts() {
        return backend.requests().stream().filter("POST /api/settings/setappsubscription"::equals).count();
    }

    /**
     * Opens Home and waits until the subscription has been read once more than before, then waits
     * a further half second so that any upload following the read has time to appear in the log.
     */
    private void homeAndSync() {
        long reads = backend.requests().stream().filter("GET /api/settings/appsubscription"::equals).count();
        home();
        Backend.await(() -> backend.requests().stream().filter("GET /api/settings/appsubscription"::equals).count() > reads);
        // Without this fixed wait, a POST that is never sent could not be told apart from one that
        // has not been sent yet.
        long until = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() > until);
    }

    /**
     * Uses the app's own repository call and blocks until it answers; null data means the server
     * holds no subscription.
     */
    private SubscriptionData subscription() {
        Backend.Result<ResponseModel<SubscriptionData>> result = new Backend.Result<>();
        MiscRepository.getSubscriptionData(result);
        Backend.await(result::answered);
        return result.response.getData();
    }

    @Test
    public void onlyAPurchaseIsSentAndReadBackAsTheAppsSubscription() {
        // With nothing owned, the sync reads the subscription but posts nothing.
        homeAndSync();
        assertEquals(0, posts());
        assertNull(subscription());

        // The purchase time is given in milliseconds and comes back from the server as a string.
        BillingClient.purchase(new Purchase("GPA.1234-5678", "com.daldadex", "daldadex_pro_monthly", "token-1", 1_700_000_000_000L));
        homeAndSync();
        // The upload is logged before its row is stored, so the test waits for both.
        Backend.await(() -> posts() == 1 && !rows("appSubscriptions").isEmpty());
        SubscriptionData sub = subscription();
        assertEquals("GPA.1234-5678", sub.getOrderId());
        assertEquals("daldadex_pro_monthly", sub.getProductId());
        assertEquals("1700000000000", sub.getPurchaseTime());

        // Already held by the server: not sent again.
        homeAndSync();
        assertEquals(1, posts());

        // A second owned purchase while the server holds the first: nothing is sent, the held one stays.
        BillingClient.purchase(new Purchase("GPA.9876-5432", "com.daldadex", "daldadex_pro_monthly", "token-2", 1_700_000_100_000L));
        homeAndSync();
        assertEquals(1, posts());
        assertEquals("GPA.1234-5678", subscription().getOrderId());
    }
}
