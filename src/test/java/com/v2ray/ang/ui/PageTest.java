/*
 * Checks the real index.html in headless Chromium over the DevTools protocol. open launches the
 * browser and attaches a flat session; eval runs scripts through call. Both call and next read the
 * inbox that the socket listener fills, and next records each requested navigation into links. The
 * test pushes a sample state and reads the rendered text. It clicks single controls and compares
 * the flipcmd links they produce. Then it clicks every visible control on every tab and checks
 * that the command types seen equal TYPES exactly. close shuts the browser and deletes its profile
 * directory.
 */
package com.v2ray.ang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Opens the main page in headless Chromium, pushes a sample state and clicks its controls. The page's
 * flipcmd:// links are read from the DevTools event Page.frameRequestedNavigation, which Chromium sends
 * for each location.href assignment before it answers the Runtime.evaluate that made it.
 */
public class PageTest {
    /**
     * A JavaScript object literal, not JSON, since it is pasted into the script as code. Its
     * values feed the checks: remainingSeconds 3723 is 1 h 2 min 3 s, shown as 1:02:03.
     * latestVersionCode 4000050 is above appVersionCode 4000039, giving Update available, and one
     * server is tested while the other is not.
     */
    private static final String STATE = "{running:true, busy:false, phase:'connected', title:'Connected', info:'Traffic is protected.',"
        + " selected:'DE', country:'DE', ping:42, tested:3, totalTests:3,"
        + " countries:[{code:'DE', name:'Germany', count:2, ping:42, tested:true}, {code:'JP', name:'Japan', count:1, ping:-1, tested:false}],"
        + " servers:[{id:'de-1', code:'DE', name:'Germany', port:443, city:'Frankfurt', ping:42, tested:true, pingReason:''},"
        + "  {id:'jp-1', code:'JP', name:'Japan', port:8443, city:'Tokyo', ping:-1, tested:false, pingReason:'not_tested'}],"
        + " traffic:{upRate:2048, downRate:10240, upTotal:1048576, downTotal:5242880, elapsed:65000}, favorites:['DE'], recents:['jp-1'],"
        + " account:{remainingSeconds:3723, localTestSeconds:600, pendingRewards:1, banners:[{id:'b1', title:'Spring offer'}]},"
        + " accountNetwork:{phase:'synced', promoStatus:'failed', promoMessage:'Code expired'}, reward:null, billing:{message:'Not purchased'},"
        + " actionResult:{type:'spin', id:'7', ok:true, message:'You won 30 minutes', pending:false}, lastAction:{type:'spin', id:'7'},"
        + " exit:{phase:'ready', code:'DE', colo:'FRA'}, consented:false, seenNotices:[], dismissedNotice:'', appVersionCode:4000039,"
        + " updatePolicy:{latestVersionCode:4000050}, uiTheme:'dark', language:'en', languageSetting:'system', speedProvider:'cloudflare', logs:[]}";
    /**
     * Every command type the app takes; the final check needs the set of types clicked on the page
     * to equal this set, with none extra and none missing.
     */
    private static final String[] TYPES = {"connect", "disconnect", "test", "refresh", "sync", "select", "server", "favorite",
        "screen", "clearLogs", "theme", "autoConnect", "speedProvider", "language", "consent", "disclosure", "seenNotice",
        "dismissNotice", "spin", "invite", "promo", "extraHour", "privacy", "deleteData", "buy", "restore", "bannerClick",
        "update", "settings", "scan"};

    private Process chrome;
    private Path profile;
    private WebSocket socket;
    private String session;
    /**
     * Each parsed DevTools message, in arrival order, filled by the socket listener and drained
     * only by next.
     */
    private final BlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
    /**
     * DevTools request ids, raised before each send so every answer can be matched to its command.
     */
    private int calls;
    /**
     * URLs from frameRequestedNavigation events, collected by next and cleared before each click
     * under test.
     */
    private final List<String> links = new ArrayList<>();

