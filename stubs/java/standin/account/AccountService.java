// Stand-in for the account service that flip-control.json names (https://localhost:8443): HTTPS+JSON, state per installation in memory.
package standin.account;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account service the app's AccountSync talks to. Registration hands out a bearer token bound to the
 * device's signing key; every other POST must carry that token and a fresh FLIP1 signature made with that
 * key. Error replies are JSON {"error": "..."}; replies the client saves as its wallet carry the whole wallet.
 * The start and tests run it in-process: {@code AccountService service = AccountService.start(); ... service.stop();}
 * The key store comes from -Dstandin.keyStore (target/standin/server.p12, made by the build).
 */
public final class AccountService {
    public static final int PORT = 8443;
    public static final String CONSENT = "2026-10-v1";
    /** The promo code the service holds from the start: 7 days of Premium. */
    public static final String DEFAULT_PROMO_CODE = "FLIPWEEK";

    static final long NEW_ACCOUNT_SECONDS = 1800;
    static final long LEASE_SECONDS = 3600;
    static final long AD_WINDOW_SECONDS = 180;
    static final long SPIN_PERIOD_MS = 24 * 3600_000L;
    static final long[] SPIN_PRIZES = {900, 1800, 3600, 7200};
    // One rewarded ad is one hour, as the app credits a local test reward.
    static final long REWARD_SECONDS = 3600;
    static final long INVITE_BONUS_SECONDS = 24 * 3600;
    static final long INVITE_QUALIFY_MS = 60_000;
    static final long PURCHASE_PREMIUM_MS = 30 * 24 * 3600_000L;
    static final long TICKET_TTL_MS = 3600_000;
    static final long CLOCK_SKEW_MS = 300_000;

    private static final Pattern BANNER_PATH = Pattern.compile("/api/banner/([0-9]{1,9})(/click)?");
    private static final Pattern INSTALLATION_ID = Pattern.compile("[A-Za-z0-9-]{8,64}");
    private static final Pattern UUID_TEXT = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static AccountService running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Account> invites = new HashMap<>();
    private final Map<String, Long> nonces = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Long> promoCodes = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<Integer, Banner> banners = new TreeMap<>();
    // Other addresses of this service that it hands out as apiMirrors; it has none.
    private final List<String> mirrors = new ArrayList<>();
    private int minimumVersionCode = 0;
    private int latestVersionCode = 4000039;
    private String downloadUrl = "https://localhost:" + PORT + "/download/flip-vpn.apk";
    private boolean adsConfigured = true;
    // The Mobile Ads stand-in serves test ads only, so the service starts in ads test mode.
    private boolean adsTestMode = true;
    private boolean loseNextSpin;

    private AccountService() throws IOException, GeneralSecurityException {
        promoCodes.put(DEFAULT_PROMO_CODE, 7 * 24 * 3600_000L);
        // The key store is read before the port is bound, so a missing one leaves no port taken.
        HttpsConfigurator tls = new HttpsConfigurator(sslContext());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(tls);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "account-service");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on 127.0.0.1:8443, or returns the one this class loader already runs. */
    public static synchronized AccountService start() throws IOException, GeneralSecurityException {
        if (running == null) {
            try {
                running = new AccountService();
            } catch (BindException e) {
                throw new BindException("Port " + PORT + " is taken: does another start or test run the account service? " + e.getMessage());
            }
        }
        return running;
    }

    public void stop() {
        synchronized (AccountService.class) {
            if (running == this) running = null;
        }
        server.stop(0);
        executor.shutdownNow();
    }

    // TLS comes from the first provider: under Robolectric that is Conscrypt, and the JDK's SunJSSE can't serve
    // there (its named groups fail to initialise once Conscrypt answers for AlgorithmParameters "EC").
    // The locations source and the VPN servers (standin.vpn) serve with it too.
    public static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("standin.keyStore", "target/standin/server.p12");
        char[] password = System.getProperty("standin.keyStorePassword", "standin").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(path + " is missing; the build makes it (execution standin-keys of mvn test-compile).");
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---- Test-only controls: state that only a test may set ----

    /** Test only: the next spin, whoever makes it, wins nothing. */
    public synchronized void loseNextSpin() {
        loseNextSpin = true;
    }

    /** Test only: the update policy every reply carries; a POST from a lower appVersionCode gets 426. */
    public synchronized void setUpdatePolicy(int minimumVersionCode, int latestVersionCode, String downloadUrl) {
        this.minimumVersionCode = minimumVersionCode;
        this.latestVersionCode = latestVersionCode;
        this.downloadUrl = downloadUrl;
    }

