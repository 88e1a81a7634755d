package app.subscription;

/** IllegalStateException that carries an integer code. */
public final class CodedStateException extends IllegalStateException {

    /**
     * Being unchecked, this exception carries the code through call chains that declare no
     * exceptions.
     */
    public final int code;

    public CodedStateException(final int code, final String message) {
        super(message);
        this.code = code;
    }
}
