package com.v2ray.ang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private WebView web;
    private ShadowWebView page;

    // Starts the activity and reports the finished page load, as the WebView would (Robolectric renders nothing).
    private void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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

    // The last state the page received, from the pushed window.updateState(...) call.
    private JSONObject lastState() throws Exception {
        String script = page.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window.updateState({"));
        return new JSONObject(script.substring(script.indexOf("updateState(") + 12, script.length() - 1));
    }

    @Test
    public void pageLoadsAndGetsState() throws Exception {
        start();
        assertEquals("idle", lastState().getString("phase"));
    }

    @Test
    public void diagnosticsScreenGetsTheLog() throws Exception {
        start();
        assertEquals(0, lastState().getJSONArray("logs").length());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "flipcmd://command?type=screen&value=diagnostics&id=1");
        settle();
        JSONObject state = lastState();
        assertEquals("screen", state.getJSONObject("lastAction").getString("type"));
        assertTrue(state.getJSONArray("logs").toString(), state.getJSONArray("logs").toString().contains("Interface ready"));
    }
}