    /** Test only: a banner in every wallet's banners, served at GET /api/banner/ID. */
    public synchronized void addBanner(int id, String mime, byte[] image, String title) {
        banners.put(id, new Banner(id, mime, image.clone(), title, System.currentTimeMillis() / 1000));
    }

    /** Test only: the ad network's server-side verification for the reward ticket with this nonce. */
    public synchronized boolean grantReward(String nonce) {
        Ticket ticket = tickets.get(nonce);
        if (ticket == null) return false;
        ticket.granted = true;
        return true;
    }

    /** Test only: the ad flags every wallet carries. */
    public synchronized void setAdFlags(boolean adsConfigured, boolean adsTestMode) {
        this.adsConfigured = adsConfigured;
        this.adsTestMode = adsTestMode;
    }

    /** Test only: one more promo code the service accepts, worth this much Premium. */
    public synchronized void addPromoCode(String code, long premiumSeconds) {
        promoCodes.put(code.trim().toUpperCase(Locale.ROOT), premiumSeconds * 1000);
    }

    /** Test only: the VPN time an installation has left. */
    public synchronized void setRemainingSeconds(String installationId, long seconds) {
        Account account = accounts.get(installationId);
        if (account == null) throw new IllegalArgumentException("no installation " + installationId);
        account.settle(System.currentTimeMillis());
        account.remainingMs = seconds * 1000;
    }

    /** Test only: a purchase as the store would have verified it; /api/billing accepts its token once. */
    public synchronized String issuePurchaseToken(String productId) {
        String token = "purchase-" + UUID.randomUUID();
        purchases.put(token, new Purchase(productId));
        return token;
    }

