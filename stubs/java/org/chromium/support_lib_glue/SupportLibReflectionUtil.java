// Stand-in for the support-library glue that a device's WebView package holds (Robolectric has no WebView): it
// offers the proxy override alone, so that androidx.webkit's ProxyController takes the ad routing's proxy rules. It
// keeps the rules it was given and answers each change on the caller's executor, as the WebView does once applied.
package org.chromium.support_lib_glue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class SupportLibReflectionUtil {
    /** The rules of the override in force ({scheme filter, proxy URL} each), none when it is cleared. */
    public static volatile String[][] proxyRules = new String[0][];

    private SupportLibReflectionUtil() {}

    /** The factory that androidx.webkit looks up by name in the WebView's class loader. */
    public static InvocationHandler createWebViewProviderFactory() {
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures": return new String[] {"PROXY_OVERRIDE:3"};
                case "getProxyController": return (InvocationHandler) SupportLibReflectionUtil::proxyController;
                default: throw new UnsupportedOperationException("No WebView here: " + method.getName());
            }
        };
    }

    // setProxyOverride(rules, bypassRules, listener, executor[, reverseBypass]) and clearProxyOverride(listener, executor).
    private static Object proxyController(Object proxy, Method method, Object[] args) {
        boolean set = method.getName().equals("setProxyOverride");
        proxyRules = set ? (String[][]) args[0] : new String[0][];
        ((Executor) args[set ? 3 : 1]).execute((Runnable) args[set ? 2 : 0]);
        return null;
    }
}
