package com.v2ray.ang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import app.subscription.AccountSync;
import app.subscription.HttpClientFactory;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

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

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private ShadowWebView page;

    // Starts the activity and reports the finished page load, as the WebView would (Robolectric renders nothing).
    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.web;
        page = shadowOf(web);
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The first load ends with the splash call, after at least 1.2 s and a background fetch.
        for (int i = 0; i < 100 && !String.valueOf(page.getLastEvaluatedJavascript()).contains("splashGo"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One more push makes the state the last script.
        activity.requestStateUpdate();
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // A link from the page, as UiWebViewClient receives it.
    private void send(String type, String value, int id) {
        page.getWebViewClient().shouldOverrideUrlLoading(web, "flipcmd://command?type=" + type + "&value=" + Uri.encode(value) + "&id=" + id);
        settle();
    }

    // The last state the page received, from the pushed window.updateState(...) call.
    private JSONObject lastState() throws Exception {
        String script = page.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window.updateState({"));
        return new JSONObject(script.substring(script.indexOf("updateState(") + 12, script.length() - 1));
    }

    // Waits for work on background threads to reach the page.
    private JSONObject awaitState(String needle) throws Exception {
        for (int i = 0; i < 100 && !page.getLastEvaluatedJavascript().contains(needle); i++) {
            settle();
            Thread.sleep(50);
        }
        return lastState();
    }

    @Test
    public void pageLoadsAndGetsState() throws Exception {
        start();
        assertEquals("idle", lastState().getString("phase"));
    }

    @Test
    public void unknownCommandIsLoggedAndDiagnosticsShowIt() throws Exception {
        start();
        assertEquals(0, lastState().getJSONArray("logs").length());
        send("bogus", "", 7);
        assertEquals("7", lastState().getJSONObject("lastAction").getString("id"));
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
        JSONObject state = awaitState("\"actionResult\":{");
        assertTrue(state.getJSONObject("actionResult").getBoolean("pending"));
        assertTrue(state.getJSONObject("accountNetwork").getBoolean("pendingPromo"));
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
        assertEquals("tr", state.getString("language"));
    }

    @Test
    public void lostPageIsRebuilt() throws Exception {
        start();
        // The renderer crashed: a new WebView loads the page again.
        page.getWebViewClient().onRenderProcessGone(web, null);
        settle();
        assertNotSame(web, activity.web);
        WebView rebuilt = activity.web;
        shadowOf(rebuilt).getWebViewClient().onPageFinished(rebuilt, "file:///android_asset/index.html");
        settle();
        // Back from the background, the page no longer has its script.
        controller.pause().resume();
        assertEquals("typeof window.updateState === 'function'", shadowOf(rebuilt).getLastEvaluatedJavascript());
        shadowOf(rebuilt).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        settle();
        assertNotSame(rebuilt, activity.web);
        assertEquals("file:///android_asset/index.html", shadowOf(activity.web).getLastLoadedUrl());
    }

    @Test
    public void disclosureIsAskedBeforeConnecting() throws Exception {
        start();
        send("connect", "AUTO", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("idle", lastState().getString("phase"));
        assertFalse(activity.prefs().getBoolean("vpnDisclosureV1", false));
        send("disclosure", "accept", 2);
        assertTrue(activity.prefs().getBoolean("vpnDisclosureV1", false));
        assertTrue(lastState().getBoolean("busy"));
    }

    @Test
    public void deletingAccessDataIsConfirmedFirst() throws Exception {
        start();
        send("deleteData", "", 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            settle();
            Thread.sleep(50);
        }
        // Without the account service the deletion can't finish, and the user is told so.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deletion could not be completed"));
    }

    @Test
    public void changedPortInSettingsIsUsed() throws Exception {
        start();
        send("settings", "", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        EditText port = settings.getWindow().getDecorView().findViewWithTag("pref_socks_port");
        port.setText("10900");
        // The HTTP inbound the app talks to sits one above the SOCKS port.
        assertEquals(10901, HttpClientFactory.socksPort());
    }

    @Test
    public void scannedLinksAreImported() throws Exception {
        start();
        send("scan", "", 1);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra("SCAN_RESULT", "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:4433?security=tls#Test");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        JSONObject state = awaitState("Locations imported");
        assertEquals("127.0.0.1:4433", state.getJSONArray("servers").getJSONObject(0).getString("id"));
    }

    @Test
    public void scannerWithoutCameraIsClosedByItsDialog() throws Exception {
        start();
        send("scan", "", 1);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(scanner.isFinishing());
    }
}
