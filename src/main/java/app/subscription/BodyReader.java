/*
 * Wraps an OkHttp response as a deferred body read. Mode 0 passes a mode 1 reader to
 * DelayCalculator.readTextLimited and closes the response whether or not the read succeeds. Mode 1
 * only opens the body's character stream.
 */
package app.subscription;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BodyReader implements Function0 {
    // 0 reads the body and closes the response, any other value returns the raw body text.
    public final int mode;
    public final Response response;

    public BodyReader(Response httpResponse, int mode) {
        this.mode = mode;
        this.response = httpResponse;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                Response httpResponse = this.response;
                String text;
                try {
                    // The nested mode 1 reader shares this response, so closing it here also ends
                    // the stream that reader opened.
                    text = DelayCalculator.readTextLimited(new BodyReader(httpResponse, 1));
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(httpResponse, th);
                    }
                }
                httpResponse.close();
                return text;
            }
            default: {
                ResponseBody responseBody = this.response.body();
                // A response without a body fails here with a NullPointerException.
                Intrinsics.checkNotNull(responseBody);
                return responseBody.charStream();
            }
        }
    }
}
