package app.subscription;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

/** Times one request; yields (elapsed millis, "") on success or (-1, reason) on failure. */
public final class ConnectivityCheck implements Callable {

    public final p5.p_2 request;
    public final String url;
    public final int port;

    public ConnectivityCheck(final p5.p_2 request, final String url, final int port) {
        this.request = request;
        this.url = url;
        this.port = port;
    }

    @Override
    public final Object call() {
        final p5.p_2 request = this.request;
        final String url = this.url;
        final int port = this.port;
        final Long failed = -1L;
        a5.b_2 result;
        try {
            // These never run. They only let the catch clauses below name checked exceptions that
            // request.i does not declare.
            if (false) {
                throw (SocketTimeoutException) null;
            }
            if (false) {
                throw (ConnectException) null;
            }
            if (false) {
                throw (SSLException) null;
            }
            final long start = System.nanoTime();
            // The nanoTime suffix makes each probe URL distinct. This assumes url carries no query
            // of its own.
            final BodyResult body = (BodyResult) request.i(url + "?flip=" + start, port);
            final int status = body.status;
            accepted: {
                // A 204 is always accepted.
                if (status != 204) {
                    // A 200 counts only on the update-policy endpoint and only with an updatePolicy object.
                    if (status == 200) {
                        if (y5.r_2.b0(url, "/api/update-policy", false)) {
                            Object hasPolicy;
                            try {
                                final b4.o_2 policy = Q5.d_2.D((String) body.reader.a()).b().g("updatePolicy");
                                hasPolicy = policy != null && policy instanceof b4.r_2;
                            } catch (Throwable error) {
                                // A parse failure is wrapped here and then counts as no policy.
                                hasPolicy = D.d_2.o(error);
                            }
                            if ((Boolean) (hasPolicy instanceof a5.c_2 ? Boolean.FALSE : hasPolicy)) {
                                break accepted;
                            }
                        }
                    }
                    // A failure pairs -1 with "HTTP " and the status, for example "HTTP 503".
                    return new a5.b_2(failed, "HTTP " + body.status);
                }
            }
            // The elapsed time is converted from nanoseconds to milliseconds: 250,000,000 ns gives
            // 250 ms. For an accepted 200 it includes parsing the body.
            final Long elapsed = (System.nanoTime() - start) / 1000000;
            result = new a5.b_2(elapsed, "");
        } catch (SocketTimeoutException error) {
            result = new a5.b_2(failed, "timeout");
        } catch (ConnectException error) {
            result = new a5.b_2(failed, "proxy unavailable");
        } catch (SSLException error) {
            result = new a5.b_2(failed, "TLS handshake");
        } catch (Exception error) {
            // Any other exception is reported only by its simple class name.
            result = new a5.b_2(failed, error.getClass().getSimpleName());
        }
        return result;
    }
}
