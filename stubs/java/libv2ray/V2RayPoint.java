// Stand-in for the libv2ray proxy core: runs SOCKS5 and HTTP proxy inbounds on the configured local
// ports and forwards each tunnelled stream as plain TCP to the server address of the first outbound.
package libv2ray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class V2RayPoint {
    private final V2RayVPNServiceSupportsSet supportSet;
    private String configureFileContent = "";
    private volatile boolean running;
    private String outboundTag = "proxy";
    private String serverHost;
    private int serverPort;
    private int httpPort = -1;
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    // Byte counters per "tag>>>direction"; queryStats reads and resets them like the core's stats.
    private final Map<String, AtomicLong> stats = new ConcurrentHashMap<>();

    V2RayPoint(V2RayVPNServiceSupportsSet supportSet, boolean async) {
        this.supportSet = supportSet;
    }

    public void setConfigureFileContent(String content) {
        this.configureFileContent = content;
    }

    public boolean getIsRunning() {
        return running;
    }

    /** Starts the inbounds named in configureFileContent; throws when the config or a port is unusable. */
    public synchronized void runLoop(boolean preferIPv6) throws Exception {
        if (running) return;
        JSONObject config = new JSONObject(configureFileContent);
        JSONObject outbound = config.getJSONArray("outbounds").getJSONObject(0);
        outboundTag = outbound.optString("tag", "proxy");
        JSONObject server = outbound.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        serverHost = server.getString("address");
        serverPort = server.getInt("port");
        JSONArray inbounds = config.getJSONArray("inbounds");
        try {
            for (int i = 0; i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                String protocol = inbound.getString("protocol");
                ServerSocket listener = new ServerSocket();
                listener.setReuseAddress(true);
                listener.bind(new InetSocketAddress(InetAddress.getByName(inbound.optString("listen", "127.0.0.1")), inbound.getInt("port")));
                if (!protocol.equals("socks")) httpPort = listener.getLocalPort();
                listeners.add(listener);
                Thread acceptor = new Thread(() -> accept(listener, protocol), "core-" + protocol);
                acceptor.setDaemon(true);
                acceptor.start();
            }
        } catch (Exception e) {
            closeAll();
            throw e;
        }
        running = true;
        supportSet.onEmitStatus(0, "Running");
    }

    public synchronized void stopLoop() {
        running = false;
        closeAll();
        supportSet.onEmitStatus(0, "Closed");
    }

    /** Bytes counted for tag and direction ("uplink" or "downlink") since the last query. */
    public long queryStats(String tag, String direction) {
        AtomicLong counter = stats.get(tag + ">>>" + direction);
        return counter == null ? 0L : counter.getAndSet(0L);
    }

    /** Milliseconds for a GET of url through the local HTTP inbound; throws when it fails. */
    public long measureDelay(String url) throws Exception {
        if (!running || httpPort < 0) throw new IOException("core not running");
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", httpPort)));
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int code = connection.getResponseCode();
            if (code != 204 && code != 200) throw new IOException("status " + code);
            return (System.nanoTime() - start) / 1_000_000L;
        } finally {
            connection.disconnect();
        }
    }

    private void closeAll() {
        for (ServerSocket listener : listeners) {
            try { listener.close(); } catch (IOException ignored) { }
        }
        listeners.clear();
        for (Socket socket : open) {
            try { socket.close(); } catch (IOException ignored) { }
        }
        open.clear();
        httpPort = -1;
    }

    private void accept(ServerSocket listener, String protocol) {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                open.add(client);
                Thread worker = new Thread(() -> serve(client, protocol), "core-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client, String protocol) {
        Socket upstream = null;
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            byte[] early = new byte[0];
            // A "mixed" inbound serves both: SOCKS5 streams start with the version byte 5.
            int first = in.read();
            if (protocol.equals("socks") || protocol.equals("mixed") && first == 5) {
                // SOCKS5 without authentication, CONNECT only. The target is not needed: every
                // stream goes to the configured server.
                int methods = in.read();
                in.readNBytes(methods);
                out.write(new byte[]{5, 0});
                byte[] head = in.readNBytes(4);
                if (head.length < 4 || head[1] != 1) {
                    out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                    return;
                }
                int type = head[3];
                in.readNBytes(type == 1 ? 4 : type == 4 ? 16 : in.read());
                in.readNBytes(2);
                upstream = dial();
                out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            } else {
                String header = (char) first + readHeader(in);
                upstream = dial();
                if (header.startsWith("CONNECT ")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    // A plain proxied request is passed on unchanged.
                    early = header.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            out.flush();
            Socket server = upstream;
            if (early.length > 0) {
                server.getOutputStream().write(early);
                count("uplink", early.length);
            }
            Thread up = new Thread(() -> pipe(client, server, "uplink"), "core-up");
            up.setDaemon(true);
            up.start();
            pipe(server, client, "downlink");
        } catch (Exception e) {
            // A failed handshake or dial closes this stream only.
        } finally {
            close(client);
            if (upstream != null) close(upstream);
        }
    }

    private Socket dial() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(serverHost, serverPort), 8000);
        open.add(socket);
        return socket;
    }

    private static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b, last = 0;
        // Reads up to and including the blank line that ends the request header.
        while (last != 0x0d0a0d0a && (b = in.read()) >= 0) {
            buffer.write(b);
            last = (last << 8) | b;
            if (buffer.size() > 65536) throw new IOException("header too long");
        }
        return buffer.toString(StandardCharsets.ISO_8859_1);
    }

    private void pipe(Socket from, Socket to, String direction) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
                count(direction, n);
            }
        } catch (IOException ignored) {
        } finally {
            try { to.shutdownOutput(); } catch (IOException ignored) { }
        }
    }

    private void count(String direction, long n) {
        stats.computeIfAbsent(outboundTag + ">>>" + direction, k -> new AtomicLong()).addAndGet(n);
    }

    private void close(Socket socket) {
        open.remove(socket);
        try { socket.close(); } catch (IOException ignored) { }
    }
}
