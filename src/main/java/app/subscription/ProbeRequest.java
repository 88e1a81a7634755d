package app.subscription;

import j$.util.concurrent.ConcurrentHashMap;

/** Sends an uncached GET and records the call in the shared set. */
public final class ProbeRequest implements p5.p_2 {

    public final long timeout;
    public final int port;
    public final ConcurrentHashMap.KeySetView activeCalls;

    public ProbeRequest(final long timeout, final int port, final ConcurrentHashMap.KeySetView activeCalls) {
        this.timeout = timeout;
        this.port = port;
        this.activeCalls = activeCalls;
    }

    @Override
    public final Object i(final Object first, final Object second) {
        final String url = (String) first;
        q5.h_2.e(url, "url");
        final LocalProxyConfig config = LocalProxyConfig.INSTANCE;
        final long timeout = this.timeout;
        // The single timeout value is passed for both timeout arguments.
        final I5.r_2 client = LocalProxyConfig.buildClient(true, timeout, timeout, this.port);

        final E1.m_2 requestBuilder = new E1.m_2(3);
        requestBuilder.O(url);
        requestBuilder.B("GET", null);
        requestBuilder.y("Cache-Control", "no-cache");
        requestBuilder.y("Connection", "close");

        final M5.i_2 call = client.a(requestBuilder.h());
        // The call enters the shared set before it executes, so the set holds it for the whole
        // request.
        this.activeCalls.add(call);
        final I5.v_2 response = call.d();

        final BodyResult bodyResult = new BodyResult(response.Y, new Response(response, 0));
        // Non-200 responses are closed here. A 200 response stays open inside the BodyResult, and
        // the caller must close it.
        if (bodyResult.status != 200) {
            response.close();
        }

        return bodyResult;
    }
}
