package app.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView package's class loader, where androidx.webkit looks up the support-library glue by name: on a device
 * it is the WebView APK's; here it is the one that holds the glue's stand-in (org.chromium.support_lib_glue).
 * Robolectric's ShadowWebView otherwise stays as it is.
 */
@Implements(WebView.class)
public class WebViewHost extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return WebViewHost.class.getClassLoader();
    }
}
