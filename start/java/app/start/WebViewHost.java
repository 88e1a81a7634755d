package app.start;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView package's class loader, where androidx.webkit looks up the support-library glue by name: on a device
 * it is the WebView APK's; here it is the one that holds the glue's stand-in (org.chromium.support_lib_glue).
 * It also keeps each script that the app runs in the page, so that a state push stays readable after the traffic
 * pushes that follow it. Robolectric's ShadowWebView otherwise stays as it is.
 */
@Implements(WebView.class)
public class WebViewHost extends ShadowWebView {
    private final List<String> scripts = new ArrayList<>();
    /** The last state push (window.updateState). */
    public String lastState;

    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return WebViewHost.class.getClassLoader();
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        if (script.contains("window.updateState({")) lastState = script;
    }

    /** The scripts run since the last call, in order. */
    public List<String> takeScripts() {
        List<String> taken = new ArrayList<>(scripts);
        scripts.clear();
        return taken;
    }
}
