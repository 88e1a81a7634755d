// Stand-in for one VPN server (exit) that the locations list names: a local port that the libv2ray stand-in dials.
package standin.vpn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import standin.account.AccountService;

/**
 * Like a VLESS server it learns each stream's target from the client: "CONNECT host:port HTTP/1.1", "VLESS-Id: id",
 * a blank line; it answers "HTTP/1.1 200" and the stream is the target's, or 403 and closes. It pipes targets on
 * this machine, answers the probe hosts itself with its own location, and refuses the rest (no outside network).
 */
public final class ExitServer {
    static final List<String> PROBE_HOSTS = List.of("www.cloudflare.com", "cp.cloudflare.com", "speed.cloudflare.com", "www.gstatic.com", "www.google.com");
    private static final Pattern ID = Pattern.compile("(?im)^VLESS-Id: *(\\S*)");
    private static final Pattern TARGET = Pattern.compile("CONNECT \\[?([^\\s\\]]+)]?:(\\d+) HTTP/1\\.1\r\n.*", Pattern.DOTALL);
    // Cloudflare's code for each city the app names, so a trace's colo matches the city.
    private static final String COLOS = "New York=EWR,Los Angeles=LAX,London=LHR,Frankfurt=FRA,Berlin=BER,Paris=CDG,Amsterdam=AMS,Zurich=ZRH,"
            + "Istanbul=IST,Singapore=SIN,Tokyo=NRT,Moscow=DME,Tallinn=TLL,Helsinki=HEL,Stockholm=ARN,Warsaw=WAW";

    public final String country, city, colo, id, ip;
    public final int port;
    private ServerSocket listener;

    public ExitServer(String country, String city, int port) {
        this.country = country.toUpperCase(Locale.ROOT);
        this.city = city;
        Matcher m = Pattern.compile("(?:^|,)" + Pattern.quote(city) + "=(\\w{3})").matcher(COLOS);
        this.colo = m.find() ? m.group(1) : (city.replaceAll("\\W", "") + "XXX").substring(0, 3).toUpperCase(Locale.ROOT);
        this.port = port;
        this.id = UUID.nameUUIDFromBytes(("exit-" + port).getBytes(StandardCharsets.UTF_8)).toString();
        // Its public address as the probes report it, from the documentation range.
        this.ip = "198.51.100." + (port % 250 + 1);
    }

    /** The locations line naming this server: flag, English country name and city in the remark. */
    public String line() {
        String remark = new String(Character.toChars(0x1F1E6 + country.charAt(0) - 'A')) + new String(Character.toChars(0x1F1E6 + country.charAt(1) - 'A'))
                + " " + new Locale("", country).getDisplayCountry(Locale.ENGLISH) + ", " + city;
        return "vless://" + id + "@127.0.0.1:" + port + "?encryption=none&security=none&type=tcp#"
                + URLEncoder.encode(remark, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Listens on 127.0.0.1:port again; the same port each time. */
    public synchronized void start() throws IOException {
        if (listener != null) return;
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        listener = socket;
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Stops listening: the port refuses connections until start. Streams already open stay up. */
    public synchronized void stop() {
        if (listener == null) return;
        try { listener.close(); } catch (IOException ignored) { }
        listener = null;
    }

    private void serve(Socket client) {
        Socket target = null;
        try (client) {
            String head = readHeader(client.getInputStream());
            Matcher request = TARGET.matcher(head), user = ID.matcher(head);
            String host = request.matches() ? request.group(1).toLowerCase(Locale.ROOT) : "";
            int targetPort = request.matches() ? Integer.parseInt(request.group(2)) : 0;
            boolean local = host.equals("localhost") || host.matches("[0-9.]+|[0-9a-f]*:[0-9a-f:.]*") && InetAddress.getByName(host).isLoopbackAddress();
            boolean probe = PROBE_HOSTS.contains(host) && (targetPort == 443 || targetPort == 80);
            if (!user.find() || !user.group(1).equals(id) || !local && !probe) {
                reply(client.getOutputStream(), "403 Forbidden", "", "");
                return;
            }
            if (local) target = new Socket(host.equals("localhost") ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host), targetPort);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            if (target != null) {
                Socket to = target;
                daemon(() -> pipe(client, to));
                pipe(to, client);
            } else if (targetPort == 443) {
                // TLS from the first provider, as AccountService serves it (Conscrypt under Robolectric).
                SSLContext tls = AccountService.sslContext();
                try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, targetPort, false)) {
                    secure.setUseClientMode(false);
                    answer(secure, host);
                }
            } else {
                answer(client, host);
            }
        } catch (Exception e) {
            // A failed handshake or target ends this stream only.
        } finally {
            if (target != null) try { target.close(); } catch (IOException ignored) { }
        }
    }

    // A probe host's answers, given by the exit itself with its own location.
    private void answer(Socket socket, String host) throws IOException {
        boolean tls = socket instanceof SSLSocket;
        String head = readHeader(socket.getInputStream());
        String path = head.split(" ", 3).length < 3 ? "" : head.split(" ", 3)[1].replaceFirst("^https?://[^/]*", "").replaceFirst("\\?.*", "");
        Matcher agent = Pattern.compile("(?im)^User-Agent: *([^\r\n]*)").matcher(head);
        OutputStream out = socket.getOutputStream();
        if (path.equals("/generate_204")) {
            reply(out, "204 No Content", "", "");
        } else if (path.equals("/cdn-cgi/trace")) {
            reply(out, "200 OK", "text/plain", "fl=1f1\nh=" + host + "\nip=" + ip + "\nts=" + String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000.0) + "\nvisit_scheme=" + (tls ? "https" : "http")
                    + "\nuag=" + (agent.find() ? agent.group(1) : "") + "\ncolo=" + colo + "\nsliver=none\nhttp=http/1.1\nloc=" + country
                    + "\ntls=" + (tls ? ((SSLSocket) socket).getSession().getProtocol() : "off") + "\nsni=plaintext\nwarp=off\n");
        } else if (path.equals("/meta") && host.equals("speed.cloudflare.com")) {
            reply(out, "200 OK", "application/json", "{\"hostname\":\"" + host + "\",\"clientIp\":\"" + ip + "\",\"httpProtocol\":\"HTTP/1.1\",\"asn\":64500,"
                    + "\"asOrganization\":\"Stand-in exit\",\"colo\":\"" + colo + "\",\"country\":\"" + country + "\",\"city\":\"" + city + "\"}");
        } else {
            reply(out, "404 Not Found", "text/plain", "not found\n");
        }
    }

    private static void reply(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\n" + (type.isEmpty() ? "" : "Content-Type: " + type + "\r\n") + "Content-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    // Reads up to and including the blank line, byte by byte, so nothing after it is taken from the stream.
    public static String readHeader(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b, last = 0;
        while (last != 0x0d0a0d0a && (b = in.read()) >= 0) {
            buffer.write(b);
            last = (last << 8) | b;
            if (buffer.size() > 65536) throw new IOException("header too long");
        }
        return buffer.toString(StandardCharsets.ISO_8859_1);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try { to.shutdownOutput(); } catch (IOException ignored) { }
        }
    }

    static void daemon(Runnable body) {
        Thread thread = new Thread(body, "standin-vpn");
        thread.setDaemon(true);
        thread.start();
    }
}
