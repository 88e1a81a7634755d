/*
 * Drives MainActivity under Robolectric through Screen: each test starts the activity, sends
 * flipcmd links as the page would, and reads the JSON state pushed back into the WebView. The
 * tests cover the idle start and logging of unknown commands. They also cover a promo code kept
 * while the account is unreachable, messages in the chosen language, and rebuilding a lost page.
 * Others check the dialogs that must be answered before connecting or deleting data, the port
 * changed in settings, and both scanner outcomes. A key store provider is installed before each
 * test and removed after it.
 */
package com.v2ray.ang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import app.subscription.AccountSync;
import app.subscription.HttpClientFactory;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Robolectric has no AndroidKeyStore; each sandbox installs the stand-in from its own class loader.
    @Before
    public void installKeyStore() {
        AndroidKeyStoreProvider.install();
    }

    @After
    public void removeKeyStore() {
        AndroidKeyStoreProvider.uninstall();
    }

    /**
     * Set by start, which every test calls first; activity is the one Screen built, and it can
     * later point at a rebuilt WebView.
     */
    private Screen screen;
    private MainActivity activity;

    private void start() throws InterruptedException {
        screen = new Screen();
        activity = screen.activity;
    }

    /**
     * Screen.send also settles for about a second, so the state read next already reflects the
     * command's effects on the main thread.
     */
    private void send(String type, String value, int id) {
        screen.send(type, value, id);
    }

    /**
     * Parses the argument of the last window.updateState(...) push, ignoring traffic pushes made
     * in between.
     */
    private JSONObject lastState() throws Exception {
        return screen.state();
    }

    @Test
    public void pageLoadsAndGetsState() throws Exception {
        start();
        assertEquals("idle", lastState().getString("phase"));
    }

    @Test
    public void unknownCommandIsLoggedAndDiagnosticsShowIt() throws Exception {
        start();
        // A fresh start pushes no log entries.
        assertEquals(0, lastState().getJSONArray("logs").length());
        send("bogus", "", 7);
        // Even an unknown command is echoed as lastAction, with its numeric id sent back as a
        // string.
        assertEquals("7", lastState().getJSONObject("lastAction").getString("id"));
        // Once the diagnostics screen is open, the pushed logs hold both the start-up line and the
        // unknown command.
        send("screen", "diagnostics", 8);
        String logs = lastState().getJSONArray("logs").toString();
        assertTrue(logs, logs.contains("Interface ready") && logs.contains("Unknown command: bogus"));
        send("clearLogs", "", 9);
        assertEquals(0, lastState().getJSONArray("logs").length());
    }

    @Test
    public void promoCodeIsKeptUntilTheAccountIsReachable() throws Exception {
        start();
        send("promo", "abc12", 3);
        // Promo handling reaches the page from a background thread, so this waits until a push
        // carries an actionResult object.
        JSONObject state = screen.awaitState("\"actionResult\":{");
        assertTrue(state.getJSONObject("actionResult").getBoolean("pending"));
        assertTrue(state.getJSONObject("accountNetwork").getBoolean("pendingPromo"));
        // The code is also saved in the pendingPromo preference, not only shown in the pushed
        // state.
        assertEquals("abc12", AccountSync.getPref("pendingPromo"));
    }

    @Test
    public void languageSwitchLocalizesPushedMessages() throws Exception {
        start();
        send("language", "ru", 1);
        send("server", "10.0.0.1:1", 2);
        assertEquals("Сервер недоступен", lastState().getString("title"));
        send("language", "tr", 3);
        send("server", "10.0.0.1:1", 4);
        JSONObject state = lastState();
        assertEquals("Sunucu kullanılamıyor", state.getString("title"));
        // The chosen language is echoed in the state as well as used for the title.
        assertEquals("tr", state.getString("language"));
    }

    @Test
    public void lostPageIsRebuilt() throws Exception {
        start();
        // The renderer crashed: a new WebView loads the page again.
        screen.page.getWebViewClient().onRenderProcessGone(screen.web, null);
        screen.settle();
        // The activity swapped in a new WebView, so activity.web no longer matches the one Screen
        // captured at start.
        assertNotSame(screen.web, activity.web);
        WebView rebuilt = activity.web;
        // The rebuilt page's load must be reported by hand, just as Screen's constructor does for
        // the first page.
        shadowOf(rebuilt).getWebViewClient().onPageFinished(rebuilt, "file:///android_asset/index.html");
        screen.settle();
        // Back from the background, the page no longer has its script.
        screen.controller.pause().resume();
        // On resume the activity probes the page with this expression to see whether its script is
        // still there.
        assertEquals("typeof window.updateState === 'function'", shadowOf(rebuilt).getLastEvaluatedJavascript());
        // Answering false makes the activity build yet another WebView and load index.html into
        // it.
        shadowOf(rebuilt).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        screen.settle();
        assertNotSame(rebuilt, activity.web);
        assertEquals("file:///android_asset/index.html", shadowOf(activity.web).getLastLoadedUrl());
    }

    @Test
    public void disclosureIsAskedBeforeConnecting() throws Exception {
        start();
        // The first connect opens the disclosure dialog instead of connecting.
        send("connect", "AUTO", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining leaves the phase idle and the vpnDisclosureV1 flag unset.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        screen.settle();
        assertEquals("idle", lastState().getString("phase"));
        assertFalse(activity.prefs().getBoolean("vpnDisclosureV1", false));
        // Accepting through the page command, rather than the dialog, stores the flag.
        send("disclosure", "accept", 2);
        assertTrue(activity.prefs().getBoolean("vpnDisclosureV1", false));
        // The connect runs; with no locations here it ends in a failure.
        assertEquals("No connections in this location. Try Automatic.", screen.awaitState("Connection failed").getString("info"));
    }

    @Test
    public void deletingAccessDataIsConfirmedFirst() throws Exception {
        start();
        send("deleteData", "", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The toast count before the click, so the loop below waits only for a toast shown after
        // it.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tries up to 100 times, each a settle of about one second plus 50 ms, until a new toast
        // appears.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            screen.settle();
            Thread.sleep(50);
        }
        // Without the account service the deletion can't finish, and the user is told so.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deletion could not be completed"));
    }

    @Test
    public void changedPortInSettingsIsUsed() throws Exception {
        start();
        send("settings", "", 1);
        // The settings command starts SettingsActivity, which is built here from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Preference fields carry their key as the view tag.
        EditText port = settings.getWindow().getDecorView().findViewWithTag("pref_socks_port");
        // The new value is read back right after typing, with no separate save step: 10900 typed
        // gives 10901.
        port.setText("10900");
        // The HTTP inbound the app talks to sits one above the SOCKS port.
        assertEquals(10901, HttpClientFactory.socksPort());
    }

    @Test
    public void scannedLinksAreImported() throws Exception {
        start();
        send("scan", "", 1);
        // The scan command starts CaptureActivity for a result.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra("SCAN_RESULT", "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:4433?security=tls#Test");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        JSONObject state = screen.awaitState("Locations imported");
        // The imported location's id is the host and port taken from the link.
        assertEquals("127.0.0.1:4433", state.getJSONArray("servers").getJSONObject(0).getString("id"));
    }

    @Test
    public void scannerWithoutCameraIsClosedByItsDialog() throws Exception {
        start();
        send("scan", "", 1);
        // The app may use the camera, but the device has none: the library's own dialog says so.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Builds the scanner from the intent the scan command started.
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // It opens the camera on its own thread and reports the failure on the main one.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) screen.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Sorry, the Android camera encountered a problem"));
        // The dialog's positive button finishes the scanner.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.settle();
        assertTrue(scanner.isFinishing());
        // It ends with RESULT_CANCELED, so nothing comes back to import.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
