/*
 * Calls the banner endpoints through AccountSync.executeGet. Mode 0 downloads a banner image,
 * checks its size and type, and returns it as a base64 data URI string. The other mode requests
 * the banner's click path and returns the HTTP status as an Integer. The coroutine path runs
 * invoke, then create, then invokeSuspend, while fetch runs the click body directly on the calling
 * thread. Both branches close the response on success and on failure.
 */
package app.subscription;

import android.content.Context;
import android.util.Base64;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class BannerFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 loads the banner image, any other value reports a banner click.
    public final int mode;
    public final Context context;
    /**
     * Appended to the /api/banner/ path, so bannerId 7 requests /api/banner/7 or
     * /api/banner/7/click.
     */
    public final int bannerId;

    public BannerFetcher(Context context, int bannerId, Continuation continuation, int mode) {
        // Arity 2 matches the two arguments of invoke.
        super(2, continuation);
        this.mode = mode;
        this.context = context;
        this.bannerId = bannerId;
    }

    /**
     * Reports a click on banner bannerId on the calling thread (mode 1's body) and returns the HTTP
     * status.
     */
    public static Object fetch(Context context, int bannerId) {
        // The body makes no suspending call, so passing a null continuation does not affect it,
        // and the request blocks until executeGet returns.
        return new BannerFetcher(context, bannerId, null, 1).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Both branches are identical, because create already copies the mode into the new
        // instance.
        switch (this.mode) {
            case 0:
                return ((BannerFetcher) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((BannerFetcher) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        // Any mode other than 0 becomes 1, the click report.
        switch (this.mode) {
            case 0: {
                int id = this.bannerId;
                return new BannerFetcher(this.context, id, continuation, 0);
            }
            default: {
                int id = this.bannerId;
                return new BannerFetcher(this.context, id, continuation, 1);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    String path = "/api/banner/" + bannerId;
                    Response httpResponse = serviceController.executeGet(context, path, 5000L, 8000L);
                    String dataUri;
                    try {
                        // Only status 200 is accepted, so a 204 or a redirect status fails here
                        // too.
                        if (httpResponse.code() != 200) {
                            throw new IllegalStateException("Banner image unavailable");
                        }
                        ResponseBody responseBody = httpResponse.body();
                        if (responseBody == null) {
                            throw new IllegalStateException("Banner image unavailable");
                        }
                        InputStream inputStream = responseBody.source().inputStream();
                        byte[] byteArray = null;
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                // The cap is checked before each write, so a body larger than
                                // 600,000 bytes fails. For example, with 598,000 bytes held, an
                                // 8,192-byte read would reach 606,192, and the call throws.
                                if (byteArrayOutputStream.size() + read > 600000) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            byteArray = byteArrayOutputStream.toByteArray();
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } finally {
                                // On failure the stream is closed with the original error kept as
                                // primary, and that error is rethrown.
                                CloseableKt.closeFinally(inputStream, th);
                            }
                        }
                        inputStream.close();
                        String header = httpResponse.header("Content-Type");
                        if (header == null) {
                            header = "";
                        }
                        // Parameters after ';' are cut off and whitespace is trimmed, so
                        // "image/png; charset=x" becomes "image/png".
                        int separator = StringsKt.indexOf(header, ';', 0, false);
                        if (separator != -1) {
                            String substring = header.substring(0, separator);
                            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                            header = substring;
                        }
                        String contentType = StringsKt.trim(header).toString();
                        List allowedTypes = CollectionsKt.listOf(new String[]{"image/png", "image/jpeg", "image/webp"});
                        // The match is exact and case-sensitive, so "IMAGE/PNG" is rejected, and a
                        // missing header becomes an empty string and is rejected too.
                        if (!allowedTypes.contains(contentType)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // The checked content type is embedded, giving a string such as
                        // data:image/png;base64, followed by the encoded bytes.
                        dataUri = "data:" + contentType + ";base64," + Base64.encodeToString(byteArray, 2);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            // Closes the response on any failure in the block above, including the
                            // size and type checks, and then rethrows.
                            CloseableKt.closeFinally(httpResponse, th);
                        }
                    }
                    httpResponse.close();
                    return dataUri;
                }
                default: {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    AccountSync serviceController = AccountSync.instance;
                    String path = "/api/banner/" + this.bannerId + "/click";
                    // Only the status is used and the body is never read.
                    Response httpResponse = serviceController.executeGet(context, path, 4000L, 4000L);
                    Integer status;
                    try {
                        int code = httpResponse.code();
                        status = new Integer(code);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(httpResponse, th);
                        }
                    }
                    httpResponse.close();
                    return status;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