    @Test
    public void showsStateAndSendsLinks() throws Exception {
        open(new File("src/main/assets/index.html").toURI().toString());
        eval("splashGo(); updateState(" + STATE + ")");
        String home = eval("document.body.innerText");
        // These come from the state: spin and its message from actionResult, DE and FRA from exit,
        // and Update available from the two version codes.
        for (String s : new String[] {"Connected", "Traffic is protected.", "spin: You won 30 minutes", "Exit: DE (FRA)", "Update available"}) {
            assertTrue(s, home.contains(s));
        }
        // The page numbers each command it sends, starting at 1; the account tab click later takes
        // id 3, which is why the promo link carries 4.
        assertEquals("[flipcmd://command?type=screen&value=locations&id=1]", clicks("[data-tab=locations]").toString());
        String places = eval("document.body.innerText");
        assertTrue(places, places.contains("Germany") && places.contains("42 ms") && places.contains("Tokyo") && places.contains("not tested"));
        assertEquals("[flipcmd://command?type=connect&value=DE&id=2]", clicks("[data-cmd=connect][data-val=DE]").toString());
        clicks("[data-tab=account]");
        assertTrue(eval("document.body.innerText").contains("1:02:03"));
        eval("promoInput.value = 'SPRING 25'");
        // The space in SPRING 25 is percent-encoded as %20.
        assertEquals("[flipcmd://command?type=promo&value=SPRING%2025&id=4]", clicks("[data-cmd=promo]").toString());
        assertEquals("[flipcmd://command?type=language&value=ru&id=5]", clicks("[data-val=ru]").toString());
        clicks("[data-tab=diagnostics]");
        // A copy of the sample state with one log line, so the diagnostics screen has something to
        // show.
        eval("updateState(Object.assign(" + STATE + ", {logs: ['12:00:01 INFO Tunnel up']}))");
        assertTrue(eval("document.body.innerText").contains("12:00:01 INFO Tunnel up"));

        // Every visible control on every screen; together they must cover each command the app takes.
        links.clear();
        // Fills the invite field first; then, for each tab, clicks every command control and
        // checkbox whose offsetParent is set, that is, every one that is rendered.
        eval("inviteInput.value = 'FRIEND1'; document.querySelectorAll('[data-tab]').forEach(function (tab) { tab.click();"
            + " document.querySelectorAll('[data-cmd], input[type=checkbox]').forEach(function (c) { if (c.offsetParent) c.click(); }); })");
        TreeSet<String> types = new TreeSet<>();
        for (String link : links) types.add(param(link, "type"));
        // Compares the sorted string forms, so a failure prints both full sets.
        assertEquals(new TreeSet<>(List.of(TYPES)).toString(), types.toString());
    }

    /**
     * Returns only this click's links: the list is cleared first, and Chromium sends the
     * navigation events before it answers the evaluate, so they are all in when eval returns.
     */
    private List<String> clicks(String selector) throws Exception {
        links.clear();
        eval("document.querySelector('" + selector + "').click()");
        return new ArrayList<>(links);
    }

