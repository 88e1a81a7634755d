// Stand-in for the locations source the device's stored direct source names: HTTPS on this machine, serving
// one vless:// line per stand-in VPN server (ExitServer).
package standin.vpn;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.account.AccountService;

/**
 * Serves GET /locations on port 443, the only port the app's fetcher accepts. Tests and the start run it in-process:
 * {@code Locations locations = Locations.start(); ... locations.stop();} with the default servers, and change it.
 */
public final class Locations {
    public static final String URL = "https://localhost/locations";
    public static final int FIRST_SERVER_PORT = 20801;
    /** A vless:// line whose user id is no UUID: the app refuses the whole list for it. */
    public static final String MALFORMED_LINE = "vless://not-a-uuid@127.0.0.1:20800?encryption=none&security=none&type=tcp#Broken";

    private static Locations running;

    public final List<ExitServer> servers = new CopyOnWriteArrayList<>();
    public volatile boolean malformed;
    private HttpsServer source;
    private int nextPort = FIRST_SERVER_PORT;

    /** Starts the source and the default servers, or returns the ones this class loader already runs. */
    public static synchronized Locations start() throws IOException, GeneralSecurityException {
        if (running != null) return running;
        Locations locations = new Locations();
        try {
            for (String server : new String[]{"DE Frankfurt", "DE Berlin", "GB London", "JP Tokyo", "US New York"}) {
                locations.add(server.substring(0, 2), server.substring(3));
            }
            locations.startSource();
        } catch (IOException | GeneralSecurityException e) {
            locations.stop();
            throw e;
        }
        return running = locations;
    }

    /** The lines the source serves now. */
    public String text() {
        StringBuilder text = new StringBuilder();
        for (ExitServer server : servers) text.append(server.line()).append('\n');
        return malformed ? text + MALFORMED_LINE + "\n" : text.toString();
    }

    /** A new server, running, on the next free port, and listed. */
    public synchronized ExitServer add(String country, String city) throws IOException {
        ExitServer server = new ExitServer(country, city, nextPort);
        server.start();
        nextPort++;
        servers.add(server);
        return server;
    }

    /** The servers of a country code, or the one on a port. */
    public List<ExitServer> find(String key) {
        List<ExitServer> found = new ArrayList<>();
        for (ExitServer server : servers) {
            if (server.country.equalsIgnoreCase(key) || String.valueOf(server.port).equals(key)) found.add(server);
        }
        return found;
    }

    /** Unlists and stops the last server that key finds; false when none. */
    public boolean remove(String key) {
        List<ExitServer> found = find(key);
        if (found.isEmpty()) return false;
        ExitServer server = found.get(found.size() - 1);
        servers.remove(server);
        server.stop();
        return true;
    }

    public synchronized void startSource() throws IOException, GeneralSecurityException {
        if (source != null) return;
        HttpsConfigurator tls = new HttpsConfigurator(AccountService.sslContext());
        try {
            source = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            throw new BindException("Port 443 is taken (or needs root): does another start or test run the locations source? " + e.getMessage());
        }
        source.setHttpsConfigurator(tls);
        source.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/locations");
            byte[] body = (found ? text() : "not found\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        source.start();
    }

    /** The source refuses connections until startSource; the servers keep running. */
    public synchronized void stopSource() {
        if (source != null) source.stop(0);
        source = null;
    }

    public void stop() {
        synchronized (Locations.class) {
            if (running == this) running = null;
        }
        stopSource();
        for (ExitServer server : servers) server.stop();
    }
}
