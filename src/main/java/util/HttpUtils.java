package util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/** Plain HttpURLConnection requests sent through the core's local HTTP proxy. */
public final class HttpUtils {
    // Some callers pass the helper's instance first, as the first build's code did.
    public static final HttpUtils instance = new HttpUtils();

    private HttpUtils() {
    }

    public static HttpURLConnection openConnection(HttpUtils utils, String url, int proxyPort, int connectTimeoutMs, int readTimeoutMs) {
        return openConnection(url, proxyPort, connectTimeoutMs, readTimeoutMs);
    }

    /**
     * Opens a connection to url through the local HTTP proxy on proxyPort, so the request leaves
     * through the tunnel. Returns null when the URL is not http(s) or cannot be opened.
     */
    public static HttpURLConnection openConnection(String url, int proxyPort, int connectTimeoutMs, int readTimeoutMs) {
        try {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxyPort));
            URL target = new URL(url);
            if (!"https".equals(target.getProtocol()) && !"http".equals(target.getProtocol())) {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection(proxy);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setUseCaches(false);
            return connection;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
