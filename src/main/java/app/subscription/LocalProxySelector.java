package app.subscription;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LocalProxySelector extends ProxySelector {
    public static final int DEFAULT_MODE;
    public final ProxySelector delegate;
    public final Proxy localProxy;

    static {
        DEFAULT_MODE = 0;
    }

    public LocalProxySelector(int localPort, ProxySelector delegate) {
        this.delegate = delegate;
        // Built once per selector, so every proxied request shares this one Proxy.
        localProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", localPort));
    }

    /**
     * Failures are not recorded, so the next select returns the same proxy again.
     */
    @Override
    public final void connectFailed(URI uri, SocketAddress address, IOException e) {}

    @Override
    public final List select(URI uri) {
        // A null URI is rejected with IllegalArgumentException, as the ProxySelector contract
        // requires.
        if (uri == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        // Web traffic goes through the local proxy, except loopback hosts.
        if (CollectionsKt.listOf(new String[]{"http", "https"}).contains(uri.getScheme())) {
            if (CollectionsKt.listOf(new String[]{"127.0.0.1", "localhost", "::1", "[::1]"}).contains(uri.getHost())) {
                Proxy proxy = Proxy.NO_PROXY;
                Intrinsics.checkNotNullExpressionValue(proxy, "NO_PROXY");
                return CollectionsKt.mutableListOf(new Proxy[]{proxy});
            }
            return CollectionsKt.mutableListOf(new Proxy[]{localProxy});
        }
        ProxySelector delegate = this.delegate;
        if (delegate != null) {
            List<Proxy> list = delegate.select(uri);
            if (list != null) {
                // The delegate's result is copied into a new list before it is returned.
                return CollectionsKt.toList(list);
            }
        }
        Proxy proxy = Proxy.NO_PROXY;
        Intrinsics.checkNotNullExpressionValue(proxy, "NO_PROXY");
        return CollectionsKt.mutableListOf(new Proxy[]{proxy});
    }
}
