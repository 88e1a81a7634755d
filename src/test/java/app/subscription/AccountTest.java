/*
 * Exercises the account flows against a local account service that is started fresh for each test:
 * registration, leases, spins, invites, data deletion, update policy and route failover. setUp
 * installs the keystore provider and clears route cool-downs, and tearDown stops the service and
 * removes the provider. Every test begins with consent(), which opens the main screen, accepts the
 * notice and waits for the synced state. UI actions go through screen.send with a numeric id, and
 * result() reads back their outcome. Lease checks call SessionBootstrap and
 * AccountSync.ensureAccount directly. Tests that stop the service start a new one, so tearDown
 * always has one to stop.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.v2ray.ang.ui.Screen;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountService;
import standin.keystore.AndroidKeyStoreProvider;

/** The account jobs against the stand-in account service, through the main screen where a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Reassigned by the tests that stop the service and start a new one.
     */
    private AccountService service;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        service = AccountService.start();
        // Route cool-downs are process state; each test is a new start of the app.
        AccountSync.clearRouteCooldowns();
    }

    @After
    public void tearDown() {
        service.stop();
        AndroidKeyStoreProvider.uninstall();
    }

    // A new user accepts the notice; the installation registers with the service.
    private JSONObject consent() throws Exception {
        screen = new Screen();
        // Id 1 tags this action, and later actions use 2 and up, so result() can match each reply
        // to its request.
        screen.send("consent", "2026-10-v1", 1);
        // Waits for a state whose JSON contains synced true, and returns that state.
        return screen.awaitState("\"synced\":true");
    }

    private JSONObject result(String type, int id) throws Exception {
        // Matches the actionResult by both type and id, so the reply to an earlier action can't
        // satisfy the wait.
        return screen.awaitState("\"actionResult\":{\"type\":\"" + type + "\",\"id\":\"" + id + "\"").getJSONObject("actionResult");
    }

    @Test
    public void acceptingTheNoticeRegisters() throws Exception {
        JSONObject state = consent();
        assertTrue(state.getBoolean("consented"));
        // A new registration starts with 1800 seconds. The 5-second delta allows for the countdown
        // while the test runs.
        assertEquals(1800, state.getJSONObject("account").getLong("remainingSeconds"), 5);
    }

    @Test
    public void sessionStartGivesALease() throws Exception {
        consent();
        // The bootstrap lease the connect pipeline takes first lets the session start.
        new SessionBootstrap(screen.activity, true).invoke();
        AccountSync.INSTANCE.ensureAccount(screen.activity, null);
        assertFalse(AccountSync.isBootstrapSession());
        // Rebuilds the state and settles the screen so that the new lease appears in the JSON.
        screen.activity.requestStateUpdate();
        screen.settle();
        // The lease is metered: remainingSeconds counts down from here.
        assertTrue(screen.state().getJSONObject("account").getBoolean("metered"));
    }

    @Test
    public void spinAddsTimeOnce() throws Exception {
        consent();
        screen.send("spin", "", 2);
        assertTrue(result("spin", 2).getBoolean("ok"));
        // One spin adds 900 seconds to the starting 1800. The check allows 5 seconds of countdown,
        // so it needs at least 2695.
        assertTrue(screen.state().getJSONObject("account").getLong("remainingSeconds") >= 1800 + 900 - 5);
        screen.send("spin", "", 3);
        JSONObject refused = result("spin", 3);
        assertFalse(refused.getBoolean("ok"));
        // The refusal message also serves as the assertion's failure text.
        assertTrue(refused.getString("message"), refused.getString("message").startsWith("You already spun"));
    }

    @Test
    public void inviteCodeOfAnotherInstallationApplies() throws Exception {
        consent();
        // This installation's own code, kept so it can be applied after the identity is cleared.
        String code = AccountSync.getWallet().getString("inviteCode");
        screen.send("invite", "NOPE42", 2);
        assertEquals("This invite code doesn't exist.", result("invite", 2).getString("message"));
        // Another installation of the app: it registers anew when it applies the code.
        for (String key : new String[] {"id", "token", "registrationSecret", "wallet"}) AccountSync.putPref(key, "");
        screen.send("invite", code, 3);
        assertTrue(result("invite", 3).getBoolean("ok"));
    }

    @Test
    public void deletingAccessDataClearsTheAccount() throws Exception {
        consent();
        screen.send("deleteData", "", 2);
        // The deletion asks for confirmation, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Consent is withdrawn along with the data, so the state returns to consented false.
        JSONObject state = screen.awaitState("\"consented\":false");
        assertFalse(state.getJSONObject("account").getBoolean("synced"));
        assertEquals("Access data deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppedServiceShowsAsUnreachable() throws Exception {
        consent();
        // Stopping the service after consent makes the next request fail to connect.
        service.stop();
        screen.send("spin", "", 2);
        JSONObject refused = result("spin", 2);
        assertTrue(refused.getString("message").startsWith("Account service is unreachable"));
        // Besides the refused action, the account network phase reads unavailable.
        assertEquals("unavailable", screen.state().getJSONObject("accountNetwork").getString("phase"));
        service = AccountService.start();
    }

    @Test
    public void updateRequiredStopsAndSaysSo() throws Exception {
        consent();
        // A link on another https host is refused and opens nothing.
        service.setUpdatePolicy(4000039, 4000040, "https://example.org/download/flip-vpn.apk");
        new SessionBootstrap(screen.activity, true).invoke();
        screen.send("sync", "", 2);
        // Waits until the policy's link appears in the state, so the update action has it.
        screen.awaitState("example.org");
        screen.send("update", "", 3);
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        // Now the first two arguments are equal, and the link is on the account service's own host
        // and port.
        service.setUpdatePolicy(4000040, 4000040, "https://localhost:8443/download/flip-vpn.apk");
        screen.send("sync", "", 4);
        JSONObject state = screen.awaitState("Update required");
        assertTrue(state.getBoolean("updateRequired"));
        // An update requirement also ends the active lease.
        assertFalse(AccountSync.hasActiveLease());
        // The update link the policy names opens, as it passes validateDownloadUrl.
        screen.send("update", "", 5);
        assertEquals("https://localhost:8443/download/flip-vpn.apk", shadowOf(screen.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusalsEndTheLeaseWithTheirReason() throws Exception {
        consent();
        // A bootstrap lease first, then a real one from ensureAccount, so each refusal below ends
        // an active lease.
        new SessionBootstrap(screen.activity, true).invoke();
        AccountSync.INSTANCE.ensureAccount(screen.activity, null);
        // No time left: the next session start is refused with 402.
        service.setRemainingSeconds(AccountSync.getWallet().getString("installationId"), 0);
        assertRefused(402, "VPN time has ended. Activate Premium to continue.");
        // A token the service doesn't know: 401, even for a bootstrap session.
        new SessionBootstrap(screen.activity, true).invoke();
        AccountSync.putPref("token", "unknown");
        assertRefused(401, "Account access denied (HTTP 401).");
    }

    /**
     * Expects ensureAccount to throw CodedStateException with this HTTP code, store the reason as
     * stopReason and leave no active lease.
     */
    private void assertRefused(int code, String reason) {
        try {
            AccountSync.INSTANCE.ensureAccount(screen.activity, null);
            // Reached only if ensureAccount returned normally.
            fail("not refused");
        } catch (CodedStateException e) {
            assertEquals(code, e.code);
        }
        assertEquals(reason, AccountSync.getPref("stopReason"));
        assertFalse(AccountSync.hasActiveLease());
    }

    @Test
    public void theRouteThatAnsweredGoesFirstAndFailedRoutesCoolDown() throws Exception {
        consent();
        // The mirror reaches the same service port by IP address under a separate path.
        String mirror = "https://127.0.0.1:" + AccountService.PORT + "/mirror";
        // Adds the mirror to the stored wallet's apiMirrors list.
        AccountSync.putPref("wallet", AccountSync.getWallet().put("apiMirrors", new JSONArray().put(mirror)).toString());
        // The wallet's mirror is listed before the configured URL, but the configured URL answered the
        // registration, so it goes first.
        assertEquals(List.of("https://localhost:8443", mirror), AccountSync.INSTANCE.getAccountRoutes(screen.activity, false));
        // With the service down, both routes fail.
        service.stop();
        try {
            AccountSync.INSTANCE.postRequest(screen.activity, "/api/account", new JSONObject());
        } catch (Exception expected) {
            // Both routes failed.
        }
        // Each failed route is cooling down, so none is offered until the cool-downs are cleared,
        // as setUp does.
        assertTrue(AccountSync.INSTANCE.getAccountRoutes(screen.activity, false).isEmpty());
        service = AccountService.start();
    }
}