    /** For tests: the wallet of an installation as /api/account would return it, or null. */
    public synchronized JSONObject wallet(String installationId) {
        Account account = accounts.get(installationId);
        if (account == null) return null;
        long now = System.currentTimeMillis();
        account.settle(now);
        try {
            return wallet(account, now);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests: how often a banner was clicked. */
    public synchronized int bannerClicks(int id) {
        Banner banner = banners.get(id);
        return banner == null ? 0 : banner.clicks;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (Refused refused) {
            reply = Reply.json(refused.status, refused.reply());
        } catch (Exception e) {
            reply = Reply.json(500, new JSONObject(Map.of("error", "Account service error: " + e.getClass().getSimpleName())));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (IOException ignored) {
            // The client went away; nothing to answer.
        } finally {
            exchange.close();
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) throws JSONException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        String signedPath = uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
        long now = System.currentTimeMillis();
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.equals("/api/update-policy")) return Reply.json(200, new JSONObject().put("updatePolicy", updatePolicy()));
            Matcher banner = BANNER_PATH.matcher(path);
            if (banner.matches()) return banner(Integer.parseInt(banner.group(1)), banner.group(2) != null);
            throw new Refused(404, "Not found.");
        }
        if (!exchange.getRequestMethod().equals("POST")) throw new Refused(405, "Method not allowed.");
        JSONObject request;
        try {
            request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Refused(400, "The request is not JSON.");
        }
        if (path.equals("/api/register")) return register(exchange, signedPath, body, request, now);
        Account account = authenticate(exchange, signedPath, body, now);
        // Deleting data and ending a session stay possible from an outdated app.
        if (!path.equals("/api/account/delete") && !path.equals("/api/session/stop")) checkVersion(request);
        account.settle(now);
        qualifyInvite(account);
        switch (path) {
            case "/api/account": return walletReply(account, now);
            case "/api/account/delete": return delete(account);
            case "/api/session/start": return startSession(account, now);
            case "/api/session/stop": return stopSession(account, request, now);
            case "/api/spin": return spin(account, request, now);
            case "/api/referral/apply": return applyInvite(account, request, now);
            case "/api/reward/prepare": return prepareReward(account, now);
            case "/api/reward/status": return rewardStatus(account, request, now);
            case "/api/reward/test": return testReward(account, request, now);
            case "/api/reward/test-offline": return offlineTestReward(account, request, now);
            case "/api/ad/start": return startAd(account, request, now);
            case "/api/ad/end": return endAd(account, request, now);
            case "/api/promo": return redeemPromo(account, request, now);
            case "/api/billing": return billing(account, request, now);
            default: throw new Refused(404, "Not found.");
        }
    }

    // ---- Authentication ----

    private Account authenticate(HttpExchange exchange, String path, byte[] body, long now) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) throw new Refused(401, "Sign-in required. Sync the account again.");
        String token = authorization.substring("Bearer ".length()).trim();
        String id = tokens.get(token);
        Account account = id == null ? null : accounts.get(id);
        if (account == null) throw new Refused(401, "This device is not registered. Sync the account again.");
        String key = verifySignature(exchange, path, body, token, now);
        if (!key.equals(account.deviceKey)) throw new Refused(403, "This request was signed by another device.");
        return account;
    }

    /** Checks the FLIP1 signature as DelayCalculator.signRequest makes it and returns the key that made it. */
    private String verifySignature(HttpExchange exchange, String path, byte[] body, String token, long now) {
        Headers headers = exchange.getRequestHeaders();
        String key = headers.getFirst("X-Flip-Key");
        String time = headers.getFirst("X-Flip-Time");
        String nonce = headers.getFirst("X-Flip-Nonce");
        String signature = headers.getFirst("X-Flip-Signature");
        if (isBlank(key) || isBlank(time) || isBlank(nonce) || isBlank(signature)) throw new Refused(401, "The request is not signed.");
        long seconds;
        try {
            seconds = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new Refused(401, "The request time is not valid.");
        }
        if (Math.abs(now - seconds * 1000) > CLOCK_SKEW_MS) throw new Refused(401, "The request time is more than five minutes off. Check the device clock.");
        // A nonce older than twice the allowed skew can only come back with a stale time.
        nonces.values().removeIf(seen -> seen < now - 2 * CLOCK_SKEW_MS);
        if (nonces.containsKey(nonce)) throw new Refused(401, "This request was already received.");
        String canonical = String.join("\n", "FLIP1", "POST", path, time, nonce,
                sha256Hex(body), sha256Hex(token.getBytes(StandardCharsets.UTF_8)));
        boolean valid;
        try {
            PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(publicKey);
            verifier.update(canonical.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            valid = false;
        }
        if (!valid) throw new Refused(401, "The request signature is not valid.");
        nonces.put(nonce, now);
        return key;
    }

    private void checkVersion(JSONObject request) throws JSONException {
        if (request.optInt("appVersionCode", 0) < minimumVersionCode) {
            throw new Refused(426, "Update Flip VPN to continue.", "updatePolicy", updatePolicy());
        }
    }

    // ---- Endpoints ----

    private Reply register(HttpExchange exchange, String path, byte[] body, JSONObject request, long now) throws JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        String key = verifySignature(exchange, path, body, token, now);
        checkVersion(request);
        if (!CONSENT.equals(request.optString("consent"))) throw new Refused(400, "Accept the privacy notice (" + CONSENT + ") to register.");
        String id = request.optString("installationId").trim();
        String secret = request.optString("installationSecret");
        if (!INSTALLATION_ID.matcher(id).matches()) throw new Refused(400, "The installation id is not valid.");
        if (secret.length() < 32) throw new Refused(400, "The installation secret is too short.");
        String secretHash = sha256Hex(secret.getBytes(StandardCharsets.UTF_8));
        Account account = accounts.get(id);
        if (account == null) {
            String code;
            do {
                code = newCode();
            } while (invites.containsKey(code));
            account = new Account(id, secretHash, key, code, NEW_ACCOUNT_SECONDS * 1000);
            accounts.put(id, account);
            invites.put(code, account);
        } else {
            // A repeated registration (a lost reply) gets a new token, but only with the same secret and key.
            if (!MessageDigest.isEqual(secretHash.getBytes(StandardCharsets.UTF_8), account.secretHash.getBytes(StandardCharsets.UTF_8))) {
                throw new Refused(403, "This installation id is registered with another secret.");
            }
            if (!key.equals(account.deviceKey)) throw new Refused(403, "This installation is bound to another device key.");
            tokens.remove(account.token);
            account.settle(now);
        }
        account.token = "flip-" + randomText(32);
        tokens.put(account.token, id);
        return Reply.json(200, wallet(account, now).put("token", account.token));
    }

    private Reply walletReply(Account account, long now) throws JSONException {
        return Reply.json(200, wallet(account, now));
    }

    private Reply delete(Account account) throws JSONException {
        accounts.remove(account.installationId);
        tokens.remove(account.token);
        invites.remove(account.inviteCode);
        tickets.values().removeIf(ticket -> ticket.installationId.equals(account.installationId));
        return Reply.json(200, new JSONObject().put("deleted", true).put("installationId", account.installationId));
    }

    private Reply startSession(Account account, long now) throws JSONException {
        long available = account.availableMs(now);
        if (available < 1000) throw new Refused(402, "VPN time has ended. Spin, invite a friend or activate Premium to continue.");
        // One session per installation: a new start replaces the open one.
        account.closeSession();
        long lease = Math.min(available / 1000, LEASE_SECONDS);
        openSession(account, now, lease);
        return Reply.json(200, wallet(account, now).put("sessionId", account.sessionId).put("leaseSeconds", lease));
    }

    private Reply stopSession(Account account, JSONObject request, long now) throws JSONException {
        String sessionId = required(request, "sessionId");
        if (!sessionId.equals(account.sessionId)) throw new Refused(409, "This session is not open.");
        account.closeSession();
        return Reply.json(200, wallet(account, now).put("sessionId", sessionId).put("leaseSeconds", 0).put("stopped", true));
    }

    private Reply spin(Account account, JSONObject request, long now) throws JSONException {
        String requestId = required(request, "requestId");
        // A retry of the spin that was made answers the same result again.
        if (requestId.equals(account.lastSpinRequestId)) {
            return Reply.json(200, wallet(account, now).put("spinResult", account.lastSpinResult).put("spinReplayed", true));
        }
        if (now < account.nextSpinAt) {
            long minutes = (account.nextSpinAt - now + 59_999) / 60_000;
            throw new Refused(409, "You already spun today. The next spin is in " + minutes / 60 + " h " + minutes % 60 + " min.");
        }
        long seconds = loseNextSpin ? 0 : SPIN_PRIZES[random.nextInt(SPIN_PRIZES.length)];
        loseNextSpin = false;
        account.remainingMs += seconds * 1000;
        account.nextSpinAt = now + SPIN_PERIOD_MS;
        account.lastSpinRequestId = requestId;
        account.lastSpinResult = new JSONObject().put("requestId", requestId).put("won", seconds > 0).put("seconds", seconds)
                .put("spunAt", now / 1000).put("nextSpinAt", account.nextSpinAt / 1000);
        return Reply.json(200, wallet(account, now).put("spinResult", account.lastSpinResult));
    }

    private Reply applyInvite(Account account, JSONObject request, long now) throws JSONException {
        String code = required(request, "code").toUpperCase(Locale.ROOT);
        if (code.equals(account.inviteCode)) throw new Refused(400, "You can't use your own invite code.");
        if (account.referredBy != null) throw new Refused(409, "An invite code was already applied on this device.");
        if (!invites.containsKey(code)) throw new Refused(404, "This invite code doesn't exist.");
        account.referredBy = code;
        account.connectedAtReferral = account.connectedMs;
        return Reply.json(200, wallet(account, now));
    }

    // Both sides get the bonus once the invited installation has used the VPN for a minute since applying.
    private void qualifyInvite(Account account) {
        if (account.referredBy == null || account.referralQualified) return;
        if (account.connectedMs - account.connectedAtReferral < INVITE_QUALIFY_MS) return;
        account.referralQualified = true;
        account.remainingMs += INVITE_BONUS_SECONDS * 1000;
        Account inviter = invites.get(account.referredBy);
        if (inviter != null) {
            inviter.remainingMs += INVITE_BONUS_SECONDS * 1000;
            inviter.referrals++;
        }
    }

    private Reply prepareReward(Account account, long now) throws JSONException {
        if (!adsConfigured) throw new Refused(403, "Rewarded ads are not available for this account.");
        tickets.values().removeIf(ticket -> !ticket.granted && ticket.createdAt < now - TICKET_TTL_MS);
        String nonce = UUID.randomUUID().toString();
        tickets.put(nonce, new Ticket(account.installationId, adsTestMode, now));
        return Reply.json(200, new JSONObject().put("test", adsTestMode).put("offline", false)
                .put("nonce", nonce).put("userId", account.installationId));
    }

    private Reply rewardStatus(Account account, JSONObject request, long now) throws JSONException {
        String nonce = required(request, "nonce");
        Ticket ticket = tickets.get(nonce);
        if (ticket == null || !ticket.installationId.equals(account.installationId)) throw new Refused(404, "This reward is unknown.");
        if (ticket.granted && !ticket.credited) credit(account, ticket);
        return Reply.json(200, wallet(account, now).put("nonce", nonce).put("rewardVerified", ticket.credited));
    }

    private Reply testReward(Account account, JSONObject request, long now) throws JSONException {
        String nonce = required(request, "nonce");
        Ticket ticket = tickets.get(nonce);
        if (ticket == null || !ticket.installationId.equals(account.installationId)) throw new Refused(400, "This reward ticket is unknown.");
        if (!ticket.test || !adsTestMode) throw new Refused(403, "Test rewards are off for this account.");
        boolean replayed = ticket.credited;
        if (!replayed) credit(account, ticket);
        return Reply.json(200, wallet(account, now).put("nonce", nonce).put("rewardVerified", true).put("rewardReplayed", replayed));
    }

    private Reply offlineTestReward(Account account, JSONObject request, long now) throws JSONException {
        String receipt = required(request, "receipt");
        if (!UUID_TEXT.matcher(receipt).matches()) throw new Refused(400, "This reward receipt is not valid.");
        if (!adsTestMode) throw new Refused(403, "Test rewards are off for this account.");
        boolean replayed = account.receipts.contains(receipt);
        if (!replayed) {
            account.remainingMs += REWARD_SECONDS * 1000;
            account.receipts.add(receipt);
            // The wallet lists the last hundred, as many as the app keeps pending.
            Iterator<String> oldest = account.receipts.iterator();
            while (account.receipts.size() > 100) {
                oldest.next();
                oldest.remove();
            }
        }
        return Reply.json(200, wallet(account, now).put("receipt", receipt).put("rewardReplayed", replayed));
    }

    private void credit(Account account, Ticket ticket) {
        ticket.credited = true;
        account.remainingMs += REWARD_SECONDS * 1000;
    }

    private Reply startAd(Account account, JSONObject request, long now) throws JSONException {
        String requestId = required(request, "requestId");
        if (account.adOpen() && !requestId.equals(account.adRequestId)) throw new Refused(409, "Another ad session is open.");
        if (!account.adOpen()) {
            account.closeSession();
            openSession(account, now, AD_WINDOW_SECONDS);
            account.adSessionId = "ad-" + UUID.randomUUID();
            account.adRequestId = requestId;
        }
        long lease = Math.max(0, (account.leaseEndsAt - now) / 1000);
        return Reply.json(200, wallet(account, now).put("sessionId", account.sessionId).put("leaseSeconds", lease)
                .put("adSessionId", account.adSessionId).put("adOnly", account.availableMs(now) < 1000));
    }

    private Reply endAd(Account account, JSONObject request, long now) throws JSONException {
        String adSessionId = request.optString("adSessionId");
        String requestId = request.optString("requestId");
        boolean matches = account.adOpen() && (!adSessionId.isEmpty() ? adSessionId.equals(account.adSessionId)
                : !requestId.isEmpty() && requestId.equals(account.adRequestId));
        if (!matches) throw new Refused(409, "No open ad session matches.");
        String sessionId = account.sessionId;
        account.adSessionId = null;
        account.adRequestId = null;
        // After the ad the session goes on as a metered one while the account has time.
        long lease = Math.min(account.availableMs(now) / 1000, LEASE_SECONDS);
        if (lease > 0) {
            account.settledAt = now;
            account.leaseEndsAt = now + lease * 1000;
        } else {
            account.closeSession();
        }
        return Reply.json(200, wallet(account, now).put("sessionId", sessionId).put("leaseSeconds", lease));
    }

    private Reply redeemPromo(Account account, JSONObject request, long now) throws JSONException {
        String code = required(request, "code").toUpperCase(Locale.ROOT);
        Long premiumMs = promoCodes.get(code);
        if (premiumMs == null) throw new Refused(404, "This promo code is not valid.");
        boolean replayed = !account.promoCodes.add(code);
        if (!replayed) account.premiumUntil = Math.max(now, account.premiumUntil) + premiumMs;
        return Reply.json(200, wallet(account, now).put("code", code).put("redemptionReplayed", replayed));
    }

    // With no store to ask, only a purchase the service itself recorded is accepted.
    private Reply billing(Account account, JSONObject request, long now) throws JSONException {
        String token = required(request, "purchaseToken");
        Purchase purchase = purchases.get(token);
        if (purchase == null) throw new Refused(403, "This purchase could not be verified.");
        if (purchase.installationId != null && !purchase.installationId.equals(account.installationId)) {
            throw new Refused(409, "This purchase belongs to another account.");
        }
        boolean replayed = purchase.installationId != null;
        if (!replayed) {
            purchase.installationId = account.installationId;
            account.premiumUntil = Math.max(now, account.premiumUntil) + PURCHASE_PREMIUM_MS;
        }
        return Reply.json(200, wallet(account, now).put("productId", purchase.productId).put("purchaseReplayed", replayed));
    }

    private Reply banner(int id, boolean click) throws JSONException {
        Banner banner = banners.get(id);
        if (banner == null) throw new Refused(404, "This banner doesn't exist.");
        if (!click) return new Reply(200, banner.mime, banner.image);
        banner.clicks++;
        return Reply.json(200, new JSONObject().put("id", id).put("clicks", banner.clicks));
    }

    // ---- State helpers ----

    private void openSession(Account account, long now, long leaseSeconds) {
        account.sessionId = "s-" + UUID.randomUUID();
        account.settledAt = now;
        account.leaseEndsAt = now + leaseSeconds * 1000;
    }

    private JSONObject updatePolicy() throws JSONException {
        return new JSONObject().put("minimumVersionCode", minimumVersionCode).put("latestVersionCode", latestVersionCode)
                .put("downloadUrl", downloadUrl);
    }

    private JSONObject wallet(Account account, long now) throws JSONException {
        JSONArray bannerList = new JSONArray();
        for (Banner banner : banners.values()) {
            bannerList.put(new JSONObject().put("id", String.valueOf(banner.id)).put("mime", banner.mime)
                    .put("updated", String.valueOf(banner.updated)).put("title", banner.title));
        }
        boolean premium = account.premium(now);
        return new JSONObject()
                .put("installationId", account.installationId)
                .put("inviteCode", account.inviteCode)
                .put("remainingSeconds", account.remainingMs / 1000)
                .put("premium", premium)
                .put("premiumUntil", premium ? account.premiumUntil / 1000 : 0)
                .put("adPauseSeconds", account.adOpen() ? Math.max(0, (account.leaseEndsAt - now + 999) / 1000) : 0)
                .put("adsConfigured", adsConfigured)
                .put("adsTestMode", adsTestMode)
                .put("testRewardReceipts", new JSONArray(account.receipts))
                .put("apiMirrors", new JSONArray(mirrors))
                .put("updatePolicy", updatePolicy())
                .put("banners", bannerList)
                .put("nextSpinAt", account.nextSpinAt / 1000)
                .put("sessionActive", account.sessionId != null)
                .put("referredBy", account.referredBy == null ? "" : account.referredBy)
                .put("referralStatus", account.referredBy == null ? "none" : account.referralQualified ? "qualified" : "pending")
                .put("referrals", account.referrals);
    }

    private static String required(JSONObject request, String name) {
        String value = request.optString(name).trim();
        if (value.isEmpty()) throw new Refused(400, "The request lacks " + name + ".");
        return value;
    }

    private String newCode() {
        StringBuilder code = new StringBuilder("FLIP");
        for (int i = 0; i < 6; i++) code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        return code.toString();
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    static String sha256Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Small records ----

    private static final class Ticket {
        final String installationId;
        final boolean test;
        final long createdAt;
        boolean granted;
        boolean credited;

        Ticket(String installationId, boolean test, long createdAt) {
            this.installationId = installationId;
            this.test = test;
            this.createdAt = createdAt;
        }
    }

    private static final class Purchase {
        final String productId;
        String installationId;

        Purchase(String productId) {
            this.productId = productId;
        }
    }

    private static final class Banner {
        final int id;
        final String mime;
        final byte[] image;
        final String title;
        final long updated;
        int clicks;

        Banner(int id, String mime, byte[] image, String title, long updated) {
            this.id = id;
            this.mime = mime;
            this.image = image;
            this.title = title;
            this.updated = updated;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JSONObject json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal: the status and {"error": message}, plus one more field where the client reads one. */
    private static final class Refused extends RuntimeException {
        final int status;
        final String field;
        final Object value;

        Refused(int status, String message) {
            this(status, message, null, null);
        }

        Refused(int status, String message, String field, Object value) {
            super(message, null, false, false);
            this.status = status;
            this.field = field;
            this.value = value;
        }

        JSONObject reply() {
            JSONObject reply = new JSONObject();
            try {
                reply.put("error", getMessage());
                if (field != null) reply.put(field, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return reply;
        }
    }
}
