package app.subscription;

import com.google.android.gms.internal.play_billing.B0_2;

import java.io.IOException;

public final class HttpStatusException extends IOException {
    /**
     * Kept so callers can branch on the status without parsing the message.
     */
    public final int code;

    public HttpStatusException(int code) {
        super(B0_2.d(code, "Source HTTP "));
        this.code = code;
    }
}
