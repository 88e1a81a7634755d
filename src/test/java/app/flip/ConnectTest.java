/*
 * End-to-end connection tests driven through Screen. A test sends commands with request ids and
 * waits for a state JSON whose text contains a given fragment. setUp builds the exit servers and
 * the screen and sends consent first. tearDown disconnects any VPN still running before it closes
 * the servers, so the next test starts from an idle app. The helpers below wrap the order a user
 * follows: connect, accept the disclosure, wait for a verified tunnel, and disconnect.
 */
package app.flip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import app.subscription.AccountSync;
import app.subscription.FlipProxyManager;
import app.subscription.NotificationUtils;

import com.v2ray.ang.ui.Screen;
import com.v2ray.ang.ui.StandIns;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.vpn.ExitServer;

/** Connect, disconnect and reconnect through the core stand-in to the stand-in VPN servers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private StandIns standIns;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
        screen = new Screen();
        // Consent goes first, before any command from a test.
        screen.send("consent", "2026-10-v1", 100);
    }

    @After
    public void tearDown() throws Exception {
        // Id 101 stays clear of the ids 1 to 3 the tests use.
        if (screen.activity.vpnRunning) disconnect(101);
        standIns.close();
    }

    // A connect as the user makes it: the command, then the VPN disclosure the first time.
    private void startConnect(String location, int id) {
        screen.send("connect", location, id);
        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        // The disclosure shows only on the first connect; later calls find no showing dialog and
        // skip the click.
        if (disclosure != null && disclosure.isShowing()) disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private JSONObject connect(String location, int id) throws Exception {
        startConnect(location, id);
        // Done when the pipeline has verified the tunnel and is no longer busy.
        return screen.awaitState("\"busy\":false,\"title\":\"Connected\"");
    }

    private JSONObject disconnect(int id) throws Exception {
        screen.send("disconnect", "", id);
        // awaitState returns the state JSON once its text contains the fragment.
        return screen.awaitState("\"title\":\"Disconnected\"");
    }

    // The country a request through the app's local proxy sees: the exit server's own.
    private static String exitCountry() {
        // The first element of the trace is the country the exit server reports.
        return FlipProxyManager.socksTrace().getFirst();
    }

    @Test
    public void connectsToAutoAndToAChosenCountry() throws Exception {
        // With AUTO the app picks the server; the verified country must equal what the proxy
        // reports.
        JSONObject state = connect("AUTO", 1);
        assertTrue(state.getBoolean("verified"));
        assertEquals(state.getString("country"), exitCountry());
        disconnect(2);
        state = connect("JP", 3);
        assertEquals("JP", state.getString("country"));
        assertEquals("JP", exitCountry());
        // The exit block can arrive after Connected, so the test waits for a state that carries
        // JP's exit entry.
        assertEquals("JP", screen.awaitState("\"code\":\"JP\",\"colo\"").getJSONObject("exit").getString("code"));
    }

    @Test
    public void disconnectClosesTheProxyAndEndsTheSession() throws Exception {
        connect("AUTO", 1);
        // Read while connected and used later to query the account server for this installation.
        String installation = AccountSync.getWallet().getString("installationId");
        assertTrue(screen.awaitState("\"metered\":true").getJSONObject("account").getBoolean("metered"));
        JSONObject state = disconnect(2);
        assertEquals("idle", state.getString("phase"));
        assertFalse(FlipProxyManager.isLocalProxyReady());
        // The session end reaches the account server asynchronously, so the test allows up to 50
        // settle rounds before it asserts.
        for (int i = 0; i < 50 && standIns.account.wallet(installation).getBoolean("sessionActive"); i++) screen.settle();
        assertFalse(standIns.account.wallet(installation).getBoolean("sessionActive"));
        // A new connect must work after a full disconnect.
        assertTrue(connect("AUTO", 3).getBoolean("verified"));
    }

    @Test
    public void fallsBackToTheNextServerAndFailsClearlyWhenNoneAnswers() throws Exception {
        ExitServer frankfurt = standIns.locations.find("DE").get(0);
        frankfurt.stop();
        connect("DE", 1);
        assertEquals("127.0.0.1:" + standIns.locations.find("DE").get(1).port, screen.state().getString("activeServer"));
        disconnect(2);
        for (ExitServer server : standIns.locations.servers) server.stop();
        // startConnect, not connect, because Connected never arrives when no server answers.
        startConnect("AUTO", 3);
        JSONObject state = screen.awaitState("\"title\":\"Connection failed\"");
        assertEquals("idle", state.getString("phase"));
        assertFalse(state.getBoolean("running"));
    }

    @Test
    public void serviceControlStopsTheConnection() throws Exception {
        connect("AUTO", 1);
        // The notification's stop action reaches the service's control receiver (key 4).
        screen.activity.sendBroadcast(new Intent(NotificationUtils.ACTION_SERVICE).setPackage(screen.activity.getPackageName()).putExtra("key", 4));
        JSONObject state = screen.awaitState("\"title\":\"Disconnected\"");
        assertFalse(state.getBoolean("running"));
        assertFalse(FlipProxyManager.isLocalProxyReady());
    }

    @Test
    public void refusedVpnPermissionLeavesTheAppIdle() throws Exception {
        // The host refuses the VPN permission request.
        screen.host.refuse("vpn");
        startConnect("AUTO", 1);
        // Any fragment works with awaitState; here it is the message text.
        JSONObject state = screen.awaitState("Permission required");
        assertEquals("idle", state.getString("phase"));
        assertFalse(state.getBoolean("busy"));
    }

    @Test
    public void trafficGrowsWhileDataFlows() throws Exception {
        connect("AUTO", 1);
        screen.settle();
        // The baseline is read after settling; the request in exitCountry then sends data through
        // the tunnel, with up to 10 settle rounds for the count to rise.
        long before = screen.activity.traffic.optLong("downTotal");
        exitCountry();
        for (int i = 0; i < 10 && screen.activity.traffic.optLong("downTotal") <= before; i++) screen.settle();
        assertTrue(screen.activity.traffic.optLong("downTotal") > before);
    }

    @Test
    public void quietTunnelMakesTheWatchdogSwitch() throws Exception {
        connect("DE", 1);
        String first = screen.state().getString("activeServer");
        for (ExitServer server : standIns.locations.find("DE")) {
            // Only the active server stops; the other DE servers stay up to be switched to.
            if (first.endsWith(":" + server.port)) server.stop();
        }
        // The watchdogs wait on the main looper's clock: it runs ahead until one of them starts the switch.
        for (int i = 0; i < 60 && !screen.activity.busy && !screen.activity.transitioning; i++) {
            // Each round moves the looper's clock 5 seconds ahead, up to 60 rounds (5 simulated
            // minutes); the sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(200);
        }
        // The switch ends when another server verified.
        for (int i = 0; i < 60 && first.equals(screen.activity.prefs().getString("flipActiveServer", "")); i++) screen.settle();
        assertTrue(screen.state().getBoolean("verified"));
        assertFalse(first.equals(screen.state().getString("activeServer")));
    }
}
