/*
 * Serves as the request function that ConnectivityCheck calls. Each call builds an OkHttp client
 * with the configured timeout and port and sends a GET that asks for no caching and a closed
 * connection. It returns a BodyResult holding the status and a reader over the response. Each Call
 * is added to the shared activeCalls set before it executes, so another holder of that set can
 * reach calls that are still in flight.
 */
package app.subscription;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Sends an uncached GET and records the call in the shared set. */
public final class ProbeRequest implements Function2 {

    public final long timeout;
    public final int port;
    public final ConcurrentHashMap.KeySetView activeCalls;

    public ProbeRequest(final long timeout, final int port, final ConcurrentHashMap.KeySetView activeCalls) {
        this.timeout = timeout;
        this.port = port;
        this.activeCalls = activeCalls;
    }

    @Override
    public final Object invoke(final Object first, final Object second) {
        final String url = (String) first;
        Intrinsics.checkNotNullParameter(url, "url");
        final HttpClientFactory config = HttpClientFactory.INSTANCE;
        final long timeout = this.timeout;
        // The same timeout value is passed twice. The port comes from the field, and the second
        // invoke argument is not read.
        final OkHttpClient client = HttpClientFactory.create(true, timeout, timeout, this.port);

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("GET", null);
        requestBuilder.addHeader("Cache-Control", "no-cache");
        requestBuilder.addHeader("Connection", "close");

        final Call call = client.newCall(requestBuilder.build());
        // The call is added before execute, so it is already visible in the set while this thread
        // blocks on the network.
        this.activeCalls.add(call);
        final Response response;
        try {
            response = call.execute();
        } catch (IOException error) {
            // invoke declares no checked exception. The IOException is rethrown as it is, so the
            // caller can still tell a timeout from a refused connection by its type.
            ResultKt.throwOnFailure(ResultKt.createFailure(error));
            throw new AssertionError(error);
        }

        // A 200 response is left open so its BodyReader can still read the body. Every other
        // status is closed at once, because its body is never read.
        final BodyResult bodyResult = new BodyResult(response.code(), new BodyReader(response, 0));
        if (bodyResult.status != 200) {
            response.close();
        }

        return bodyResult;
    }
}
