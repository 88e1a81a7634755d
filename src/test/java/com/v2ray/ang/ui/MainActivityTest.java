package com.v2ray.ang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void pageLoadsAndGetsState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = activity.web;
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        // Robolectric renders nothing, so the test reports the finished load as the WebView would.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String script = page.getLastEvaluatedJavascript();
        assertTrue(script, script != null && script.contains("window.updateState({"));
    }
}
