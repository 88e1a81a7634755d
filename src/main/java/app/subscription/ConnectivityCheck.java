/*
 * Times one HTTP probe made through a supplied request function and turns the outcome into a
 * (millis, reason) pair, so the probe can run as a Callable on an executor. The request function
 * is called with the URL plus a timestamp query and the port. It must return a BodyResult, whose
 * status and lazy body reader decide the outcome. Success is a 204, or a 200 from the
 * update-policy endpoint whose JSON body holds an updatePolicy object. Any other status or any
 * exception gives -1 and a short reason.
 */
package app.subscription;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/** Times one request; yields (elapsed millis, "") on success or (-1, reason) on failure. */
public final class ConnectivityCheck implements Callable<Pair<Long, String>> {

    /**
     * Called as request(url, port). Its result is cast to BodyResult, so any other return type
     * ends in the generic Exception branch, with ClassCastException as the reason.
     */
    public final Function2 request;
    public final String url;
    public final int port;

    public ConnectivityCheck(final Function2 request, final String url, final int port) {
        this.request = request;
        this.url = url;
        this.port = port;
    }

    @Override
    public final Pair<Long, String> call() {
        final Function2 request = this.request;
        final String url = this.url;
        final int port = this.port;
        // The one sentinel that every failed outcome carries as its first element.
        final Long failed = -1L;
        Pair<Long, String> result;
        try {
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
            // Appending the start time makes each probe URL distinct. For example, a start of
            // 123456789 gives url + "?flip=123456789", so no cache can answer an earlier probe.
            final BodyResult body = (BodyResult) request.invoke(url + "?flip=" + start, port);
            final int status = body.status;
            accepted: {
                if (status != 204) {
                    // A 200 counts only on the update-policy endpoint and only with an updatePolicy object.
                    if (status == 200) {
                        if (StringsKt.endsWith(url, "/api/update-policy", false)) {
                            Object hasPolicy;
                            try {
                                // The body is read only on this 200 path. A parse error or a
                                // non-object body is caught and stored as a Result.Failure, which
                                // the next check treats as false.
                                final JsonElement policy = JsonParser.parseString((String) body.reader.invoke()).getAsJsonObject().get("updatePolicy");
                                hasPolicy = policy != null && policy instanceof JsonObject;
                            } catch (Throwable error) {
                                hasPolicy = ResultKt.createFailure(error);
                            }
                            // A failure or a false value falls through to the HTTP status reason
                            // below.
                            if ((Boolean) (hasPolicy instanceof Result.Failure ? Boolean.FALSE : hasPolicy)) {
                                break accepted;
                            }
                        }
                    }
                    // For example, a 500 returns (-1, "HTTP 500"). This early return skips the
                    // elapsed-time computation.
                    return new Pair<>(failed, "HTTP " + body.status);
                }
            }
            // The elapsed time covers the request and, on the 200 path, the body parse. Integer
            // division truncates, so 2,499,999 ns becomes 2 ms.
            final Long elapsed = (System.nanoTime() - start) / 1000000;
            result = new Pair<>(elapsed, "");
        } catch (SocketTimeoutException error) {
            result = new Pair<>(failed, "timeout");
        } catch (ConnectException error) {
            result = new Pair<>(failed, "proxy unavailable");
        } catch (SSLException error) {
            result = new Pair<>(failed, "TLS handshake");
        } catch (Exception error) {
            // Any other exception reports its simple class name, for example
            // "UnknownHostException" or "ClassCastException".
            result = new Pair<>(failed, error.getClass().getSimpleName());
        }
        return result;
    }
}
