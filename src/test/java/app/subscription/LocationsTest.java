/*
 * Robolectric tests of the location list the screen loads from standIns.locations and of how
 * SubscriptionParser reads subscription text. The list is checked by country code and city against
 * each ExitServer, and again after a refresh. Pinging all servers is checked, with one server
 * stopped and each country's best ping. The list follows a changed source, keeps the old one on a
 * malformed answer, and falls back to the saved copy when the source is silent. setUp builds a new
 * Screen for each test, whose first start fetches the source, and tearDown closes standIns.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.v2ray.ang.ui.Screen;
import com.v2ray.ang.ui.StandIns;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.vpn.ExitServer;

/** The locations from the stand-in source: loaded, labelled, tested, changed, refused and kept. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    private static final String ID = "2f1c5e0a-6b1d-4c2e-9e61-0a1b2c3d4e5f";
    private StandIns standIns;
    private Screen screen;

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
        // The first start finds no saved list and fetches the source.
        screen = new Screen();
    }

    @After
    public void tearDown() {
        standIns.close();
    }

    /**
     * A later entry with the same id overwrites an earlier one, so comparing this map's size with
     * the server count also checks that ids are unique.
     */
    private static Map<String, JSONObject> byId(JSONArray servers) throws Exception {
        Map<String, JSONObject> map = new HashMap<>();
        for (int i = 0; i < servers.length(); i++) map.put(servers.getJSONObject(i).getString("id"), servers.getJSONObject(i));
        return map;
    }

    @Test
    public void locationsLoadLabelledAndStaySoOnRefresh() throws Exception {
        // The second pass runs after the refresh sent at the end of the first and must find the
        // same labels and the source still fresh.
        for (int pass = 0; pass < 2; pass++) {
            JSONObject state = screen.awaitState("\"city\":\"Frankfurt\"");
            assertEquals("fresh", state.getString("source"));
            Map<String, JSONObject> servers = byId(state.getJSONArray("servers"));
            assertEquals(standIns.locations.servers.size(), servers.size());
            for (ExitServer server : standIns.locations.servers) {
                JSONObject shown = servers.get("127.0.0.1:" + server.port);
                assertEquals(server.country, shown.getString("code"));
                assertEquals(server.city, shown.getString("city"));
            }
            screen.send("refresh", "", 1);
        }
    }

    @Test
    public void testAllServersPingsEachAndMarksAStoppedOne() throws Exception {
        // The first JP server is stopped before the test, so its ping must come back as -1 while
        // every other ping is 0 or more.
        ExitServer tokyo = standIns.locations.find("JP").get(0);
        tokyo.stop();
        screen.send("test", "", 1);
        // The trailing comma makes the match exact: with 5 servers the fragment "tested":5, cannot
        // match "tested":50.
        JSONObject state = screen.awaitState("\"tested\":" + standIns.locations.servers.size() + ",");
        for (JSONObject server : byId(state.getJSONArray("servers")).values()) {
            assertTrue(server.getBoolean("tested"));
            if (server.getString("id").endsWith(":" + tokyo.port)) assertEquals(-1, server.getLong("ping"));
            else assertTrue(server.getLong("ping") >= 0);
        }
        // A country shows its best ping.
        long best = Long.MAX_VALUE;
        for (JSONObject server : byId(state.getJSONArray("servers")).values()) {
            if (server.getString("code").equals("DE")) best = Math.min(best, server.getLong("ping"));
        }
        JSONArray countries = state.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString("code").equals("DE")) assertEquals(best, countries.getJSONObject(i).getLong("ping"));
        }
    }

    @Test
    public void changedSourceIsFollowedABrokenListRefusedAndASilentOneReplacedBySaved() throws Exception {
        screen.awaitState("\"city\":\"Frankfurt\"");
        // A new FR server must appear after the refresh, labelled Paris with code FR.
        standIns.locations.add("FR", "Paris");
        screen.send("refresh", "", 1);
        assertTrue(screen.awaitState("\"city\":\"Paris\"").toString().contains("\"code\":\"FR\""));
        int count = screen.state().getJSONArray("servers").length();
        // A malformed answer is refused, so the count taken after the Paris refresh stays the
        // same.
        standIns.locations.malformed = true;
        screen.send("refresh", "", 2);
        assertEquals(count, screen.state().getJSONArray("servers").length());
        standIns.locations.malformed = false;
        // With the source stopped, the refresh falls back to the saved list, marked by source
        // saved and the same count.
        standIns.locations.stopSource();
        screen.send("refresh", "", 3);
        JSONObject state = screen.awaitState("\"source\":\"saved\"");
        assertEquals(count, state.getJSONArray("servers").length());
    }

    @Test
    public void subscriptionTextRules() {
        // One vless line; the second line used below differs only in port 9444.
        String line = "vless://" + ID + "@localhost:9443?security=tls#DE";
        // A JSON wrapper, Base64 and escaped line breaks all give the plain list.
        assertEquals(line, SubscriptionParser.parseSubscription("{\"add_config\":\"" + line + "\"}"));
        // The Java text \\n is a backslash and an n inside the Base64 payload; the parser must
        // turn it into a real line break.
        assertEquals(line + "\n" + line.replace("9443", "9444"), SubscriptionParser.parseSubscription(
            Base64.encodeToString((line + "\\n" + line.replace("9443", "9444")).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        // An http URL, a line with a bad UUID, JSON without add_config and blank text must each
        // throw IllegalArgumentException; any return value fails the test.
        for (String refused : new String[] {"http://example/x", line.replace(ID, "not-a-uuid"), "{\"other\":\"x\"}", " "}) {
            try {
                SubscriptionParser.parseSubscription(refused);
                fail(refused);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
