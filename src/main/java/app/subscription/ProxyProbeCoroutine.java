package app.subscription;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.ads.gx;
import com.v2ray.ang.R;
import com.v2ray.ang.dto.IPAPIInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

import app.flip.util.PortUtils;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import libv2ray.V2RayPoint;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.HttpUtils;
import util.JsonUtils;

/**
 * Several coroutine bodies merged into one class; {@link #stateIndex} selects which one runs.
 */
public final class ProxyProbeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Picks the branch in invoke, create and invokeSuspend. Values 0 to 6 each have their own
     * case, and any other value takes the default branch. The field is final, so one instance
     * always runs the same branch.
     */
    public final int stateIndex;

    /**
     * Sets stateIndex to 2, the local socket check, with no completion continuation; the 2 passed
     * to super is the lambda's parameter count.
     */
    public ProxyProbeCoroutine() {
        super(2, null);
        this.stateIndex = 2;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        switch (this.stateIndex) {
            case 0:
                ProxyProbeCoroutine proxyProbeCoroutine = (ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation);
                proxyProbeCoroutine.invokeSuspend(Unit.INSTANCE);
                // State 0's body always ends by throwing CodedStateException, so control does not
                // reach this line in normal runs.
                throw null;
            case 1:
                ProxyProbeCoroutine proxyProbeCoroutine2 = (ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation);
                Unit unit2 = Unit.INSTANCE;
                // State 1 discards the body's result and returns Unit itself.
                proxyProbeCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 2:
                // States 2 to 6 and the default hand back whatever invokeSuspend returns.
                return ((ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ProxyProbeCoroutine) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Ignores value and returns a new instance that keeps this stateIndex but is bound to the
        // given continuation. Any index outside 0 to 6 becomes 7, which still reaches the default
        // body.
        int i = this.stateIndex;
        switch (i) {
            case 0:
                return new ProxyProbeCoroutine(2, continuation, 0);
            case 1:
                return new ProxyProbeCoroutine(2, continuation, 1);
            case 2:
                return new ProxyProbeCoroutine(2, continuation, 2);
            case 3:
                return new ProxyProbeCoroutine(2, continuation, 3);
            case 4:
                return new ProxyProbeCoroutine(2, continuation, 4);
            case 5:
                return new ProxyProbeCoroutine(2, continuation, 5);
            case 6:
                return new ProxyProbeCoroutine(2, continuation, 6);
            default:
                return new ProxyProbeCoroutine(2, continuation, 7);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.stateIndex) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resumed value carries a failure; every branch starts this way
                // before doing its work.
                ResultKt.throwOnFailure(obj);
                AccountSync accountSync = AccountSync.instance;
                // Clears the pending promotion through AccountSync and then always fails with code
                // 503, so callers must handle the exception.
                AccountSync.clearPendingPromo();
                throw new CodedStateException(503, "Premium is temporarily unavailable");
            case 1:
                String emptyMessage = "empty message";
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                CoreManager coreManager = CoreManager.instance;
                Context appContext = CoreManager.getAppContext();
                // Without an application context the branch does nothing and returns Unit.
                if (appContext != null) {
                    long delay;
                    String string;
                    try {
                        V2RayPoint v2RayPoint = CoreManager.v2rayPoint;
                        // The delay test URL comes from pref_delay_test_url and falls back to a
                        // built-in generate_204 URL when the preference is unset.
                        String string2 = AppPreferences.instance.getString("pref_delay_test_url");
                        if (string2 == null) {
                            string2 = "https://www.gstatic.com/generate_204";
                        }
                        delay = v2RayPoint.measureDelay(string2);
                        string = "";
                    } catch (Exception e) {
                        Log.e("com.example.tunnel", "Failed to measure delay with primary URL", e);
                        String message = e.getMessage();
                        // Keeps the text after the first quote-colon pair in the error message, or
                        // the whole message if that marker is absent; a message code":timeout
                        // gives the reason timeout.
                        string = message != null ? StringsKt.substringAfter(message, "\":", message) : "empty message";
                        delay = -1L;
                    }
                    // A failed first measurement is retried once against a second test URL.
                    if (delay == -1L) {
                        try {
                            // If this attempt also fails, delay stays -1 and the reason becomes
                            // the second error's text. If it succeeds, the earlier reason is
                            // ignored because only a non-negative delay is reported.
                            delay = CoreManager.v2rayPoint.measureDelay("https://www.google.com/generate_204");
                        } catch (Exception e2) {
                            Log.e("com.example.tunnel", "Failed to measure delay with alternative URL", e2);
                            String message2 = e2.getMessage();
                            string = message2 != null ? StringsKt.substringAfter(message2, "\":", message2) : emptyMessage;
                        }
                    }
                    // A non-negative delay gives the connected text with the delay in it,
                    // otherwise the failure text with the reason.
                    String status = delay >= 0 ? appContext.getString(R.string.connection_connected, Long.valueOf(delay)) : appContext.getString(R.string.connection_test_fail, string);
                    // The notification is posted under id 61 before the IP lookup, so the delay
                    // result shows even if the lookup fails.
                    NotificationUtils.showNotification(61, appContext, status);
                    if (delay >= 0) {
                        DelayCalculator.Companion proxyStatus = DelayCalculator.Companion;
                        Regex pattern = PortUtils.pattern;
                        AppPreferences appPreferences = AppPreferences.instance;
                        int resolvePort = PortUtils.resolvePort(10808, appPreferences.getString("pref_socks_port"));
                        // Fetches the exit IP metadata through the local proxy port, with the two
                        // 5000 arguments. For a resolved port of 10808 with isLocalOnly false, the
                        // connection uses 10809.
                        HttpURLConnection openConnection = HttpUtils.openConnection(HttpUtils.instance, "https://speed.cloudflare.com/meta", resolvePort + (!PortUtils.isLocalOnly() ? 1 : 0), 5000, 5000);
                        String response = null;
                        if (openConnection != null) {
                            try {
                                InputStream inputStream = openConnection.getInputStream();
                                Charset charset = Charsets.UTF_8;
                                // Reads the whole body as UTF-8. Any read error leaves response
                                // null, and the connection is disconnected in every case.
                                response = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(inputStream, charset), 8192));
                            } catch (Exception e3) {
                                response = null;
                            } finally {
                                openConnection.disconnect();
                            }
                        }
                        String ipInfo = null;
                        if (response != null) {
                            IPAPIInfo iPAPIInfo = (IPAPIInfo) JsonUtils.fromJson(IPAPIInfo.class, response);
                            if (iPAPIInfo != null) {
                                String ip = iPAPIInfo.getIp();
                                // The IP is the first non-null of ip, clientIp, ip_addr and query;
                                // it can still be null, which then prints as null.
                                if (ip == null && (ip = iPAPIInfo.getClientIp()) == null && (ip = iPAPIInfo.getIp_addr()) == null) {
                                    ip = iPAPIInfo.getQuery();
                                }
                                String country_code = iPAPIInfo.getCountry_code();
                                // The country uses country_code, then country, then countryCode,
                                // and defaults to unknown, giving text such as (DE) followed by
                                // the IP.
                                if (country_code == null && (country_code = iPAPIInfo.getCountry()) == null && (country_code = iPAPIInfo.getCountryCode()) == null) {
                                    country_code = "unknown";
                                }
                                ipInfo = "(" + country_code + ") " + ip;
                            }
                        }
                        if (ipInfo != null) {
                            // Reposts under the same id 61 with the IP line added below the
                            // status. Nothing more is posted when the fetch or the JSON parsing
                            // yields nothing.
                            NotificationUtils.showNotification(61, appContext, status + "\n" + ipInfo);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 2:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                Regex pattern2 = PortUtils.pattern;
                AppPreferences appPreferences2 = AppPreferences.instance;
                int resolvePort2 = PortUtils.resolvePort(10808, appPreferences2.getString("pref_socks_port"));
                // Same port rule as state 1: the SOCKS port preference, defaulting to 10808, plus
                // 1 unless isLocalOnly is true.
                int port2 = resolvePort2 + (!PortUtils.isLocalOnly() ? 1 : 0);
                try {
                    Socket socket = new Socket();
                    try {
                        // Uses a 120 ms connect timeout to the loopback address. A refusal or a
                        // timeout lands in the outer catch and yields FALSE.
                        socket.connect(new InetSocketAddress("127.0.0.1", port2), 120);
                    } catch (Throwable connectError) {
                        // Closes the socket with the connect error attached, then rethrows so the
                        // outer catch returns FALSE.
                        CloseableKt.closeFinally(socket, connectError);
                        throw connectError;
                    }
                    socket.close();
                    // TRUE only means something accepted a TCP connection on that port; no proxy
                    // protocol is exchanged.
                    return Boolean.TRUE;
                } catch (Exception e3) {
                    return Boolean.FALSE;
                }
            case 3:
                CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                List traceUrls = CdnTraceLocator.traceUrls;
                Regex pattern3 = PortUtils.pattern;
                AppPreferences appPreferences3 = AppPreferences.instance;
                int resolvePort3 = PortUtils.resolvePort(10808, appPreferences3.getString("pref_socks_port"));
                int port3 = resolvePort3 + (!PortUtils.isLocalOnly() ? 1 : 0);
                HttpClientFactory localProxyConfig = HttpClientFactory.INSTANCE;
                // One client is built with the proxy port and the two 4000 arguments and is reused
                // for every trace URL.
                OkHttpClient buildClient = HttpClientFactory.create(true, 4000L, 4000L, port3);
                // Tries each URL in CdnTraceLocator.traceUrls in order and returns the first
                // location found. A request that throws moves on to the next URL.
                for (String str2 : (List<String>) CdnTraceLocator.traceUrls) {
                    Response response3;
                    try {
                        Request.Builder builder = new Request.Builder();
                        builder.url(str2);
                        builder.method("GET", null);
                        // The no-cache and Connection: close headers ask for a fresh answer and no
                        // kept-alive connection.
                        builder.addHeader("Cache-Control", "no-cache");
                        builder.addHeader("Connection", "close");
                        response3 = buildClient.newCall(builder.build()).execute();
                    } catch (Exception e4) {
                        continue;
                    }
                    try {
                        kotlin.Pair fetchLocation = null;
                        try {
                            // Only a 200 response with a body is parsed. Other codes close the
                            // response and fall through to the next URL.
                            if (response3.code() == 200) {
                                ResponseBody responseBody = response3.body();
                                if (responseBody != null) {
                                    Reader reader = responseBody.charStream();
                                    String readText;
                                    try {
                                        // Reads in 2 KiB chunks and stops before exceeding 16 KiB.
                                        StringBuilder text = new StringBuilder();
                                        char[] buffer = new char[2048];
                                        while (true) {
                                            int read = reader.read(buffer);
                                            // Stops at end of stream or when the next chunk would
                                            // push past 16384 chars. After eight full 2048-char
                                            // reads the text holds 16384, and the next positive
                                            // read ends the loop without appending.
                                            if (read < 0 || text.length() + read > 16384) {
                                                break;
                                            }
                                            text.append(buffer, 0, read);
                                        }
                                        readText = text.toString();
                                    } catch (Throwable readError) {
                                        // Closes the reader with the read error attached and
                                        // rethrows. The outer handlers then close the response and
                                        // swallow any Exception, so the loop goes on to the next
                                        // URL.
                                        CloseableKt.closeFinally(reader, readError);
                                        throw readError;
                                    }
                                    reader.close();
                                    // fetchLocation parses the body text; a null result means the
                                    // next URL is tried.
                                    fetchLocation = CdnTraceLocator.fetchLocation(readText);
                                }
                            }
                        } catch (Throwable responseError) {
                            CloseableKt.closeFinally(response3, responseError);
                            throw responseError;
                        }
                        response3.close();
                        if (fetchLocation != null) {
                            return fetchLocation;
                        }
                    } catch (Exception e5) {
                    }
                }
                // Null when every URL failed or none yielded a location.
                return null;
            case 4:
                CoroutineSingletons coroutineSingletons5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                Regex pattern4 = PortUtils.pattern;
                AppPreferences appPreferences4 = AppPreferences.instance;
                int resolvePort4 = PortUtils.resolvePort(10808, appPreferences4.getString("pref_socks_port"));
                // Returns the boxed result of FlipProxyManager.measureProxyDelay for the proxy
                // port, with the arguments 0 and 14.
                return new Long(FlipProxyManager.measureProxyDelay(resolvePort4 + (!PortUtils.isLocalOnly() ? 1 : 0), 0, 14));
            case 5:
                CoroutineSingletons coroutineSingletons6 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                Regex pattern5 = PortUtils.pattern;
                AppPreferences appPreferences5 = AppPreferences.instance;
                int resolvePort5 = PortUtils.resolvePort(10808, appPreferences5.getString("pref_socks_port"));
                int port5 = resolvePort5 + (!PortUtils.isLocalOnly() ? 1 : 0);
                boolean connected = false;
                try {
                    Socket socket2 = new Socket();
                    try {
                        // Same 120 ms loopback connect as state 2, with the error path closing the
                        // socket before rethrowing.
                        socket2.connect(new InetSocketAddress("127.0.0.1", port5), 120);
                    } catch (Throwable connectError2) {
                        CloseableKt.closeFinally(socket2, connectError2);
                        throw connectError2;
                    }
                    socket2.close();
                    connected = true;
                } catch (Exception e6) {
                }
                // Inverted from state 2: TRUE when nothing accepts a connection on the port within
                // 120 ms, FALSE when the connect succeeds.
                return Boolean.valueOf(!connected);
            case 6:
                CoroutineSingletons coroutineSingletons7 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                Regex pattern6 = PortUtils.pattern;
                AppPreferences appPreferences6 = AppPreferences.instance;
                int resolvePort6 = PortUtils.resolvePort(10808, appPreferences6.getString("pref_socks_port"));
                // Same as state 4 but with the arguments 12000 and 10.
                return new Long(FlipProxyManager.measureProxyDelay(resolvePort6 + (!PortUtils.isLocalOnly() ? 1 : 0), 12000, 10));
            default:
                CoroutineSingletons coroutineSingletons8 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                // Any other stateIndex returns the object from gx.C() without further work.
                gx defaultInstance = gx.C();
                return defaultInstance;
        }
    }

    /**
     * Used by create: i goes to the super constructor as the parameter count, and stateIndex fixes
     * the branch this instance runs.
     */
    public ProxyProbeCoroutine(int i, Continuation continuation, int stateIndex) {
        super(i, continuation);
        this.stateIndex = stateIndex;
    }
}
