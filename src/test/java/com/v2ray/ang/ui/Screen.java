package com.v2ray.ang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import app.start.SystemHost;
import app.start.WebViewHost;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** The main screen as its page sees it: MainActivity started as the system would, links in, state pushes out. */
public final class Screen {
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final WebView web = activity.web;
    public final ShadowWebView page = shadowOf(web);
    // The system's side of the app's services and permission requests, as in the start.
    public final SystemHost host = new SystemHost(line -> { });

    // Reports the finished page load, as the WebView would (Robolectric renders nothing), and waits for the splash.
    public Screen() throws InterruptedException {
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

    // About a second, with the main looper's clock kept in step with real time, as on a device: the app's timeouts
    // run there, while its network work runs on other threads in real time.
    public void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.step(activity);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // A link from the page, as UiWebViewClient receives it.
    public void send(String type, String value, int id) {
        page.getWebViewClient().shouldOverrideUrlLoading(web, "flipcmd://command?type=" + type + "&value=" + Uri.encode(value) + "&id=" + id);
        settle();
    }

    // The last state the page received, from the pushed window.updateState(...) call.
    public JSONObject state() throws Exception {
        String script = lastState();
        assertTrue(script, script.contains("window.updateState({"));
        return new JSONObject(script.substring(script.indexOf("updateState(") + 12, script.length() - 1));
    }

    // The traffic pushes that come in between don't hide it.
    private String lastState() {
        return String.valueOf(((WebViewHost) Shadow.extract(web)).lastState);
    }

    // Waits for work on background threads to reach the page.
    public JSONObject awaitState(String needle) throws Exception {
        for (int i = 0; i < 60 && !lastState().contains(needle); i++) settle();
        return state();
    }
}
