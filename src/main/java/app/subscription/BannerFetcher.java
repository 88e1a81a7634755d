package app.subscription;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.internal.play_billing.B0_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Coroutine body that either downloads a banner image as a data URI or reports a banner click,
 * depending on mode.
 */
public final class BannerFetcher extends g5.i_2 implements p5.p_2 {
    // 0 loads the banner image, any other value reports a banner click.
    public final int mode;
    public final Context context;
    public final int bannerId;

    public BannerFetcher(Context context, int bannerId, e5.c_2 continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.context = context;
        this.bannerId = bannerId;
    }

    @Override
    public final Object i(Object scope, Object completion) {
        switch (this.mode) {
            case 0:
                return ((BannerFetcher) l((e5.c_2) completion, (z5.w_2) scope)).o(a5.h_2.a);
            default:
                return ((BannerFetcher) l((e5.c_2) completion, (z5.w_2) scope)).o(a5.h_2.a);
        }
    }

    /**
     * Builds a fresh copy with the same context, banner id and mode, bound to the given
     * continuation. i runs that copy, not this instance.
     */
    @Override
    public final e5.c_2 l(e5.c_2 continuation, Object object) {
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
    public final Object o(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    f5.a_2 suspended = f5.a_2.COROUTINE_SUSPENDED;
                    D.d_2.B(obj);
                    ServiceController serviceController = ServiceController.instance;
                    String path = B0_2.d(bannerId, "/api/banner/");
                    I5.v_2 httpResponse = ServiceController.fetchAccount(context, path, 5000L, 8000L);
                    String dataUri;
                    try {
                        // Only 200 is accepted. Any other status, including other 2xx codes, fails
                        // as unavailable.
                        if (httpResponse.Y != 200) {
                            throw new IllegalStateException("Banner image unavailable");
                        }
                        I5.y_2 responseBody = httpResponse.b0;
                        if (responseBody == null) {
                            throw new IllegalStateException("Banner image unavailable");
                        }
                        InputStream inputStream = responseBody.j().N();
                        byte[] byteArray = null;
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                // Limits the image to 600000 bytes. The check runs before each
                                // write, so a 600001-byte body fails on the read that would cross
                                // the limit, without buffering past it.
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
                                Q5.d_2.m(inputStream, th);
                            }
                        }
                        // The stream is closed here only after a complete read; the failure path
                        // rethrows the original throwable.
                        inputStream.close();
                        String header = I5.v_2.c(httpResponse, "Content-Type");
                        if (header == null) {
                            header = "";
                        }
                        // When a separator index is found, only the part before it is kept, so a
                        // parameter suffix does not affect the type check.
                        int separator = y5.j.o0(header, ';', 0, 6);
                        if (separator != -1) {
                            String substring = header.substring(0, separator);
                            q5.h_2.d(substring, "substring(...)");
                            header = substring;
                        }
                        String contentType = y5.j.H0(header).toString();
                        // The comparison uses equals, so it is exact and case-sensitive. Any other
                        // type fails the check.
                        List allowedTypes = b5.k_2.X(new String[]{"image/png", "image/jpeg", "image/webp"});
                        if (!allowedTypes.contains(contentType)) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // Flag 2 is Base64.NO_WRAP, so the encoded data has no line breaks inside
                        // the data URI.
                        dataUri = "data:" + contentType + ";base64," + Base64.encodeToString(byteArray, 2);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Q5.d_2.m(httpResponse, th);
                        }
                    }
                    // Reached only on success; failures leave through the catch above.
                    httpResponse.close();
                    return dataUri;
                }
                default: {
                    f5.a_2 suspended = f5.a_2.COROUTINE_SUSPENDED;
                    D.d_2.B(obj);
                    ServiceController serviceController = ServiceController.instance;
                    String path = "/api/banner/" + this.bannerId + "/click";
                    I5.v_2 httpResponse = ServiceController.fetchAccount(context, path, 4000L, 4000L);
                    // The status code is returned whatever its value, so a non-200 answer does not
                    // make the click call fail.
                    Integer status;
                    try {
                        int code = httpResponse.Y;
                        status = new Integer(code);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Q5.d_2.m(httpResponse, th);
                        }
                    }
                    httpResponse.close();
                    return status;
                }
            }
        } catch (Throwable throwable) {
            // Checked exceptions leave o unchanged, without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
