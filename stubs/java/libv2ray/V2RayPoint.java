// Stand-in for the libv2ray proxy core: runs SOCKS5 and HTTP proxy inbounds on the configured local
// ports and forwards each tunnelled stream, with its target, to the server of the first outbound.
package libv2ray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.vpn.ExitServer;

public final class V2RayPoint {
    private final V2RayVPNServiceSupportsSet supportSet;
    private String configureFileContent = "";
    private volatile boolean running;
    private String outboundTag = "proxy";
    private String serverHost;
    private int serverPort;
    private String userId = "";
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
        // Only the first outbound and its first vnext server are read, and every stream goes to
        // that server. The real core builds all outbounds and picks one per stream by the config's
        // routing rules.
        JSONObject outbound = config.getJSONArray("outbounds").getJSONObject(0);
        outboundTag = outbound.optString("tag", "proxy");
        JSONObject server = outbound.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        serverHost = server.getString("address");
        serverPort = server.getInt("port");
        JSONArray users = server.optJSONArray("users");
        userId = users == null ? "" : users.getJSONObject(0).optString("id");
        JSONArray inbounds = config.getJSONArray("inbounds");
        try {
            for (int i = 0; i < inbounds.length(); i++) {
                JSONObject inbound = inbounds.getJSONObject(i);
                String protocol = inbound.getString("protocol");
                ServerSocket listener = new ServerSocket();
                listener.setReuseAddress(true);
                listener.bind(new InetSocketAddress(InetAddress.getByName(inbound.optString("listen", "127.0.0.1")), inbound.getInt("port")));
                // Any protocol other than "socks" is served as an HTTP or mixed proxy here. The
                // real core handles each inbound protocol it supports in its own way.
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
                // SOCKS5 without authentication, CONNECT only.
                int methods = in.read();
                in.readNBytes(methods);
                out.write(new byte[]{5, 0});
                byte[] head = in.readNBytes(4);
                // SOCKS5 here offers no authentication and answers anything but CONNECT with reply
                // 7 (command not supported). The real socks inbound can also check a username and
                // password and relay UDP.
                if (head.length < 4 || head[1] != 1) {
                    out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                    return;
                }
                int type = head[3];
                byte[] address = in.readNBytes(type == 1 ? 4 : type == 4 ? 16 : in.read());
                byte[] port = in.readNBytes(2);
                String host = type == 3 ? new String(address, StandardCharsets.US_ASCII) : InetAddress.getByAddress(address).getHostAddress();
                try {
                    upstream = dial(host, (port[0] & 255) << 8 | port[1] & 255);
                } catch (IOException e) {
                    // Connection refused: the server is down or refused the target.
                    out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                    return;
                }
                out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            } else {
                String header = (char) first + ExitServer.readHeader(in);
                int lineEnd = header.indexOf("\r\n");
                String[] request = header.substring(0, Math.max(lineEnd, 0)).split(" ");
                boolean connect = request[0].equals("CONNECT");
                // CONNECT names host:port; a plain proxied request names an absolute URL (port 80 by default).
                URI target = request.length != 3 ? null : URI.create(connect ? "//" + request[1] : request[1]);
                try {
                    if (target == null || target.getHost() == null) throw new IOException("bad request");
                    upstream = dial(target.getHost().replaceAll("^\\[|]$", ""), target.getPort() < 0 ? 80 : target.getPort());
                } catch (IOException | IllegalArgumentException e) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                if (connect) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    // Passed on in origin form, without the headers meant for this proxy.
                    String path = target.getRawPath().isEmpty() ? "/" : target.getRawPath();
                    early = (request[0] + " " + path + (target.getRawQuery() == null ? "" : "?" + target.getRawQuery()) + " " + request[2]
                            + header.substring(lineEnd).replaceAll("(?i)\r\nProxy-[^\r]*", "")).getBytes(StandardCharsets.ISO_8859_1);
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

    // Opens a stream to the server for host:port: "CONNECT host:port" with the user id, then the server's
    // "HTTP/1.1 200" (see standin.vpn.ExitServer). Throws when the server is down or refuses the target.
    private Socket dial(String host, int port) throws IOException {
        // The stub reaches the server with a plain-text HTTP CONNECT that carries the user id in a
        // header. The real core speaks the outbound's configured protocol to the server, with TLS
        // when the config asks for it.
        Socket socket = new Socket();
        open.add(socket);
        try {
            socket.connect(new InetSocketAddress(serverHost, serverPort), 8000);
            socket.setSoTimeout(8000);
            String target = (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
            socket.getOutputStream().write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\nVLESS-Id: " + userId + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            String reply = ExitServer.readHeader(socket.getInputStream());
            if (!reply.startsWith("HTTP/1.1 200")) throw new IOException("server refused " + target + ": " + reply.split("\r\n")[0]);
            socket.setSoTimeout(0);
            return socket;
        } catch (IOException e) {
            close(socket);
            throw e;
        }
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
