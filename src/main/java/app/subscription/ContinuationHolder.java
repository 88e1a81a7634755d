package app.subscription;

/**
 * Carries one continuation as a single final field.
 */
public final class ContinuationHolder {
    public final z5.j continuation;

    public ContinuationHolder(z5.j continuation) {
        this.continuation = continuation;
    }
}
