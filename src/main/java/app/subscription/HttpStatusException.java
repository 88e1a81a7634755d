/*
 * Carries the HTTP status of a failed source request as an IOException.
 */
package app.subscription;


import java.io.IOException;

public final class HttpStatusException extends IOException {
    public final int code;

    public HttpStatusException(int code) {
        super("Source HTTP " + code);
        this.code = code;
    }
}
