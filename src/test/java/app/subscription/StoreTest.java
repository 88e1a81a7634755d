/*
 * Robolectric tests of promo codes, billing when no store service is available, and wallet
 * banners, checked against the account service held by standIns. setUp adds banner 7 before the
 * screen exists, gives consent and waits for the first sync. Each test sends page commands and
 * polls the state through AdsTest.now, then reads the wallet's premium flag or banner clicks from
 * the account service. tearDown disconnects through AdsTest.disconnect before closing standIns.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.v2ray.ang.ui.Screen;
import com.v2ray.ang.ui.StandIns;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Promo codes, billing without a store, and the wallet's banners, against the stand-in account service. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private StandIns standIns;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
        // Added before the Screen is built so that the first sync already includes the banner; the
        // four bytes are the PNG signature.
        standIns.account.addBanner(7, "image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G'}, "Summer");
        screen = new Screen();
        screen.send("consent", "2026-10-v1", 1);
        await("\"synced\":true");
    }

    @After
    public void tearDown() {
        AdsTest.disconnect(screen);
        standIns.close();
    }

    /**
     * Same polling as AdsTest.await: up to 60 settles, then the latest state whether or not the
     * text was found.
     */
    private JSONObject await(String needle) throws Exception {
        for (int i = 0; i < 60 && !AdsTest.now(screen).toString().contains(needle); i++) screen.settle();
        return AdsTest.now(screen);
    }

    /**
     * Read from the account service's wallet, keyed by this installation's id, not from the
     * screen's state.
     */
    private boolean premium() throws Exception {
        return standIns.account.wallet(AccountSync.getWallet().getString("installationId")).getBoolean("premium");
    }

    @Test
    public void promoCodeSavedWhileDisconnectedIsRedeemedOnConnectAndUnknownOneIsRefused() throws Exception {
        // Sent while disconnected, the code is kept as pending rather than redeemed.
        screen.send("promo", "flipweek", 2);
        assertTrue(await("\"pending\":true").getJSONObject("accountNetwork").getBoolean("pendingPromo"));
        // A sync without the VPN keeps the code for the connect.
        screen.send("sync", "", 3);
        for (int i = 0; i < 3; i++) screen.settle();
        screen.send("connect", "AUTO", 4);
        // Here the disclosure must show, since a null from getLatestAlertDialog would throw.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject state = await("\"premium\":true");
        assertTrue(state.getJSONObject("actionResult").getBoolean("ok"));
        assertTrue(premium());
        // While connected, an unknown code is refused at once and is not kept as pending.
        screen.send("promo", "nope42", 5);
        JSONObject refused = await("This promo code is not valid.").getJSONObject("actionResult");
        assertFalse(refused.getBoolean("ok"));
        assertFalse(refused.getBoolean("pending"));
        assertFalse(AdsTest.now(screen).getJSONObject("accountNetwork").getBoolean("pendingPromo"));
    }

    @Test
    public void withoutAStoreBillingIsUnavailableAndNothingTurnsPremium() throws Exception {
        screen.send("buy", "flip_premium_month", 2);
        assertEquals("Google Play checkout is unavailable. Please try again.", await("unavailable").getJSONObject("billing").getString("message"));
        // Removing the buy's message makes the next await wait for restore's own message instead
        // of matching the old one.
        screen.activity.billing.state.remove("message");
        screen.send("restore", "", 3);
        assertEquals("Google Play checkout is unavailable. Please try again.", await("unavailable").getJSONObject("billing").getString("message"));
        // A purchase that no store verified: the service refuses its token, so it is neither acknowledged nor paid.
        Purchase purchase = new Purchase("{\"purchaseToken\":\"forged\",\"purchaseState\":1,\"acknowledged\":false}", "");
        screen.activity.billing.handler.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        assertEquals("Purchase could not be verified. Restore again shortly.", await("could not be verified").getJSONObject("billing").getString("message"));
        assertFalse(premium());
    }

    @Test
    public void walletBannerShowsAndItsClickIsReported() throws Exception {
        // The banner's bytes come back as a Base64 data URI with its MIME type.
        JSONObject banner = await("dataUri").getJSONObject("account").getJSONArray("banners").getJSONObject(0);
        assertEquals("data:image/png;base64," + Base64.encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP), banner.getString("dataUri"));
        // Exactly one banner key is saved for the one banner.
        assertEquals(1, screen.activity.savedBannerKeys.size());
        screen.send("bannerClick", "7", 2);
        // The click is reported asynchronously, so this waits up to 10 settles for the service's
        // count to reach 1.
        for (int i = 0; i < 10 && standIns.account.bannerClicks(7) == 0; i++) screen.settle();
        assertEquals(1, standIns.account.bannerClicks(7));
    }
}