    /**
     * Splits the raw query on & and URL-decodes the first value whose key matches, or returns null
     * if none does; for value=SPRING%2025 it returns SPRING 25.
     */
    private static String param(String link, String name) {
        for (String pair : URI.create(link).getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private void open(String url) throws Exception {
        // A throwaway profile, where DevToolsActivePort and the browser log are written.
        profile = Files.createTempDirectory("page-test");
        // Port 0 lets Chromium choose a free debugging port, which it then writes to
        // DevToolsActivePort.
        chrome = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
            "--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
            "--remote-debugging-port=0", "--user-data-dir=" + profile, "about:blank")
            .redirectErrorStream(true).redirectOutput(profile.resolve("chromium.log").toFile()).start();
        Path portFile = profile.resolve("DevToolsActivePort");
        // The browser writes the port and the path once it listens; the file can exist before both lines are in.
        for (int i = 0; i < 200 && !(Files.exists(portFile) && Files.readAllLines(portFile).size() == 2); i++) Thread.sleep(50);
        // The first line is the port; the second is the browser's WebSocket path, used just below.
        String port = Files.readAllLines(portFile).get(0);
        HttpClient http = HttpClient.newHttpClient();
        // The browser endpoint opens a fresh page target; a flat session keeps all traffic on one socket.
        socket = http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + port + Files.readAllLines(portFile).get(1)),
            new WebSocket.Listener() {
                private final StringBuilder text = new StringBuilder();

                @Override
                public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                    text.append(data);
                    if (last) {
                        inbox.add(JsonParser.parseString(text.toString()).getAsJsonObject());
                        text.setLength(0);
                    }
                    ws.request(1);
                    return null;
                }
            }).get(10, TimeUnit.SECONDS);
        // Sent without a session id, so it goes to the browser rather than to a page.
        String target = call(null, "Target.createTarget", "{\"url\":\"about:blank\"}").get("targetId").getAsString();
        // Every later page command carries this session id.
        session = call(null, "Target.attachToTarget", "{\"targetId\":\"" + target + "\",\"flatten\":true}").get("sessionId").getAsString();
        // Page events, such as loadEventFired and frameRequestedNavigation, are sent only once the
        // Page domain is enabled.
        call(session, "Page.enable", "{}");
        call(session, "Page.navigate", "{\"url\":\"" + url + "\"}");
        // Skips messages until the load event; next still records any navigation among them and
        // fails if 10 s pass with nothing.
        while (!"Page.loadEventFired".equals(next().get("method").getAsString())) { }
    }

    /**
     * With returnByValue a primitive comes back as its value; a result with no value, such as
     * undefined, gives an empty string. A thrown script error fails the test.
     */
    private String eval(String js) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("expression", js);
        params.addProperty("returnByValue", true);
        JsonObject result = call(session, "Runtime.evaluate", params.toString());
        assertTrue(result.toString(), !result.has("exceptionDetails"));
        JsonObject value = result.getAsJsonObject("result");
        return value.has("value") ? value.get("value").getAsString() : "";
    }

    // Sends one DevTools command and waits for its answer, noting the page's links on the way.
    private JsonObject call(String sessionId, String method, String params) throws Exception {
        int id = ++calls;
        // params is inserted as is, so it must already be a JSON object.
        socket.sendText("{\"id\":" + id + ",\"method\":\"" + method + "\",\"params\":" + params
            + (sessionId == null ? "" : ",\"sessionId\":\"" + sessionId + "\"") + "}", true).get(10, TimeUnit.SECONDS);
        while (true) {
            JsonObject message = next();
            // Events and answers to other ids are skipped, but next has already recorded any
            // navigation among them.
            if (message.has("id") && message.get("id").getAsInt() == id) {
                // An error answer has no result, so it fails the test and shows the whole message.
                assertTrue(message.toString(), message.has("result"));
                return message.getAsJsonObject("result");
            }
        }
    }

    private JsonObject next() throws Exception {
        JsonObject message = inbox.poll(10, TimeUnit.SECONDS);
        // A 10 s gap with no message at all, rather than a blocked test.
        if (message == null) throw new AssertionError("no answer from Chromium");
        if (message.has("method") && message.get("method").getAsString().equals("Page.frameRequestedNavigation")) {
            links.add(message.getAsJsonObject("params").get("url").getAsString());
        }
        return message;
    }

    @After
    public void close() throws Exception {
        // Browser.close lets Chromium end its own helper processes; a plain kill can leave them behind.
        if (socket != null) socket.sendText("{\"id\":0,\"method\":\"Browser.close\"}", true);
        // Gives the browser 5 s to exit after Browser.close, then kills it and waits for it to
        // end.
        if (chrome != null && !chrome.waitFor(5, TimeUnit.SECONDS)) chrome.destroyForcibly().waitFor();
        // Drops the socket without a closing handshake, since the browser is already gone.
        if (socket != null) socket.abort();
        if (profile != null) {
            try (var files = Files.walk(profile)) {
                // Reverse order deletes files before the directories holding them, because a
                // directory must be empty to be deleted.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
