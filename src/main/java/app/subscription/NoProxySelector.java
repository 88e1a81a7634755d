/*
 * Makes every URI connect directly, bypassing any system-configured proxy.
 */
package app.subscription;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NoProxySelector extends ProxySelector {
    @Override
    public List<Proxy> select(URI uri) {
        // NO_PROXY in the list stands for a direct connection.
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }

    /**
     * There is no proxy to blame, so failures are ignored.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
    }
}
