/*
 * Robolectric tests of the ad flow on an already connected main screen: an interstitial after
 * connecting, a rewarded ad that adds an hour, and the consent form it needs. setUp resets
 * process-wide ad and log state, gives consent, connects and settles until an interstitial time is
 * recorded and no other ad is available. The tests drive the screen by sending page commands and
 * poll its state JSON for a text fragment. Results are read from SharedPreferences, LogStore and
 * the account service held by standIns, and tearDown resets consent and disconnects.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import app.flip.LogStore;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.v2ray.ang.ui.Screen;
import com.v2ray.ang.ui.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The connect interstitial, time for a rewarded ad and the consent it needs, on a connected main screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private StandIns standIns;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // Built before the Screen so that what it holds is running when the screen starts; it is
        // closed last in tearDown.
        standIns = new StandIns();
        // Process state: each test is a new start of the app.
        AdsManager.rewardGranted = false;
        // LogStore is static, so without clearing it logged() would also count entries from
        // earlier tests, and the exact counts asserted below depend on this.
        LogStore.instance.clear();
        screen = new Screen();
        // The last argument grows with each send within a test, e.g. consent 1, connect 2, then
        // extraHour 3 and 4.
        screen.send("consent", "2026-10-v1", 1);
        // The loop after this settles at most 20 times and stops once lastInterstitial() is
        // non-zero and AdsManager reports no ad available.
        connect(2);
        // Within the first minute of the connection its interstitial comes; other ads wait for it.
        for (int i = 0; i < 20 && (lastInterstitial() == 0 || AdsManager.isAdAvailable()); i++) screen.settle();
    }

    @After
    public void tearDown() {
        // requiredConsentIsGivenOnceAndPrivacyReopensTheForm changes the consent status, so it is
        // reset before disconnecting and each test sets consent again in setUp.
        UserMessagingPlatform.getConsentInformation(screen.activity).reset();
        disconnect(screen);
        standIns.close();
    }

    /**
     * Static so that StoreTest's tearDown reuses it; it settles up to 20 times and returns without
     * failing if the core still reports running.
     */
    static void disconnect(Screen screen) {
        screen.send("disconnect", "", 99);
        for (int i = 0; i < 20 && CoreManager.v2rayPoint.getIsRunning(); i++) screen.settle();
    }

    /**
     * If no disclosure dialog is showing, for example because it was accepted earlier, the click
     * is skipped; isShowing keeps an old, dismissed dialog from being clicked.
     */
    private void connect(int id) throws Exception {
        screen.send("connect", "AUTO", id);
        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        if (disclosure != null && disclosure.isShowing()) disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("\"phase\":\"connected\"");
    }

    // The state as the page has it now; traffic figures come in between while connected.
    static JSONObject now(Screen screen) throws Exception {
        // Idling the main looper after the request runs the queued main-thread work first, so the
        // returned state includes that update.
        screen.activity.requestStateUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.state();
    }

    /**
     * Matches a substring of the compact JSON, e.g. "phase":"connected", for up to 60 settles and
     * returns the latest state even if it never matched, so a timeout surfaces in the caller's
     * asserts.
     */
    private JSONObject await(String needle) throws Exception {
        for (int i = 0; i < 60 && !now(screen).toString().contains(needle); i++) screen.settle();
        return now(screen);
    }

    /**
     * Held under LogStore.lock because entries may be appended from other threads while the stream
     * runs; each entry containing the text counts once.
     */
    private static long logged(String text) {
        synchronized (LogStore.lock) {
            return LogStore.entries.stream().filter(entry -> entry.toString().contains(text)).count();
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE; a result of 0 means no interstitial time has been stored.
     */
    private long lastInterstitial() {
        return screen.activity.getSharedPreferences("flip_ads", 0).getLong("lastInterstitial", 0);
    }

    @Test
    public void oneInterstitialAfterConnectingThenTenMinutesWithout() throws Exception {
        // Stored by setUp's connect; the reconnect below must leave it unchanged, log no new
        // request and no skip entry.
        long shown = lastInterstitial();
        assertTrue(shown > 0);
        disconnect(screen);
        connect(4);
        for (int i = 0; i < 5; i++) screen.settle();
        assertEquals(shown, lastInterstitial());
        assertEquals(1, logged("Connect ad: requesting"));
        assertEquals(0, logged("Connect ad skipped"));
    }

    @Test
    public void extraHourAddsTimeOnceOnlyWithAReward() throws Exception {
        // Read before the reward so that the final check can expect this value plus 3600 seconds.
        long before = now(screen).getJSONObject("account").getLong("remainingSeconds");
        String session = AccountSync.getPref("session");
        // Arranged before the request so that the ad started by extraHour ends with a reward.
        RewardedAd.grantReward(1, "hour");
        screen.send("extraHour", "", 3);
        JSONObject state = await("\"phase\":\"success\"");
        assertEquals("1 hour added. Enjoy your connection!", state.getJSONObject("reward").getString("message"));
        // The ad played in its own ad session, which has ended: /api/ad/start opened it, /api/ad/end closed it.
        assertNotEquals(session, AccountSync.getPref("session"));
        // Once the ad session has ended, the wallet keeps no ad pause time.
        assertEquals(0, standIns.account.wallet(AccountSync.getWallet().getString("installationId")).getLong("adPauseSeconds"));
        // No reward is arranged this time, so the request ends closed with a message and no time
        // is added.
        screen.send("extraHour", "", 4);
        assertEquals("Complete an ad to receive extra time.", await("\"phase\":\"closed\"").getJSONObject("reward").getString("message"));
        // The test-mode credit reaches the service with the next sync, and counts once.
        screen.send("sync", "", 5);
        // Waits up to 20 settles for the pending reward to be sent and the list to empty.
        for (int i = 0; i < 20 && AccountSync.getPendingRewards().length() > 0; i++) screen.settle();
        // The 30-second tolerance covers time used up while connected between the two readings.
        assertEquals(before + 3600, now(screen).getJSONObject("account").getLong("remainingSeconds"), 30);
    }

    @Test
    public void requiredConsentIsGivenOnceAndPrivacyReopensTheForm() throws Exception {
        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(screen.activity);
        // With consent now required, extraHour first shows the form; when it closes, the status is
        // OBTAINED.
        UserMessagingPlatform.requireConsent(screen.activity);
        screen.send("extraHour", "", 3);
        await("\"phase\":\"closed\"");
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        // Neither privacy tap below may show a toast while consent is obtained; the count stays
        // the same.
        int toasts = ShadowToast.shownToastCount();
        screen.send("privacy", "", 4);
        screen.send("privacy", "", 5);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        // After the reset, the privacy command answers with a toast instead.
        consent.reset();
        screen.send("privacy", "", 6);
        assertEquals("No additional ad privacy choices are required right now.", ShadowToast.getTextOfLatestToast());
    }
}
