package app.subscription;

/**
 * Pairs an HTTP status code with a BodyReader that reads the response body later.
 */
public final class BodyResult {
    public final int status;
    public final BodyReader reader;

    public BodyResult(int status, BodyReader bodyReader) {
        this.status = status;
        this.reader = bodyReader;
    }
}
