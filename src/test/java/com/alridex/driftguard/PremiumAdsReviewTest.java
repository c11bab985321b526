/*
 * Exercises MainActivity's premium gate, ads and consent, and the in-app review prompt under
 * Robolectric, where the Play Billing and Play Review libraries run but find no store. Purchases
 * are fed in by calling BillingCallbacks directly with purchases built from JSON. Results are read
 * from the terminal, the activity's fields and the default shared preferences, which hold the prm
 * flag and the review counters. A Timber tree planted before each test records messages so banner
 * loads and no-fill answers can be counted; after each test it is removed and the controllers
 * reset. Review tests advance the main looper past the delayed prompt.
 */
package com.alridex.driftguard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.calibration.BillingCallbacks;
import app.calibration.GoogleMobileAdsConsentManager;
import standin.controller.Controllers;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium (real Play Billing, no store), ads and consent (stand-ins), review (real Play Review, no store). */
@RunWith(RobolectricTestRunner.class)
public class PremiumAdsReviewTest {
    /**
     * Copy-on-write, so banners and noFills can stream over the list while the tree may still be
     * adding to it.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the message text; priority, tag and throwable are dropped, so counts match on
     * message content alone.
     */
    private final Timber.Tree recorder = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            logs.add(message);
        }
    };

    @Before
    public void freshProcess() {
        // The app's consent manager lives once per process; Robolectric keeps statics.
        GoogleMobileAdsConsentManager.Companion.setInstance(null);
        // Planted per test and uprooted in unplug; otherwise trees would pile up and each message
        // would be recorded more than once.
        Timber.plant(recorder);
        AppRun.skipWelcome();
    }

    @After
    public void unplug() {
        Timber.uproot(recorder);
        Controllers.reset();
    }

    @Test
    public void toggleWithoutPremiumNamesTheGateAndNoStoreLeavesItLocked() {
        MainActivity a = AppRun.launch().get();
        // With no store, the billing client never becomes ready.
        assertFalse(a.billingClient.isReady());
        a.toggleButton.performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Product details not available."), 2000));
        String t = AppRun.terminal(a);
        // The premium notice must be printed before the product-details failure.
        assertTrue(t.indexOf("Permanent require premium to unlock.") < t.indexOf("Product details not available."));
        assertFalse(a.toggleButton.isChecked());
        // The purchase query waits for a ready client; the library never gets ready, so it gives up unpaid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // More than ten waits over the 12 s idle show the query kept retrying instead of giving up
        // at once.
        assertTrue(a.getBillingWaitCount() > 10);
        // Neither the field nor the stored prm flag may be set.
        assertFalse(a.premiumUnlocked || prefs().getBoolean("prm", false));
        assertFalse(AppRun.terminal(a).contains("Premium features"));
    }

    @Test
    public void aboutItemOpensBuyDialogAndBuyWithoutProductDetailsBuysNothing() {
        MainActivity a = AppRun.launch().get();
        // The about item is reached through the popup menu that menu opens.
        assertTrue(menu(a).performIdentifierAction(R.id.about_button, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button buy = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Buy Premium", String.valueOf(buy.getText()));
        // With no product details loaded, Buy closes the dialog and starts no activity.
        buy.performClick();
        AppRun.run(100);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.premiumUnlocked);
    }

    @Test
    public void purchaseUpdatesNeedTheStoresAcknowledgementAndPendingIsReported() throws Exception {
        MainActivity a = AppRun.launch().get();
        BillingCallbacks registered = new BillingCallbacks(a, 7);
        // The update callback is called directly: first with a pending purchase (state 4), then
        // with a purchased but unacknowledged one (state 0).
        registered.onPurchasesUpdated(ok(), List.of(purchase(4, false)));
        registered.onPurchasesUpdated(ok(), List.of(purchase(0, false)));
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Your purchase is in progress."), 1000));
        // With no store the library answers the acknowledgement SERVICE_DISCONNECTED: still locked.
        AppRun.run(200);
        // The client stays disconnected, so the acknowledgement cannot succeed and premium stays
        // off.
        assertEquals(BillingClient.ConnectionState.DISCONNECTED, a.billingClient.getConnectionState());
        assertFalse(a.premiumUnlocked);
        assertFalse(AppRun.terminal(a).contains("Premium features unlocked."));
    }

    @Test
    public void restoredPurchaseUnlocksNoPurchaseLocksAgain() throws Exception {
        MainActivity a = AppRun.launch().get();
        BillingCallbacks query = new BillingCallbacks(a, 1);
        // An acknowledged, purchased item in the query answer unlocks at once, setting both the
        // field and the stored flag.
        query.onQueryPurchasesResponse(ok(), List.of(purchase(0, true)));
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Premium features unlocked."), 1000));
        assertTrue(a.premiumUnlocked && prefs().getBoolean("prm", false));
        a.toggleButton.performClick();
        AppRun.run(100);
        // Once unlocked, the toggle no longer prints the premium notice.
        assertFalse(AppRun.terminal(a).contains("require premium"));

        // An empty query answer withdraws premium and clears both again.
        query.onQueryPurchasesResponse(ok(), Collections.emptyList());
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Premium features locked"), 1000));
        assertFalse(a.premiumUnlocked || prefs().getBoolean("prm", false));
        a.toggleButton.performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Permanent require premium to unlock"), 1000));
    }

    @Test
    public void afterRestartWithPremiumNoConsentNoAds() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        // The first start only stores prm; the second start must pick it up on its own.
        new BillingCallbacks(first.get(), 1).onQueryPurchasesResponse(ok(), List.of(purchase(0, true)));
        assertTrue(AppRun.runUntil(() -> prefs().getBoolean("prm", false), 1000));
        first.pause().stop().destroy();
        // Logs from the first start are dropped, so banners counts only the second.
        logs.clear();

        MainActivity a = AppRun.launch().get();
        AppRun.run(100);
        assertTrue(a.premiumUnlocked);
        // With premium stored at start, no consent manager is created, ads never start, no banner
        // loads and the consent item is hidden.
        assertNull(a.googleMobileAdsConsentManager);
        assertFalse(a.getMobileAdsStarted().get());
        assertEquals(0, banners());
        assertFalse(menu(a).findItem(R.id.consent_button).isVisible());
    }

    @Test
    public void consentGatheredStartsAdsOnceBannerAndMenuItems() {
        MainActivity a = AppRun.launch().get();
        // The consent information reports privacy options as required and ads as allowed, so this
        // start both starts ads and shows the consent item.
        ConsentInformation info = a.googleMobileAdsConsentManager.consentInformation;
        // The activity's manager is the process-wide instance, which freshProcess cleared before
        // launch.
        assertSame(GoogleMobileAdsConsentManager.Companion.getInstance(), a.googleMobileAdsConsentManager);
        assertEquals(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED, info.getPrivacyOptionsRequirementStatus());
        assertTrue(info.canRequestAds());
        assertTrue(a.getMobileAdsStarted().get());
        assertEquals(1, banners());

        Menu menu = menu(a);
        assertTrue(menu.findItem(R.id.consent_button).isVisible());
        // Both the consent item and the privacy-policy item act; the latter starts an ACTION_VIEW
        // intent on an https address.
        assertTrue(menu.performIdentifierAction(R.id.consent_button, 0));
        assertTrue(menu(a).performIdentifierAction(R.id.privacy_policy, 0));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());

        // Next start: consent is stored, so onCreate and the consent callback both start ads; once only
        // (a second start would load the banner again, the container being laid out by then).
        MainActivity b = AppRun.launch().get();
        AppRun.run(100);
        // The second activity reuses the same manager instance.
        assertSame(a.googleMobileAdsConsentManager, b.googleMobileAdsConsentManager);
        assertTrue(b.getMobileAdsStarted().get());
        // The count is cumulative over both starts: one banner load each.
        assertEquals(2, banners());
        assertEquals(1, noFills());
    }

    @Test
    public void finishedOperationLoadsInterstitialButTheConnectRefreshDoesNot() {
        // With a DualSense connected, the connect-time refresh runs and saves calibration data.
        Controllers.plugIn("dualsense");
        MainActivity a = AppRun.launch().get();
        assertTrue(AppRun.runUntil(() -> AppRun.terminal(a).contains("Calibration data saved") && a.deviceReady, 4000));
        AppRun.run(200);
        // That refresh is not a finished operation, so no interstitial was requested and no
        // no-fill logged.
        assertEquals(0, noFills());
        // The info button runs a full operation, and its end requests an interstitial.
        a.findViewById(R.id.buttonCalibrate).performClick();
        // The stand-in has no ad to give ("no fill"): the app keeps none, so the next operation asks again.
        assertTrue(AppRun.runUntil(() -> noFills() == 1, 4000));
        assertNull(a.interstitialAd);
        assertFalse(a.interstitialAdLoaded);
    }

    @Test
    public void thirdLaunchAsksForReviewAndTheMissingStoreIsHandled() {
        // Two earlier launches are stored; this launch makes three, which meets the launch
        // threshold.
        prefs().edit().putInt("app_launch_count", 2).commit();
        AppRun.launch();
        // Clears the launch's logs, so reviewAsked only sees what the delayed review task writes.
        ShadowLog.clear();
        reviewDelay();
        assertEquals(3, prefs().getInt("app_launch_count", 0));
        assertTrue(reviewAsked());
        // The review flow fails without a store, so no prompt time is recorded.
        assertEquals(0L, prefs().getLong("last_review_prompt_time", 0L));
    }

    @Test
    public void reviewWaitsForThreeLaunchesAndAWeek() {
        AppRun.launch();
        ShadowLog.clear();
        reviewDelay();
        // After one launch the count is 1, below three.
        assertEquals(1, prefs().getInt("app_launch_count", 0));
        // Five launches and a prompt six days ago: the count passes but a week has not, so the
        // sixth launch must not ask.
        prefs().edit().putInt("app_launch_count", 5)
                .putLong("last_review_prompt_time", System.currentTimeMillis() - Duration.ofDays(6).toMillis()).commit();
        AppRun.launch();
        reviewDelay();
        assertEquals(6, prefs().getInt("app_launch_count", 0));
        assertFalse(reviewAsked());
    }

    /** MainTaskRunnable(3) is posted 2.5 s after resume; the failed review task answers on the main looper. */
    private static void reviewDelay() {
        // 2600 ms covers the 2.5 s post with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
    }

    private static boolean reviewAsked() {
        // Searches Robolectric's log, not the Timber recorder, for the review request.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("requestInAppReview"));
    }

    private long noFills() {
        return logs.stream().filter(m -> m.contains("No fill")).count();
    }

    /** Banner loads: MainActivity.loadBannerAd logs each one. */
    private long banners() {
        // Runs 50 ms first so a pending banner load is logged before counting.
        AppRun.run(50);
        return logs.stream().filter(m -> m.equals("Loading banner ad")).count();
    }

    private static Menu menu(MainActivity a) {
        // Opens the popup from the manager icon on every call and returns the latest popup's menu.
        a.findViewById(R.id.controller_manager_icon).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** A purchase as the store would hand it over (JSON state 0 = purchased, 4 = pending). */
    private static Purchase purchase(int state, boolean acknowledged) throws Exception {
        // Builds a Purchase from order JSON and a signature string, the two values its constructor
        // takes; only the state and acknowledged fields vary between tests.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"premium\",\"purchaseTime\":1,\"purchaseState\":"
                + state + ",\"purchaseToken\":\"tok\",\"acknowledged\":" + acknowledged + "}", "sig");
    }

    private static SharedPreferences prefs() {
        // The app's default preferences file, opened with mode 0 (private).
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.alridex.driftguard_preferences", 0);
    }
}
