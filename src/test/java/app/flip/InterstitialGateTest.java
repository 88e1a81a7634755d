package app.flip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.subscription.AccountSync;
import app.subscription.AdsManager;
import app.subscription.NotificationUtils;

import com.v2ray.ang.ui.Screen;

import kotlinx.coroutines.Job;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * The connect interstitial's gate (DispatchReceiver type 3, ResultSupplier kind 5): a verified, metered connection
 * on the home screen, in its first minute, once per connection and not within ten minutes of the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialGateTest {
    private Screen screen;

    // One report from the VPN service, as the app receives it.
    private void report(int key, String content) {
        screen.activity.sendBroadcast(new Intent(NotificationUtils.ACTION_UI).setPackage(screen.activity.getPackageName())
                .putExtra("key", key).putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A traffic report after this much connected time; true when it started the connect ad's flow.
    private boolean adAfter(long elapsedMs, long minutesSinceLastAd) {
        screen.activity.getSharedPreferences("flip_ads", 0).edit()
                .putLong("lastInterstitial", System.currentTimeMillis() - minutesSinceLastAd * 60_000).commit();
        screen.activity.vpnRunning = true;
        screen.activity.tunnelUp = true;
        screen.activity.requestStateUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        Job before = AdsManager.connectJob;
        report(201, "{\"elapsed\":" + elapsedMs + "}");
        return AdsManager.connectJob != before;
    }

    @Test
    public void firstMinuteOnceAndTenMinuteCooldown() throws Exception {
        AndroidKeyStoreProvider.install();
        try {
            screen = new Screen();
            AccountSync.storeSession(new JSONObject().put("sessionId", "s-1").put("leaseSeconds", 600));
            // A stop gives the next connection its chance again.
            report(12, "");
            assertFalse(adAfter(61_000, 60));
            assertFalse(adAfter(30_000, 9));
            // The chance was taken by the attempt the cooldown held back.
            assertFalse(adAfter(30_000, 11));
            report(12, "");
            assertTrue(adAfter(30_000, 11));
            // The ad flow ends (here without an account to sync) and opens the gate's flag again.
            for (int i = 0; i < 20 && !AdsManager.connectJob.isCompleted(); i++) screen.settle();
            assertFalse(AdsManager.isAdAvailable());
            report(12, "");
        } finally {
            AndroidKeyStoreProvider.uninstall();
        }
    }
}
